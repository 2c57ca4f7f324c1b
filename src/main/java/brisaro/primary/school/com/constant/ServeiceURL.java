/*
 * Builds the server endpoint URLs by appending paths to one host. The host comes from the system
 * property school.server, with a default, and is read once when the class initialises, so the
 * property must be set before the class is first used; later changes leave every URL as it was.
 */
package brisaro.primary.school.com.constant;

public class ServeiceURL {

    // 公司服务器
    public static final String PRODUCTION_SERVER_HOST=System.getProperty("school.server", "https://api.learning-app.example/");


    public static final String LOGIN_URL=PRODUCTION_SERVER_HOST+"users/login";

    public static final String REQUEST_URL=PRODUCTION_SERVER_HOST+"post/sms/request";

    public static final String VALIDATE_URL=PRODUCTION_SERVER_HOST+"post/sms/validate";

    /**
     * Ends with '/' so a further segment can follow.
     */
    public static final String GET_USERINFO_URL=PRODUCTION_SERVER_HOST+"get/users/";

    public static final String UPDATE_USERINFO_URL=PRODUCTION_SERVER_HOST+"update/users/";

    public static final String FEEDBACKS_URL=PRODUCTION_SERVER_HOST+"users/";

    /**
     * Same string as FEEDBACKS_URL.
     */
    public static final String CHANGE_UTYPE_URL=PRODUCTION_SERVER_HOST+"users/";

    public static final String GET_QINIU_URL=PRODUCTION_SERVER_HOST+"qiniu/url";

    public static final String APK_VERSION_LATEST_URL=PRODUCTION_SERVER_HOST+"apk_version_latest";

    public static final String REQUEST_AVATAR_UPLOAD_URL=PRODUCTION_SERVER_HOST+"users";

    public static final String REFRESHTOKEN_URL=PRODUCTION_SERVER_HOST+"users/refresh";



    public static final String GETRE_TEACHERPLANS=PRODUCTION_SERVER_HOST+"/lessons/";

    /**
     * Ends in the query key, so the lesson id is appended directly: id 42 gives
     * ...get/resources?lesson_id=42.
     */
    public static final String GETRESOURSEBYLESSONID=PRODUCTION_SERVER_HOST+"get/resources?lesson_id=";

    public static final String GETRE_HEATMAPS_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"heat_maps/";

    public static final String GETRE_TIME_LAPSES_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"time_lapses/";

    public static final String GETRE_SOURCE_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"partials/";

    public static final String GETRE_VIRTUAL_REALITIES_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"virtual_realities/";

    public static final String GETRE_INNER_STRUCTS_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"inner_structs/";

    public static final String GETRE_ROTATION360S_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"rotation360s/";

    public static final String GETRE_POLYVVIDEO_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"polyv_videos/";

    public static final String GETRE_ZOOMINS_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"zoom_ins/";

    public static final String GETRE_MULTI_ANGLES_DETAILBYMETAID=PRODUCTION_SERVER_HOST+"multi_angles/";

    public static final String GETBOOKDATA=PRODUCTION_SERVER_HOST+"get/books/";

}
