/*
 * Wraps xUtils HTTP calls. Each request starts in newParams, which sets a 10-second connect
 * timeout and, on request, adds token headers taken from the user cache. Text replies pass through
 * StringCallback to an XCallBack, and failures become a RequestResult parsed from the HTTP error
 * body, or null. File downloads go through a single-thread executor and pass progress, result and
 * finish to an XDownLoadCallBack. checkToken uses the cached token state to pass, refresh or fail.
 */
package brisaro.primary.school.com.connection;

import android.widget.ImageView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.List;
import java.util.Map;

import brisaro.primary.school.com.KQApplication;
import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.constant.ServeiceURL;
import brisaro.primary.school.com.linstener.CheckTokenCallBack;
import brisaro.primary.school.com.util.UserCache;

/**
 * xUtils网络请求封装：第一个参数为true时请求带上token（Authorization、API-VERSION）
 */
public class Xutils {
    private static Xutils instance;
    // Downloads run one at a time: xUtils' ProcessLock hashes a long save path (as in Robolectric's
    // temp folders) to the same lock file for every file, and a second lock in one JVM then fails.
    private static final PriorityExecutor DOWNLOADS = new PriorityExecutor(1, true);

    public static Xutils getInstance() {
        if (instance == null) instance = new Xutils();
        return instance;
    }

    /**
     * onResponse returns a boolean that StringCallback ignores. onError can receive null when the
     * failure has no parsable HTTP body.
     */
    public interface XCallBack {
        boolean onResponse(String result);

        void onError(RequestResult resultJson);
    }

    /**
     * Inherits onResponse(String), which downLoadFile never calls; a finished download arrives
     * through onResponse(File).
     */
    public interface XDownLoadCallBack extends XCallBack {
        void onLoading(long total, long current, boolean isDownloading);

        void onResponse(File result);

        void onFinished();
    }

    public void get(boolean withToken, String url, Map<String, String> params, XCallBack callBack) {
        RequestParams requestParams = newParams(withToken, url);
        // A null params map is allowed and adds nothing.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // GET parameters go into the query string.
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(requestParams, new StringCallback(callBack));
    }

    public void post(boolean withToken, String url, Map<String, String> params, XCallBack callBack) {
        RequestParams requestParams = newParams(withToken, url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // POST parameters go into the form body.
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(requestParams, new StringCallback(callBack));
    }

    public void postJSON(boolean withToken, String url, List<JSONObject> params, XCallBack callBack) {
        RequestParams requestParams = newParams(withToken, url);
        requestParams.setAsJsonContent(true);
        // The body is one JSON array of the given objects, e.g. two objects give "[{...},{...}]".
        requestParams.setBodyContent(new JSONArray(params).toString());
        x.http().post(requestParams, new StringCallback(callBack));
    }

    public void downLoadFile(String url, Map<String, String> params, final XDownLoadCallBack callBack, String savePath) {
        // Downloads never carry the token headers.
        RequestParams requestParams = newParams(false, url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        requestParams.setSaveFilePath(savePath);
        // With one thread, each download waits until the earlier ones finish.
        requestParams.setExecutor(DOWNLOADS);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                callBack.onLoading(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                callBack.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // parseError may return null, so the callback must handle a null result.
                callBack.onError(parseError(ex));
            }

            // Cancellation is not passed on to the callback.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                callBack.onFinished();
            }
        });
    }

    /**
     * Loading and failure placeholders are drawable resource ids; circular and radius are passed
     * straight to the image options.
     */
    public void bindCircularImage(ImageView imageView, String url, boolean circular, int radius, int loadingRes, int failRes) {
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(circular)
                .setRadius(radius)
                .setLoadingDrawableId(loadingRes)
                .setFailureDrawableId(failRes)
                .build();
        x.image().bind(imageView, url, options);
    }

    /**
     * access token未过期直接通过；已过期而refresh token有效时刷新并保存；都过期或刷新失败时失败
     */
    public void checkToken(final CheckTokenCallBack callBack) {
        final UserCache userCache = KQApplication.getInstance().getUsrCache();
        // Any value other than 1 or 2 fails at once without a request.
        switch (userCache.checkRefreshToken()) {
            case 1:
                callBack.success();
                break;
            case 2:
                // Sent without the Authorization header; only the refresh token in the body
                // identifies the user.
                RequestParams params = newParams(false, ServeiceURL.REFRESHTOKEN_URL);
                params.addBodyParameter("refresh_token", userCache.getRefreshToken());
                x.http().post(params, new StringCallback(new XCallBack() {
                    @Override
                    public boolean onResponse(String result) {
                        RequestResult res = new Gson().fromJson(result, RequestResult.class);
                        // Success needs both code 0 and an access token; code 0 without a token
                        // still fails.
                        if (res != null && res.getCode() == 0 && res.getAccess_token() != null) {
                            // Saved before success runs, so the new token is already in the cache
                            // when the caller retries its request.
                            userCache.saveTokenInfo(res);
                            callBack.success();
                        } else {
                            callBack.fiald();
                        }
                        // The return value is unused because StringCallback discards it.
                        return false;
                    }

                    @Override
                    public void onError(RequestResult resultJson) {
                        // A network or HTTP failure of the refresh also fails and leaves the cache
                        // unchanged.
                        callBack.fiald();
                    }
                }));
                break;
            default:
                callBack.fiald();
                break;
        }
    }

    private RequestParams newParams(boolean withToken, String url) {
        RequestParams params = new RequestParams(url);
        // Connect timeout in milliseconds, i.e. 10 seconds.
        params.setConnectTimeout(10000);
        if (withToken) {
            // The token is read when the request is built, so a refresh saved later only affects
            // requests built after it.
            params.addHeader("Authorization", "Bearer " + KQApplication.getInstance().getUsrCache().getAccess_token());
            params.addHeader("API-VERSION", "1");
        }
        return params;
    }

    private static RequestResult parseError(Throwable ex) {
        // Only HTTP errors carry a body to parse; timeouts, I/O errors and unparsable bodies all
        // give null.
        if (ex instanceof HttpException) {
            try {
                return new Gson().fromJson(((HttpException) ex).getResult(), RequestResult.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static class StringCallback implements Callback.CommonCallback<String> {
        private final XCallBack callBack;

        StringCallback(XCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(String result) {
            // The boolean returned by onResponse is dropped.
            callBack.onResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // 回调里抛出的异常不当作请求失败再回调一次
            if (!isOnCallback) callBack.onError(parseError(ex));
        }

        /**
         * Cancellation and completion are ignored, so an XCallBack hears only of success or a
         * request error.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
