/*
 * Older built-in lesson record linked to its chapter by chapterId. Its fields are set only by the
 * constructor and have no getters.
 */
package brisaro.primary.school.com.bean;

/**
 * 课程（旧的内置数据）
 */
public class Curriculum {
    private int id;
    private int chapterId;
    private String title;
    private String name;
    private String theAbstract;
    private String remark;

    public Curriculum(int id, int chapterId, String title, String name, String theAbstract, String remark) {
        this.id = id;
        this.chapterId = chapterId;
        this.title = title;
        this.name = name;
        this.theAbstract = theAbstract;
        this.remark = remark;
    }
}
