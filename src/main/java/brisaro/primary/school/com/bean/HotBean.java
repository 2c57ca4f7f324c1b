/*
 * Adds to the shared resource base an images array and low and high temperature bounds, all
 * read-only.
 */
package brisaro.primary.school.com.bean;

/**
 * 热成像：底层、中间、顶层三张图和温度范围
 */
public class HotBean extends ResourceBaseBean {
    private String[] images;
    private double low_temp;
    private double high_temp;

    public String[] getImages() { return images; }
    public double getLow_temp() { return low_temp; }
    public double getHigh_temp() { return high_temp; }
}
