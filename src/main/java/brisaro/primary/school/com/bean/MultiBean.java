/*
 * Multi-angle resource: a read-only list of angle entries, each pairing a file name with caption
 * text and a thumbnail name. The list is null when absent.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 多角度图片/视频
 */
public class MultiBean extends ResourceBaseBean {
    private List<AnglesBean> angles;

    public List<AnglesBean> getAngles() { return angles; }

    /**
     * Static nested class, so entries can be created without an enclosing MultiBean.
     */
    public static class AnglesBean {
        private int type;//0:图片 1:视频
        private String file_name;
        private String text;
        private String thumb_name;

        public int getType() { return type; }
        public String getFile_name() { return file_name; }
        public String getText() { return text; }
        public String getThumb_name() { return thumb_name; }
    }
}
