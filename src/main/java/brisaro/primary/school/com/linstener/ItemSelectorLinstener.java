/*
 * Callback receiving the position of the clicked item when a selection happens.
 */
package brisaro.primary.school.com.linstener;

public interface ItemSelectorLinstener {

    void selectCallBack(int clickPositon);
}
