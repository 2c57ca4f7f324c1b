/*
 * Static helpers that wrap each server endpoint the app calls: every method builds its parameters
 * (a form map or a list of JSON objects), sends them through the Xutils singleton with an
 * anonymous XCallBack, and parses the reply with Gson into a bean. Successful replies are written
 * into shared state, either the UserCache held by the KQApplication singleton, the static upload
 * fields on KQApplication, or ResourceDetailDataBase. The outcome is then reported to the caller's
 * RequestCallBack together with the caller's requestCode, so one callback object can tell several
 * requests apart. Most error paths end in checkRequestErrorState, which closes the progress
 * dialog, reacts to account-state codes and reports the failure. getResourceDetail only picks an
 * endpoint by resource type and hands off to getResourceDetailByMetaId.
 */
package brisaro.primary.school.com.connection;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brisaro.primary.school.R;
import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.ResourseBean;
import brisaro.primary.school.com.bean.SysBookBean;
import brisaro.primary.school.com.bean.TeacherPlanBean;
import brisaro.primary.school.com.bean.ThumbUrlBean;
import brisaro.primary.school.com.bean.UPToken;
import brisaro.primary.school.com.bean.User;
import brisaro.primary.school.com.bean.VersionBean;
import brisaro.primary.school.com.constant.Consts.ChapterType;
import brisaro.primary.school.com.constant.Consts.RequestHttPCode;
import brisaro.primary.school.com.constant.ServeiceURL;
import brisaro.primary.school.com.database.ResourceDetailDataBase;
import brisaro.primary.school.com.linstener.RequestCallBack;
import brisaro.primary.school.com.util.UserCache;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {

    /**
     * getName returns the fully qualified class name, so log lines from this class carry the
     * package path.
     */
    private static String TAG = RequestUtils.class.getName();

    /**
     * Logs in with a phone or identity and a password; on success the user and token are cached
     * and the callback receives a null payload.
     */
    public static void doLogin(String uname, String uPwd, final RequestCallBack callBack, final int requestCode) {

        // A null name or password returns at once, so no request is sent and no callback is
        // invoked.
        if (uname == null || uPwd == null) {
            return;
        }

        // Surrounding whitespace is trimmed, so the value sent as identity is the same as the
        // value later cached as the last phone.
        final String phone = uname.trim();
        final String pwd = uPwd.trim();

        Map<String, String> params = new HashMap<>();

        params.put("identity", phone);
        params.put("password", pwd);
        params.put("src", "and");

        Xutils.getInstance().post(false, ServeiceURL.LOGIN_URL, params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                // Gson returns null for a null or empty body, which is why the result is
                // null-checked before its code is read.
                RequestResult res = g.fromJson(result, RequestResult.class);

                if (res != null) {
                    // A code of 0 alone is not enough: the reply must also carry a User before
                    // anything is cached.
                    if (res.getCode() == 0) {
                        User user = res.getUser();

                        if (user == null) {
                            checkRequestErrorState(requestCode, callBack, null);
                        } else {
                            try {
                                // User info, then the token, then the last phone are saved in that
                                // order. An exception from any save, or from requestSuccess
                                // itself, falls into the catch and is reported as a failure with
                                // no result.
                                KQApplication.getInstance().getUsrCache().saveUserInfo(res);
                                KQApplication.getInstance().getUsrCache().saveTokenInfo(res);
                                KQApplication.getInstance().getUsrCache().setLastPhone(phone);
                                callBack.requestSuccess(requestCode, null);
                            } catch (Exception ex) {
                                checkRequestErrorState(requestCode, callBack, null);
                            } finally {
                                // The finally clause closes the dialog whether saving succeeded or
                                // threw.
                                KQApplication.getInstance().closeDialog();
                            }
                        }
                    }
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                // The dialog is closed before any branch, so the early returns below still dismiss
                // it.
                KQApplication.getInstance().closeDialog();
                if (resultJson != null) {
                    int code = resultJson.getResultCode();
                    // This handler compares getResultCode, while checkRequestErrorState mostly
                    // compares getCode. Both branches return before checkRequestErrorState, so a
                    // wrong password or a banned account gets only a toast and a plain failure
                    // callback.
                    if (code == RequestHttPCode.LOGIN_AUTH_FAILED) {
                        KQApplication.getInstance().showToast(R.string.username_pwd_error_str);
                        callBack.requestFiald(requestCode, null);
                        return;
                    } else if (code == RequestHttPCode.BANNED) {
                        KQApplication.getInstance().showToast(R.string.userbanned);
                        callBack.requestFiald(requestCode, null);
                        return;
                    }
                }

                // Every other error, including a null result, goes through the shared
                // account-state handling with the original result.
                checkRequestErrorState(requestCode, callBack, resultJson);
            }
        });
    }

    /**
     * Asks the server to send a verification SMS. The body is a one-element list holding
     * {"sms":{"phone":phone}}, and the outcome reaches the caller only through the callback.
     */
    public static boolean getCheckSMS(String phone, final RequestCallBack callBack, final int requestCode) {
        List<JSONObject> params = new ArrayList<>();

        JSONObject obj = new JSONObject();
        JSONObject tag = new JSONObject();

        try {
            tag.put("phone", phone);
            obj.put("sms", tag);
        } catch (JSONException e) {
        } finally {
            // Adding the object in finally means the list always holds exactly one element when it
            // is posted.
            params.add(obj);
        }

        Xutils.getInstance().postJSON(false, ServeiceURL.REQUEST_URL, params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);

                // A toast is shown on both outcomes, so callers need not show their own message.
                if (res.getCode() == 0) {
                    KQApplication.getInstance().showToast(R.string.sms_send_str);
                    callBack.requestSuccess(requestCode, null);
                } else {
                    KQApplication.getInstance().showToast(R.string.sms_send_fiald_str);
                    callBack.requestFiald(requestCode, null);
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                if (resultJson == null) {
                    checkRequestErrorState(requestCode, callBack, null);
                } else {
                    // Code 111 shows the server's own msg text, while other codes map to fixed
                    // string resources.
                    if (resultJson.getCode() == RequestHttPCode.SMS_PHONE_INVALID) {
                        KQApplication.getInstance().showToast(R.string.sms_phone_invalid_str);
                    } else if (resultJson.getCode() == 111) {
                        KQApplication.getInstance().showToast(resultJson.getMsg());
                    } else {
                        KQApplication.getInstance().showToast(R.string.requestbad_str);
                    }
                    // Passing null rather than resultJson skips the ban, mute and logout handling,
                    // and the callback receives null.
                    checkRequestErrorState(requestCode, callBack, null);
                }
            }
        });

        // The return value is always false; it carries no result.
        return false;
    }

    /**
     * Requests an upload token for a new avatar. The URL is the base, the cached user id and a
     * fixed suffix, for example id 42 gives base/42/request_avatar_upload.
     */
    public static void requestUploadAvatar(final RequestCallBack requestCallBack, final int requestCode, final Intent photoData) {
        Map<String, String> params = new HashMap<>();
        Xutils.getInstance().post(true, ServeiceURL.REQUEST_AVATAR_UPLOAD_URL + "/" + KQApplication.getInstance().getUsrCache().getUserId() + "/request_avatar_upload",
                params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                try {
                    UPToken upToken = g.fromJson(result, UPToken.class);
                    // Token and resource name are kept in static fields on KQApplication. Success
                    // then hands back the original photoData Intent so the caller can carry on
                    // with the picked image.
                    KQApplication.uptoken = upToken.getUptoken();
                    KQApplication.res_name = upToken.getRes_name();

                    requestCallBack.requestSuccess(requestCode, photoData);
                } catch (Exception e) {
                    requestCallBack.requestFiald(requestCode, null);
                    Log.e(TAG, "请求失败", e);
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void refershUserData(final RequestCallBack requestCallBack, final int requestCode) {
        Map<String, String> params = new HashMap<>();
        // The user id is appended to GET_USERINFO_URL with no separator, so the base URL must
        // already end where the id belongs.
        Xutils.getInstance().get(true, ServeiceURL.GET_USERINFO_URL + KQApplication.getInstance().getUsrCache().getUserId(), params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);

                if (res != null) {
                    // Only user info is saved here; the token cached at login is left as it is.
                    if (res.getCode() == 0) {
                        try {
                            KQApplication.getInstance().getUsrCache().saveUserInfo(res);
                            requestCallBack.requestSuccess(requestCode, null);
                        } catch (Exception ex) {
                            requestCallBack.requestFiald(requestCode, null);
                            Log.e("TAG", "登录失败：", ex);
                        }
                    }
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    public static void checkVersion(final RequestCallBack requestCallBack, final int requestCode) {
        Map<String, String> params = new HashMap<>();
        // The installed version code goes in the "ver" query parameter as a decimal string.
        params.put("ver", String.valueOf(KQApplication.getInstance().getAppVersionCode()));

        Xutils.getInstance().get(true, ServeiceURL.APK_VERSION_LATEST_URL, params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();

                try {
                    VersionBean beans = g.fromJson(result, VersionBean.class);

                    // Any non-null VersionBean is passed on unchanged, so comparing versions is
                    // left to the callback.
                    if (beans != null) {
                        requestCallBack.requestSuccess(requestCode, beans);
                    } else {
                        requestCallBack.requestFiald(requestCode, null);
                    }

                } catch (Exception ex) {
                    // A parse exception is reported as a failure with a null payload.
                    requestCallBack.requestFiald(requestCode, null);
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    /**
     * @param callBack
     * @param sms      Eg.
     *                 {
     *                 "sms": {
     *                 "phone": "field value",
     *                 "verification": "field value",
     *                 "identity": "field value",
     *                 "password": "field value"
     *                 }
     *                 }
     * @param requestCode
     */
    public static void register(final RequestCallBack callBack, List<JSONObject> sms, final int requestCode) {
        // Posts the caller-built list to VALIDATE_URL. On code 0 with a User it caches user info
        // and the token like doLogin, but it does not store a last phone and it passes the whole
        // RequestResult to requestSuccess.
        Xutils.getInstance().postJSON(false, ServeiceURL.VALIDATE_URL, sms, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                // The response carries the login token, so only its length is logged
                Log.e(TAG, "注册结果：\n" + (result == null ? 0 : result.length()));
                RequestResult res = g.fromJson(result, RequestResult.class);

                if (res != null) {
                    if (res.getCode() == 0) {
                        User user = res.getUser();

                        // A successful code without a User is treated as an error, with a null
                        // result.
                        if (user == null) {
                            checkRequestErrorState(requestCode, callBack, null);
                        } else {
                            try {
                                KQApplication.getInstance().getUsrCache().saveUserInfo(res);
                                KQApplication.getInstance().getUsrCache().saveTokenInfo(res);
                                callBack.requestSuccess(requestCode, res);
                            } catch (Exception ex) {
                                checkRequestErrorState(requestCode, callBack, null);
                            } finally {
                                // The dialog is closed in finally on both the saved and the failed
                                // path.
                                KQApplication.getInstance().closeDialog();
                            }
                        }
                    }
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, callBack, resultJson);
            }
        });
    }

    /**
     * Uses the same VALIDATE_URL as register, but only user info is refreshed and the token stays
     * untouched.
     */
    public static void changePwd(final RequestCallBack requestCallBack, List<JSONObject> sms, final int requestCode) {
        Xutils.getInstance().postJSON(false, ServeiceURL.VALIDATE_URL, sms, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                RequestResult res = g.fromJson(result, RequestResult.class);

                if (res != null) {
                    if (res.getCode() == 0) {
                        try {
                            KQApplication.getInstance().getUsrCache().saveUserInfo(res);
                            requestCallBack.requestSuccess(requestCode, null);
                        } catch (Exception ex) {
                            // A failure while saving is reported straight to the callback,
                            // bypassing checkRequestErrorState.
                            requestCallBack.requestFiald(requestCode, null);//保存用戶信息失敗
                        }
                    }
                }

                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    //    更新用户信息
    public static void changeUser(final RequestCallBack requestCallBack, List<JSONObject> sms, final int requestCode) {
        // If the cache is null, no request is sent and no callback is invoked.
        UserCache userInfo = KQApplication.getInstance().getUsrCache();
        if (null != userInfo) {
            int userId = userInfo.getUserId();
            // The URL is UPDATE_USERINFO_URL, a slash and the numeric id, for example id 42 gives
            // base/42.
            Xutils.getInstance().postJSON(false, ServeiceURL.UPDATE_USERINFO_URL + "/" + userId, sms, new Xutils.XCallBack() {
                @Override
                public boolean onResponse(String result) {
                    Gson g = new Gson();

                    // This endpoint returns a bare User rather than a RequestResult, so the User
                    // overload of saveUserInfo is used.
                    User res = g.fromJson(result, User.class);

                    if (!TextUtils.isEmpty(result)) {
                        if (res != null) {
                            try {
                                KQApplication.getInstance().getUsrCache().saveUserInfo(res);
                                requestCallBack.requestSuccess(requestCode, res);
                            } catch (Exception ex) {
                                // On a save failure the raw response string is handed back as the
                                // payload instead of null.
                                requestCallBack.requestFiald(requestCode, result);//保存用戶信息失敗
                            }
                        }
                    }

                    return false;
                }

                @Override
                public void onError(RequestResult resultJson) {
                    // Logs the RequestResult through string concatenation, so its toString is what
                    // appears in the log.
                    Log.e(TAG, "失败结果：" + resultJson);
                    checkRequestErrorState(requestCode, requestCallBack, resultJson);
                }
            });
        }
    }

    public static void sendFeedBack(final RequestCallBack requestCallBack, final int requestCode, List<JSONObject> petJson) {
        // The URL is FEEDBACKS_URL followed by the user id and "/feedbacks/create"; the caller's
        // JSON list is posted unchanged.
        Xutils.getInstance().postJSON(true, ServeiceURL.FEEDBACKS_URL + KQApplication.getInstance().getUsrCache().getUserId() + "/feedbacks/create",
                petJson, new Xutils.XCallBack() {

                    @Override
                    public boolean onResponse(String result) {
                        // The body is not parsed: any non-empty response counts as success and an
                        // empty one as failure.
                        if (!TextUtils.isEmpty(result)) {
                            requestCallBack.requestSuccess(requestCode, null);
                        } else {
                            requestCallBack.requestFiald(requestCode, null);
                        }

                        return false;
                    }

                    @Override
                    public void onError(RequestResult resultJson) {
                        checkRequestErrorState(requestCode, requestCallBack, resultJson);
                    }
                });
    }


    public static void getUserBooks(final RequestCallBack requestCallBack, final int requestCode, int bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("src", "and");
        // The book id goes in the path and ver=0 is fixed in the query string, alongside the src
        // form parameter.
        Xutils.getInstance().get(true, ServeiceURL.GETBOOKDATA + "/" + bookId + "?ver=0", params, new Xutils.XCallBack() {

            @Override
            public boolean onResponse(String result) {
                SysBookBean res = null;
                Gson g = new Gson();
                try {
                    // Gson returns null for an empty body, so requestSuccess can receive a null
                    // SysBookBean; only a parse exception leads to requestFiald.
                    res = g.fromJson(result, SysBookBean.class);
                    requestCallBack.requestSuccess(requestCode, res);
                } catch (Exception ex) {
                    requestCallBack.requestFiald(requestCode, res);
                } finally {
                    // The dialog is closed whether parsing succeeded or threw.
                    KQApplication.getInstance().closeDialog();
                }

                return true;
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQApplication.getInstance().closeDialog();
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }

        });
    }

    public static void getResourseByLessonId(final RequestCallBack requestCallBack, final int requestCode, int lessonId) {
        Map<String, String> params = new HashMap<>();
        params.put("src", "and");
        Xutils.getInstance().get(true, ServeiceURL.GETRESOURSEBYLESSONID + lessonId, params, new Xutils.XCallBack() {

            @Override
            public boolean onResponse(String result) {
                List<ResourseBean> res = null;
                Gson g = new Gson();
                try {
                    // The anonymous TypeToken subclass keeps the List<ResourseBean> element type,
                    // which a plain class literal would lose to erasure.
                    res = g.fromJson(result, new TypeToken<List<ResourseBean>>() {
                    }.getType());
                    requestCallBack.requestSuccess(requestCode, res);
                } catch (Exception ex) {
                    requestCallBack.requestFiald(requestCode, res);
                } finally {
                    // closeDialog runs here only when parsing produced a list.
                    if (res != null) {
                        KQApplication.getInstance().closeDialog();
                    }
                }

                return true;
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQApplication.getInstance().closeDialog();
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

//    课件内容接口

    public static void getTeacherPlans(final RequestCallBack requestCallBack, final int requestCode, int lessonId) {
        Map<String, String> params = new HashMap<>();
        params.put("src", "and");
        // The lesson id sits between GETRE_TEACHERPLANS and the "/teaching_plans" suffix.
        Xutils.getInstance().get(true, ServeiceURL.GETRE_TEACHERPLANS + lessonId + "/teaching_plans", params, new Xutils.XCallBack() {

            @Override
            public boolean onResponse(String result) {
                List<TeacherPlanBean> res = null;
                Gson g = new Gson();
                try {
                    // The same TypeToken approach keeps the TeacherPlanBean element type.
                    res = g.fromJson(result, new TypeToken<List<TeacherPlanBean>>() {
                    }.getType());
                    requestCallBack.requestSuccess(requestCode, res);
                } catch (Exception ex) {
                    requestCallBack.requestFiald(requestCode, res);
                } finally {
                    // As with resources, the dialog is closed here only when a list was parsed.
                    if (res != null) {
                        KQApplication.getInstance().closeDialog();
                    }
                }

                return true;
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQApplication.getInstance().closeDialog();
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    /**
     * Shared failure path: it closes the dialog, acts on account-state codes in the result, then
     * reports failure with the result attached.
     */
    private static void checkRequestErrorState(int requestCode, RequestCallBack requestCallBack, RequestResult resultJson) {
        KQApplication.getInstance().closeDialog();
        if (null != resultJson) {
            int code = resultJson.getCode();

// 用户被列入黑名单
            if (code == 108) {
                KQApplication.getInstance().userBanned();
                return;
            }

// 用户被封号
            if (code == RequestHttPCode.BANNED) {
                KQApplication.getInstance().userBanned();
            }
            // 用户被禁言
            else if (code == RequestHttPCode.MUTED) {
                KQApplication.getInstance().userMuted();
            }
            // 用户token过期或未登陆
            else if (code == 401 || code == RequestHttPCode.MULTIPOINT_LOGIN_PROHIBITED || resultJson.getResultCode() == RequestHttPCode.MULTIPOINT_LOGIN_PROHIBITED) {
                // A result code of 104 matches the branch but skips the logout, so only the
                // failure callback follows.
                if (resultJson.getResultCode() != 104) {//104,重复登陆
                    KQApplication.getInstance().loginOut();
                    KQApplication.getInstance().showLoginOther();
                }
            }
        }
        // Reached for a null result and for every code except 108; resultJson is passed on, so a
        // null stays null.
        requestCallBack.requestFiald(requestCode, resultJson);
    }

    /**
     * 按资源类型选择接口地址，获取资源详情
     */
    public static void getResourceDetail(RequestCallBack requestCallBack, int requestCode, int resType, int metaId, int lessonId) {
        // An unlisted resType leaves serverURL empty and the request is still made.
        String serverURL = "";

        switch (resType) {
            case ChapterType.RES_TYPE_HEAT_MAP:
                serverURL = ServeiceURL.GETRE_HEATMAPS_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_TIME_LAPSE:
                serverURL = ServeiceURL.GETRE_TIME_LAPSES_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_PARTIAL:
                serverURL = ServeiceURL.GETRE_SOURCE_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_VIRTUAL_REALITY:
                serverURL = ServeiceURL.GETRE_VIRTUAL_REALITIES_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_ROTATION360:
                serverURL = ServeiceURL.GETRE_ROTATION360S_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_INNER_STRUCT:
                serverURL = ServeiceURL.GETRE_INNER_STRUCTS_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_POLYV_VIDEO:
                serverURL = ServeiceURL.GETRE_POLYVVIDEO_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_ZOOM_IN:
                serverURL = ServeiceURL.GETRE_ZOOMINS_DETAILBYMETAID;
                break;

            case ChapterType.RES_TYPE_MULTI_ANGLE:
                serverURL = ServeiceURL.GETRE_MULTI_ANGLES_DETAILBYMETAID;
                break;

            default:
                break;
        }

        // The resource type and lesson id are passed along only so the stored detail can be keyed
        // by them.
        getResourceDetailByMetaId(serverURL, requestCallBack, requestCode, resType, metaId, lessonId);
    }

    /**
     * Fetches the detail JSON for one resource by appending metaId to serverURL, and stores the
     * raw body in ResourceDetailDataBase under resType, metaId and lessonId.
     */
    public static void getResourceDetailByMetaId(String serverURL, final RequestCallBack requestCallBack, final int requestCode,
                                                 final int resType, final int metaId, final int lessonId) {
        Map<String, String> params = new HashMap<>();
        Xutils.getInstance().get(true, serverURL + metaId, params, new Xutils.XCallBack() {

            @Override
            public boolean onResponse(String result) {
                // res is never assigned, so both callbacks receive null; the detail itself is
                // available only through the database.
                String res = null;
                try {
                    ResourceDetailDataBase resourceDetailDataBase = ResourceDetailDataBase.getInstance();
                    resourceDetailDataBase.insert(resType, metaId, lessonId, result);

                    // A null callback is tolerated on the response path, letting callers prefetch
                    // details without a listener.
                    if (null != requestCallBack) {
                        requestCallBack.requestSuccess(requestCode, res);
                    }

                } catch (Exception ex) {
                    if (null != requestCallBack) {
                        requestCallBack.requestFiald(requestCode, res);
                    }
                } finally {
                    // The dialog is closed in finally whether the insert succeeded or threw.
                    KQApplication.getInstance().closeDialog();
                }

                return true;
            }

            @Override
            public void onError(RequestResult resultJson) {
                KQApplication.getInstance().closeDialog();
                checkRequestErrorState(requestCode, requestCallBack, resultJson);
            }
        });
    }

    /**
     * Resolves a stored resource name to a URL. It posts a one-element list holding {"res_name":
     * thump}, and the return value is always false.
     */
    public static boolean getQiNiuURL(final String thump, final RequestCallBack callBack, final int requestCode) {
        List<JSONObject> params = new ArrayList<>();

        JSONObject tag = new JSONObject();

        try {
            tag.put("res_name", thump);
        } catch (JSONException e) {
        } finally {
            // The object is added in finally, so exactly one element is always posted.
            params.add(tag);
        }

        Xutils.getInstance().postJSON(false, ServeiceURL.GET_QINIU_URL, params, new Xutils.XCallBack() {
            @Override
            public boolean onResponse(String result) {
                Gson g = new Gson();
                ThumbUrlBean thumbUrlBean = g.fromJson(result, ThumbUrlBean.class);
                // The requested name is written back onto the parsed bean, so the callback can
                // tell which request a reply belongs to.
                thumbUrlBean.setThumb(thump);
                callBack.requestSuccess(requestCode, thumbUrlBean);
                return false;
            }

            @Override
            public void onError(RequestResult resultJson) {
                if (resultJson == null) {
                    checkRequestErrorState(requestCode, callBack, null);
                } else {
                    checkRequestErrorState(requestCode, callBack, null);
                }
            }
        });

        return false;
    }

}
