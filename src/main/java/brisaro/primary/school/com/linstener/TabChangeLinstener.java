/*
 * Callbacks for selecting the first or second tab and toggling an expanded state.
 */
package brisaro.primary.school.com.linstener;

public interface TabChangeLinstener {

    void firstTabSelect();

    void secondTabSelect();

    void expand(boolean isExpand);
}
