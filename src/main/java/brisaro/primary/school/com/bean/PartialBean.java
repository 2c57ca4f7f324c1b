/*
 * Close-up resource: one image and the points placed on it. Each point names a picture or video
 * file and carries its position as x and y strings.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 局部：一张图和图上可点击的点
 */
public class PartialBean extends ResourceBaseBean {
    private String image;
    private List<TouchPointsBean> touch_points;

    public String getImage() { return image; }
    public List<TouchPointsBean> getTouch_points() { return touch_points; }

    /**
     * Static nested class; type and file_name pick what a touched point opens.
     */
    public static class TouchPointsBean {
        private int type;//0:图片 1:视频
        private String file_name;
        private String x;//百分比
        private String y;

        public int getType() { return type; }
        public String getFile_name() { return file_name; }
        public String getX() { return x; }
        public String getY() { return y; }
    }
}
