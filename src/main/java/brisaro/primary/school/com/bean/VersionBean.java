/*
 * Holds one URL string, read-only.
 */
package brisaro.primary.school.com.bean;

/**
 * 最新版本的apk下载地址
 */
public class VersionBean {
    private String url;

    public String getUrl() { return url; }
}
