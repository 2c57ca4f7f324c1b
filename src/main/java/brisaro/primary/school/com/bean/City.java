/*
 * Province, city or county entry. parentid points to the enclosing region and level gives its
 * depth. Only id and name can be read back.
 */
package brisaro.primary.school.com.bean;

/**
 * 省、市、县
 */
public class City {
    private int id;
    private String name;
    private int parentid;
    private int level;
    private String first;//首字母
    private int ismunicipality;
    private int hasschool;

    public City(int id, String name, int parentid, int level, String first, int ismunicipality, int hasschool) {
        this.id = id;
        this.name = name;
        this.parentid = parentid;
        this.level = level;
        this.first = first;
        this.ismunicipality = ismunicipality;
        this.hasschool = hasschool;
    }

    public int getId() { return id; }
    public String getName() { return name; }
}
