/*
 * Resource base plus a read-only array of image names.
 */
package brisaro.primary.school.com.bean;

/**
 * 内部结构图片序列
 */
public class InnerStructsBean extends ResourceBaseBean {
    private String[] images;

    public String[] getImages() { return images; }
}
