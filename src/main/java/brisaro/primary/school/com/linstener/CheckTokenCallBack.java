/*
 * Callback pair reporting whether a token check succeeded or failed.
 */
package brisaro.primary.school.com.linstener;

public interface CheckTokenCallBack {

    void success();

    void fiald();
}
