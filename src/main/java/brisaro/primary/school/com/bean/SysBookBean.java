/*
 * Top of the content tree: a book holds grades, each grade holds chapters, and each chapter holds
 * lessons. grades has only a getter, so it stays null unless filled from outside. ver is an int
 * kept with the book's identity fields.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 教材（书）以及它的年级、章节、课程
 */
public class SysBookBean {
    private int id;
    private String name;
    private String thumb;
    private String brief;
    private int ver;
    private List<GradesBean> grades;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public int getVer() { return ver; }
    public void setVer(int ver) { this.ver = ver; }
    public List<GradesBean> getGrades() { return grades; }
}
