/*
 * Adds a list of panorama entries; each entry wraps one image name.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * VR全景图片，0为远景，1为近景
 */
public class VRBean extends ResourceBaseBean {
    private List<ImagesBean> images;

    public List<ImagesBean> getImages() { return images; }

    public static class ImagesBean {
        private String image;

        public String getImage() { return image; }
    }
}
