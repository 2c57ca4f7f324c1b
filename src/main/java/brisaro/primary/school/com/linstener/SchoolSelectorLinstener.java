/*
 * Selection callback passing the clicked position together with an extra integer code.
 */
package brisaro.primary.school.com.linstener;

public interface SchoolSelectorLinstener {

    void selectCallBack(int clickPositon, int code);
}
