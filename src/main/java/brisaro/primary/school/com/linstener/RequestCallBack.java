/*
 * Request result callback: each reply carries its action code and a payload object.
 */
package brisaro.primary.school.com.linstener;

public interface RequestCallBack {

    void requestSuccess(int actionCode,Object obj);

    void requestFiald(int actionCode, Object obj);
}
