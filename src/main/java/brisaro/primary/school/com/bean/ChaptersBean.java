/*
 * Chapter within a grade: id, name, thumbnail, brief, owning grade_id, a sort index and its
 * lessons. It has plain getters and setters with no validation.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 章节
 */
public class ChaptersBean {
    private int id;
    private String name;
    private String thumb;
    private String brief;
    private int grade_id;
    private int index;
    /**
     * Lessons of this chapter; null unless set, so callers must check before iterating.
     */
    private List<LessonsBean> public_lessons;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public int getGrade_id() { return grade_id; }
    public void setGrade_id(int grade_id) { this.grade_id = grade_id; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public List<LessonsBean> getPublic_lessons() { return public_lessons; }
    public void setPublic_lessons(List<LessonsBean> public_lessons) { this.public_lessons = public_lessons; }
}
