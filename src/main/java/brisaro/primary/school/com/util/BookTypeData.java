/*
 * Builds a fixed catalogue of chapters for three textbook editions, where each chapter holds its
 * lessons, and copies one edition's chapters into a list the caller passes in. A single shared
 * instance, created on first request, holds one list per edition. A private builder fills each
 * list the first time it is asked for and returns the same list on later calls. getBookChpaters
 * maps book id 0, 1 or 2 to a builder. Header image paths are built from the application's
 * external storage directory.
 */
package brisaro.primary.school.com.util;

import java.util.ArrayList;
import java.util.List;

import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.Chapter;
import brisaro.primary.school.com.bean.Curriculum;

public class BookTypeData {

	/**
	 * The one shared instance. It stays null until the first call to newInstance.
	 */
	private static BookTypeData bookTypeData;

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all callers share the cached chapter lists.
	 */
	public static BookTypeData newInstance() {
		if (bookTypeData == null) {
			bookTypeData = new BookTypeData();
		}
		return bookTypeData;
	}

	/**
	 * One cache per edition. An empty list means the builder has not run yet, and each builder
	 * fills its list only once.
	 */
	List<Chapter> chaptersYueJiao = new ArrayList<Chapter>();
	List<Chapter> chaptersRenJiao = new ArrayList<Chapter>();
	List<Chapter> chaptersJiaoKe = new ArrayList<Chapter>();

	/**
	 * These paths are built when the instance is constructed, so KQApplication.getInstance() must
	 * already return an initialised application by then. Each edition reads its header images from
	 * its own folder under pic/chapter_pic.
	 */
	String path = KQApplication.getInstance().externalStorageDirectory
			+ "/pic/chapter_pic/yuejiao/";
	String pep = KQApplication.getInstance().externalStorageDirectory
			+ "/pic/chapter_pic/pep/";
	String esp = KQApplication.getInstance().externalStorageDirectory
			+ "/pic/chapter_pic/esp/";


	/**
	 * Builds two chapters with ids 1 and 8. The method returns the cache itself rather than a
	 * copy, so changing the returned list changes what later calls see. Each lesson's second
	 * argument repeats its chapter's first argument; for example, every lesson under chapter 8
	 * passes 8.
	 */
	private List<Chapter> jiaokeData() {
		if (chaptersJiaoKe != null && chaptersJiaoKe.size() > 0) {
			return chaptersJiaoKe;
		}
		if (chaptersJiaoKe == null) {
			chaptersJiaoKe = new ArrayList<Chapter>();
		}
		Chapter chapterBbean1 = new Chapter(1, 1, "植物", esp + "head_1.png",
				"植物", "植物");

		List<Curriculum> chapter1 = new ArrayList<Curriculum>();
		chapter1.add(new Curriculum(1, 1, "我们知道的植物", "我们知道的植物",
				"我们知道的植物", "我们知道的植物"));
		chapter1.add(new Curriculum(2, 1, "观察一棵植物", "观察一棵植物", "观察一棵植物",
				"观察一棵植物"));
		chapter1.add(new Curriculum(3, 1, "观察叶", "观察叶", "观察叶", "观察叶"));
		chapter1.add(new Curriculum(4, 1, "这是谁的叶", "这是谁的叶", "这是谁的叶",
				"这是谁的叶"));
		chapter1.add(new Curriculum(5, 1, "植物是\"活\"的吗", "植物是\"活\"的吗",
				"植物是\"活\"的吗", "植物是\"活\"的吗"));
		chapter1.add(new Curriculum(6, 1, "校园里的植物", "校园里的植物", "校园里的植物",
				"校园里的植物"));
		// Lesson ids do not need to be consecutive: id 26 comes after 6 here. The lessons keep the
		// order in which they are added, not the order of their ids.
		chapter1.add(new Curriculum(26, 1, "科学阅读", "科学阅读", "科学阅读",
				"科学阅读"));
		// The lesson list is attached before the chapter is cached, so a non-empty cache already
		// holds complete chapters.
		chapterBbean1.setCurriculumList(chapter1);
		chaptersJiaoKe.add(chapterBbean1);

		Chapter chapterBbean2 = new Chapter(8, 1, "比较与测量", esp + "head_2.png",
				"比较与测量", "比较与测量");

		List<Curriculum> chapter2 = new ArrayList<Curriculum>();
		chapter2.add(new Curriculum(27, 8, "在观察中比较", "在观察中比较", "在观察中比较",
				"在观察中比较"));
		chapter2.add(new Curriculum(28, 8, "起点和终点", "起点和终点", "起点和终点",
				"起点和终点"));
		chapter2.add(new Curriculum(29, 8, "用手来测量", "用手来测量", "用手来测量",
				"用手来测量"));
		chapter2.add(new Curriculum(30, 8, "用不同的物体来测量", "用不同的物体来测量",
				"用不同的物体来测量", "用不同的物体来测量"));
		chapter2.add(new Curriculum(31, 8, "用相同的物体来测量", "用相同的物体来测量",
				"用相同的物体来测量", "用相同的物体来测量"));
		chapter2.add(new Curriculum(32, 8, "做一个测量纸带", "做一个测量纸带", "做一个测量纸带",
				"做一个测量纸带"));
		chapter2.add(new Curriculum(40, 8, "比较测量纸带和尺子", "比较测量纸带和尺子",
				"比较测量纸带和尺子", "比较测量纸带和尺子"));
		chapter2.add(new Curriculum(33, 8, "科学阅读", "科学 阅读", "科学阅读",
				"科学阅读"));


		chapterBbean2.setCurriculumList(chapter2);
		chaptersJiaoKe.add(chapterBbean2);

		return chaptersJiaoKe;
	}

	/**
	 * Builds four chapters with ids 2, 3, 9 and 10, each with three lessons (ids 7 to 12, then 34
	 * to 39). The cached list is returned on every call after the first.
	 */
	private List<Chapter> renjiaoData() {
		if (chaptersRenJiao != null && chaptersRenJiao.size() > 0) {
			return chaptersRenJiao;
		}
		if (chaptersRenJiao == null) {
			chaptersRenJiao = new ArrayList<Chapter>();
		}
		Chapter chapterBbean1 = new Chapter(2, 1, "走近科学", pep + "head_1.png",
				"走近科学", "走近科学");

		List<Curriculum> chapter1 = new ArrayList<Curriculum>();
		chapter1.add(new Curriculum(7, 2, "科学真有趣", "科学真有趣", "科学真有趣",
				"科学真有趣"));
		chapter1.add(new Curriculum(8, 2, "袋子里面有什么", "袋子里面有什么", "袋子里面有什么",
				"袋子里面有什么"));
		chapter1.add(new Curriculum(9, 2, "相同和不同", "相同和不同", "相同和不同",
				"相同和不同"));
		chapterBbean1.setCurriculumList(chapter1);
		chaptersRenJiao.add(chapterBbean1);

		// The header images follow the pattern head_N.png, where N is the chapter's position in
		// this edition, not its id. Here the second chapter, id 3, uses head_2.png.
		Chapter chapterBbean2 = new Chapter(3, 1, "家养小动物", pep + "head_2.png",
				"家养小动物", "家养小动物");

		List<Curriculum> chapters2 = new ArrayList<Curriculum>();
		chapters2.add(new Curriculum(10, 3, "金鱼", "金鱼", "金鱼", "金鱼"));
		chapters2.add(new Curriculum(11, 3, "猫和兔", "猫和兔", "猫和兔", "猫和兔"));
		chapters2.add(new Curriculum(12, 3, "常见的家养动物", "常见的家养动物", "常见的家养动物",
				"常见的家养动物"));

		chapterBbean2.setCurriculumList(chapters2);
		chaptersRenJiao.add(chapterBbean2);

		Chapter chapterBbean3 = new Chapter(9, 1, "家中的物品", pep + "head_3.png",
				"家中的物品", "家中的物品");

		List<Curriculum> chapters3 = new ArrayList<Curriculum>();
		chapters3.add(new Curriculum(34, 9, "它们是用什么做的", "它们是用什么做的",
				"它们是用什么做的", "它们是用什么做的"));
		chapters3.add(new Curriculum(35, 9, "不一样的材料", "不一样的材料", "不一样的材料",
				"不一样的材料"));
		chapters3.add(new Curriculum(36, 9, "纸制品", "纸制品", "纸制品", "纸制品"));

		chapterBbean3.setCurriculumList(chapters3);
		chaptersRenJiao.add(chapterBbean3);

		Chapter chapterBbean4 = new Chapter(10, 1, "制作小物品", pep + "head_4.png",
				"家中的物品", "家中的物品");

		List<Curriculum> chapters4 = new ArrayList<Curriculum>();
		chapters4.add(new Curriculum(37, 10, "常见的工具", "常见的工具", "常见的工具",
				"常见的工具"));
		chapters4.add(new Curriculum(38, 10, "制作笔筒", "制作笔筒", "制作笔筒",
				"制作笔筒"));
		chapters4.add(new Curriculum(39, 10, "展示与改进", "展示与改进", "展示与改进",
				"展示与改进"));

		chapterBbean4.setCurriculumList(chapters4);
		chaptersRenJiao.add(chapterBbean4);

		return chaptersRenJiao;
	}

	/**
	 * Builds four chapters with ids 4 to 7 and lessons 13 to 25. Their headers come from img1.png
	 * to img4.png under path, not from head_N.png files.
	 */
	private List<Chapter> yuejiaoData() {
		if (chaptersYueJiao != null && chaptersYueJiao.size() > 0) {
			return chaptersYueJiao;
		}
		if (chaptersYueJiao == null) {
			chaptersYueJiao = new ArrayList<Chapter>();
		}
		Chapter chapterBbean1 = new Chapter(4, 1, "身边的大自然", path + "img1.png",
				"身边的大自然", "身边的大自然");

		List<Curriculum> chapter1 = new ArrayList<Curriculum>();
		chapter1.add(new Curriculum(13, 4, "走进大自然", "走进大自然", "走进大自然",
				"走进大自然"));
		chapter1.add(new Curriculum(14, 4, "我们来观察", "我们来观察", "我们来观察",
				"我们来观察"));
		chapter1.add(new Curriculum(15, 4, "学会运用工具", "学会运用工具", "学会运用工具",
				"学会运用工具"));
		chapterBbean1.setCurriculumList(chapter1);
		chaptersYueJiao.add(chapterBbean1);

		Chapter chapterBbean2 = new Chapter(5, 1, "蔬菜和水果", path + "img2.png",
				"蔬菜和水果", "蔬菜和水果");

		List<Curriculum> chapters2 = new ArrayList<Curriculum>();
		chapters2.add(new Curriculum(16, 5, "常见的蔬菜和水果", "常见的蔬菜和水果",
				"常见的蔬菜和水果", "常见的蔬菜和水果"));
		chapters2.add(new Curriculum(17, 5, "蔬菜长在哪里", "蔬菜长在哪里", "蔬菜长在哪里",
				"蔬菜长在哪里"));
		chapters2.add(new Curriculum(18, 5, "美味的水果", "美味的水果", "美味的水果",
				"美味的水果"));

		chapterBbean2.setCurriculumList(chapters2);
		chaptersYueJiao.add(chapterBbean2);

		Chapter chapterBbean3 = new Chapter(6, 1, "常用的文具", path + "img3.png",
				"常用的文具", "常用的文具");

		List<Curriculum> chapters3 = new ArrayList<Curriculum>();
		chapters3.add(new Curriculum(19, 6, "书包里的文具", "书包里的文具", "书包里的文具",
				"书包里的文具"));
		chapters3.add(new Curriculum(20, 6, "铅笔和彩笔", "铅笔和彩笔", "铅笔和彩笔",
				"铅笔和彩笔"));
		chapters3.add(new Curriculum(21, 6, "常见的尺子", "常见的尺子", "常见的尺子",
				"常见的尺子"));

		chapterBbean3.setCurriculumList(chapters3);
		chaptersYueJiao.add(chapterBbean3);

		// This chapter has four lessons, ids 22 to 25. The other chapters of this edition have
		// three each.
		Chapter chapterBbean4 = new Chapter(7, 1, "四季与天气", path + "img4.png",
				"四季与天气", "四季与天气");

		List<Curriculum> chapters4 = new ArrayList<Curriculum>();
		chapters4.add(new Curriculum(22, 7, "温暖的春天", "温暖的春天", "温暖的春天",
				"温暖的春天"));
		chapters4.add(new Curriculum(23, 7, "炎热的夏天", "炎热的夏天", "炎热的夏天",
				"炎热的夏天"));
		chapters4.add(new Curriculum(24, 7, "凉爽的秋天", "凉爽的秋天", "凉爽的秋天",
				"凉爽的秋天"));
		chapters4.add(new Curriculum(25, 7, "寒冷的冬天", "寒冷的冬天", "寒冷的冬天",
				"寒冷的冬天"));

		chapterBbean4.setCurriculumList(chapters4);
		chaptersYueJiao.add(chapterBbean4);

		return chaptersYueJiao;
	}

	/**
	 * Appends to bookChapters instead of replacing its contents, so passing a list that already
	 * has items adds the chapters after them. Calling twice with the same list repeats every
	 * chapter. Any id other than 0, 1 or 2 leaves the list unchanged. For ids 0 to 2, a null list
	 * throws NullPointerException when addAll is called.
	 */
	public void getBookChpaters(int bookId, List<Chapter> bookChapters) {
		switch (bookId) {
		// 	科教版
		case 0:
			bookChapters.addAll(jiaokeData());
			break;
		// 	人教版
		case 1:
			bookChapters.addAll(renjiaoData());
			break;
		// 	粤教版
		case 2:
			bookChapters.addAll(yuejiaoData());
			break;
		}
	}
}
