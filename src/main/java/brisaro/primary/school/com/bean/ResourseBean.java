/*
 * One resource of a lesson: version, sort index, texts, timestamps and a MetaInfo with type,
 * thumbnail, size, checksum and zip URL. getZipFilePath combines the zip URL with the
 * application's resource cache directory, so it needs KQApplication created and zip_url set.
 * MetaInfo.getTypeName turns res_type into a display name. Both classes are Serializable.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

import brisaro.primary.school.com.KQApplication;

/**
 * 课程下的一个资源
 */
public class ResourseBean implements Serializable {
    private int id;
    private int ver;
    private int lesson_id;
    private String name;
    private String brief;
    private String intro;
    private String created_at;
    private String updated_at;
    private int index;
    /**
     * Starts as an empty MetaInfo so getMeta_info is never null on a new bean, but its zip_url is
     * null until set.
     */
    private MetaInfo meta_info = new MetaInfo();

    /**
     * 资源zip解压后的文件夹：缓存目录下以zip文件名（去掉.zip）命名，zip本身存为该路径加".zip"
     */
    public String getZipFilePath() {
        // zip_url must be non-null here, since substring and lastIndexOf are called on it.
        String url = meta_info.getZip_url();
        // With no '/', lastIndexOf gives -1 and +1 keeps the whole string; "a/b/leaf.zip" becomes
        // "leaf.zip".
        String folder = url.substring(url.lastIndexOf('/') + 1);
        // Only a lowercase ".zip" suffix is removed: "leaf.zip" becomes "leaf", while "leaf.ZIP"
        // is kept as is.
        if (folder.endsWith(".zip")) folder = folder.substring(0, folder.length() - 4);
        // getCashFile ends with "/" and creates the resource directory, so "leaf" maps to
        // ".../files/resource/leaf".
        return KQApplication.getInstance().getCashFile() + folder;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getVer() { return ver; }
    public void setVer(int ver) { this.ver = ver; }
    public int getLesson_id() { return lesson_id; }
    public void setLesson_id(int lesson_id) { this.lesson_id = lesson_id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public String getIntro() { return intro; }
    public void setIntro(String intro) { this.intro = intro; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getUpdated_at() { return updated_at; }
    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public MetaInfo getMeta_info() { return meta_info; }

    /**
     * 资源的类型、缩略图和下载地址
     */
    public static class MetaInfo implements Serializable {
        /** res_type 1-9 的显示名称（Consts.ChapterType） */
        private static final String[] TYPE_NAMES = {"热成像", "延时摄影", "局部特写", "VR全景", "360旋转",
                "内部结构", "视频", "局部放大", "多角度"};
        private int id;
        /**
         * 1-based index into TYPE_NAMES.
         */
        private int res_type;
        private String name;
        private String tag;
        private String thumb;
        private int file_size;
        private String md5;
        private String meta_type;
        private int meta_id;
        private String created_at;
        private String updated_at;
        private String zip_url;
        private boolean twig;

        public String getTypeName() {
            // res_type 1 gives TYPE_NAMES[0] and 9 gives TYPE_NAMES[8]. 0, negative values and 10
            // or above give "" instead of an index error.
            return res_type >= 1 && res_type <= TYPE_NAMES.length ? TYPE_NAMES[res_type - 1] : "";
        }

        public boolean isTwig() { return twig; }
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getRes_type() { return res_type; }
        public void setRes_type(int res_type) { this.res_type = res_type; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getTag() { return tag; }
        public void setTag(String tag) { this.tag = tag; }
        public String getThumb() { return thumb; }
        public void setThumb(String thumb) { this.thumb = thumb; }
        public int getFile_size() { return file_size; }
        public void setFile_size(int file_size) { this.file_size = file_size; }
        public String getMd5() { return md5; }
        public void setMd5(String md5) { this.md5 = md5; }
        public String getMeta_type() { return meta_type; }
        public void setMeta_type(String meta_type) { this.meta_type = meta_type; }
        public int getMeta_id() { return meta_id; }
        public void setMeta_id(int meta_id) { this.meta_id = meta_id; }
        public String getCreated_at() { return created_at; }
        public void setCreated_at(String created_at) { this.created_at = created_at; }
        public String getUpdated_at() { return updated_at; }
        public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
        public String getZip_url() { return zip_url; }
        public void setZip_url(String zip_url) { this.zip_url = zip_url; }
    }
}
