package brisaro.primary.school.com.bean;

/**
 * 图片上的标记点（未使用）
 */
public class PointTagBean {
}
