/*
 * Holds one lesson's data as a serializable value object, with a getter and setter for each scalar
 * field plus an owned resource list that starts empty and grows through addResourseBean. The
 * downloaded count starts at zero and changes only through its setter; it is not derived from the
 * list. toString reports every scalar field but leaves the resource list out.
 */
package brisaro.primary.school.com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程Fragment显示的bean
 */
public class LessonsBean implements Serializable {

	private int id;//课程id
	private int teacherplan_id;
	private String name;//课程名称
	private String thumb;//缩略图url
	private String brief;//简介
	private int res_ver;//资源版本
	private int res_count;//资源个数
	private int chapter_id;//课程子属于的章节
	private int index;//排序字段
	/**
	 * Nothing here ties this count to res_count or to the size of the resource list, so callers
	 * must keep them consistent.
	 */
	private int downloadedCount = 0;
	private List<ResourseBean> resourseBeans =new ArrayList<>();//每个课题里面的资源

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes entries changes this
	 * bean's contents.
	 */
	public List<ResourseBean> getResourseBeans() {
		return resourseBeans;
	}

	/**
	 * A null argument is skipped, so the list gains no null entries through this method. The same
	 * bean passed twice is appended twice.
	 */
	public void addResourseBean(ResourseBean resourseBean){
		if(resourseBeans != null && resourseBean != null)
			resourseBeans.add(resourseBean);
	}

	public int getTeacherplan_id() {
		return teacherplan_id;
	}

	public void setTeacherplan_id(int teacherplan_id) {
		this.teacherplan_id = teacherplan_id;
	}

	public int getDownloadedCount() {
		return downloadedCount;
	}

	public void setDownloadedCount(int downloadedCount) {
		this.downloadedCount = downloadedCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getRes_ver() {
		return res_ver;
	}

	public void setRes_ver(int res_ver) {
		this.res_ver = res_ver;
	}

	public int getRes_count() {
		return res_count;
	}

	public void setRes_count(int res_count) {
		this.res_count = res_count;
	}

	public int getChapter_id() {
		return chapter_id;
	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "LessonsBean{" +
				"id=" + id +
				", name='" + name + '\'' +
				", thumb='" + thumb + '\'' +
				", brief='" + brief + '\'' +
				", res_ver=" + res_ver +
				", res_count=" + res_count +
				", chapter_id=" + chapter_id +
				", index=" + index +
				", teacherplan_id=" + teacherplan_id +
				", downloadedCount=" + downloadedCount +
				'}';
	}
}
