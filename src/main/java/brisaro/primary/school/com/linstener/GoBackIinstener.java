/*
 * Single-method callback through which a listener is told to go back.
 */
package brisaro.primary.school.com.linstener;

public interface GoBackIinstener {


    void goBack();
}
