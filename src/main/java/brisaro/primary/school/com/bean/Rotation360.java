/*
 * Adds one video name and an images array to the shared resource base, both read-only.
 */
package brisaro.primary.school.com.bean;

/**
 * 360旋转视频和放大图片
 */
public class Rotation360 extends ResourceBaseBean {
    private String[] images;
    private String video;

    public String[] getImages() { return images; }
    public String getVideo() { return video; }
}
