/*
 * Grade within a book: id, name, thumbnail, brief, owning book_id, a sort index and its chapters.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 年级
 */
public class GradesBean {
    private int id;
    private String name;
    private String thumb;
    private String brief;
    private int book_id;
    private int index;
    /**
     * Has only a getter, so the chapters list stays null unless it is filled from outside, for
     * example by deserialization.
     */
    private List<ChaptersBean> chapters;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public int getBook_id() { return book_id; }
    public void setBook_id(int book_id) { this.book_id = book_id; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public List<ChaptersBean> getChapters() { return chapters; }
}
