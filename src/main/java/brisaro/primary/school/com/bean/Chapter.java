/*
 * Older built-in chapter record. The constructor does not set the curriculum list, so it stays
 * null until setCurriculumList is called.
 */
package brisaro.primary.school.com.bean;

import java.util.List;

/**
 * 章节（旧的内置数据）
 */
public class Chapter {
    private int id;
    private int type;
    private String name;
    private String picPath;
    private String title;
    private String brief;
    private List<Curriculum> curriculumList;

    public Chapter(int id, int type, String name, String picPath, String title, String brief) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.picPath = picPath;
        this.title = title;
        this.brief = brief;
    }

    public void setCurriculumList(List<Curriculum> curriculumList) { this.curriculumList = curriculumList; }
}
