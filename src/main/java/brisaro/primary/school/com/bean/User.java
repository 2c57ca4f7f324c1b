/*
 * Logged-in user's profile: id, phone, names, avatar URL, school name and region, school code and
 * book id. It has read-only getters, and RequestResult carries it.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class User implements Serializable {
    private int id;
    private String phone;
    private String name;
    private String full_name;
    private String avatar_url;
    private String school_name;
    private String school_province;
    private String school_city;
    private String school_county;
    private int school_code;//0:用户自己填写的学校
    private int book_id;

    public int getId() { return id; }
    public String getPhone() { return phone; }
    public String getName() { return name; }
    public String getFull_name() { return full_name; }
    public String getAvatar_url() { return avatar_url; }
    public String getSchool_name() { return school_name; }
    public String getSchool_province() { return school_province; }
    public String getSchool_city() { return school_city; }
    public String getSchool_county() { return school_county; }
    public int getSchool_code() { return school_code; }
    public int getBook_id() { return book_id; }
}
