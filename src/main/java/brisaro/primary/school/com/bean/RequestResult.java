/*
 * Account API reply: codes, message, user, access and refresh tokens with expiry strings, and a
 * user_exists flag. Xutils builds it with Gson from both success bodies and HTTP error bodies.
 * checkToken treats code 0 with a non-null access token as a successful refresh.
 */
package brisaro.primary.school.com.bean;

/**
 * 账号接口的返回结果（也用于错误返回）
 */
public class RequestResult {
    private int code;
    private int resultCode;
    private String msg;
    private User user;
    private String access_token;
    private String access_exp;
    private String refresh_token;
    private String refresh_exp;
    private boolean user_exists;

    public int getCode() { return code; }
    public int getResultCode() { return resultCode; }
    public String getMsg() { return msg; }
    public User getUser() { return user; }
    public String getAccess_token() { return access_token; }
    public String getAccess_exp() { return access_exp; }
    public String getRefresh_token() { return refresh_token; }
    public String getRefresh_exp() { return refresh_exp; }
    public boolean isUser_exists() { return user_exists; }
}
