/*
 * url is read-only; only thumb has a setter, so the name can be rewritten while the address stays
 * fixed.
 */
package brisaro.primary.school.com.bean;

/**
 * 缩略图名称和它的下载地址
 */
public class ThumbUrlBean {
    private String url;
    private String thumb;

    public String getUrl() { return url; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
}
