/*
 * Carries one school's record as a serializable value object. The object is built in one step
 * through a constructor that takes all eleven fields in declaration order, and is then read or
 * changed through per-field getters and setters. toString prints every field, so it gives a
 * complete dump for logging.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;

/**
 * 学校信息
 */
public class School implements Serializable{

	private int id;//学校id
	private String schoolname;//学校名称
	private int city_id;//学校所在城市的id
	private int school_type;//学校的类型小学还是初中等
	private String first_py;
	private String py;//学校名称的拼音
	private int county_id;//县的id
	private int province_id;//省id
	private int status;//状态(1:在使用的该学校)
	private int sctype;//(1:学校内部有用班级)
	private int user_define;//是自定义添加的学校


	/**
	 * This is the only constructor, so every School needs all eleven values at creation. Several
	 * int parameters sit side by side, such as city_id, county_id and province_id, so passing two
	 * of them in swapped order still compiles.
	 */
	public School(int id, String schoolname, int city_id, int school_type, String first_py, String py, int county_id, int province_id, int status, int sctype, int user_define) {
		this.id = id;
		this.schoolname = schoolname;
		this.city_id = city_id;
		this.school_type = school_type;
		this.first_py = first_py;
		this.py = py;
		this.county_id = county_id;
		this.province_id = province_id;
		this.status = status;
		this.sctype = sctype;
		this.user_define = user_define;
	}

	@Override
	public String toString() {
		return "School{" +
				"id=" + id +
				", schoolname='" + schoolname + '\'' +
				", city_id=" + city_id +
				", school_type=" + school_type +
				", first_py='" + first_py + '\'' +
				", py='" + py + '\'' +
				", county_id=" + county_id +
				", province_id=" + province_id +
				", status=" + status +
				", sctype=" + sctype +
				", user_define=" + user_define +
				'}';
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public int getSchool_type() {
		return school_type;
	}

	public void setSchool_type(int school_type) {
		this.school_type = school_type;
	}

	public String getFirst_py() {
		return first_py;
	}

	public void setFirst_py(String first_py) {
		this.first_py = first_py;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public int getCounty_id() {
		return county_id;
	}

	public void setCounty_id(int county_id) {
		this.county_id = county_id;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Setters accept any int, and nothing checks that status, sctype or user_define stay within
	 * the codes noted on the fields.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getSctype() {
		return sctype;
	}

	public void setSctype(int sctype) {
		this.sctype = sctype;
	}

	public int getUser_define() {
		return user_define;
	}

	public void setUser_define(int user_define) {
		this.user_define = user_define;
	}
}
