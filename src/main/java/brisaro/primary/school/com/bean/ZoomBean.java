/*
 * Adds an images array and a list of level labels, each a num string; both are read-only and null
 * when absent.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 局部放大图片序列和级别标签
 */
public class ZoomBean extends ResourceBaseBean {
    private List<LevelsBean> levels;
    private String[] images;

    public List<LevelsBean> getLevels() { return levels; }
    public String[] getImages() { return images; }

    public static class LevelsBean {
        private String num;

        public String getNum() { return num; }
    }
}
