/*
 * Lesson plan linked to a lesson by lesson_id, with a title, content, brief and string timestamps.
 * lesson_id has a setter but no getter here, so this class writes it but never reads it.
 */
package brisaro.primary.school.com.bean;

/**
 * 教案
 */
public class TeacherPlanBean {
    private int id;
    private String title;
    private String content;//html
    private String brief;
    private int lesson_id;
    private String created_at;
    private String updated_at;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public void setLesson_id(int lesson_id) { this.lesson_id = lesson_id; }
    public String getCreated_at() { return created_at; }
    public void setCreated_at(String created_at) { this.created_at = created_at; }
    public String getUpdated_at() { return updated_at; }
    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
}
