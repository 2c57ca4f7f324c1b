/*
 * Holds shared constants: request codes for photo picking and phone-call permission, result codes,
 * WeChat action codes and routes, resource type numbers, cache key strings, and HTTP and server
 * status codes. The groups are non-static nested classes, which Java allows because every field is
 * a static final constant, so values are read as Consts.CacheTag.USERCACHE with no instance.
 * Values repeat between groups, such as 0, 1 and 101, so a code only has meaning inside its own
 * group.
 */
package brisaro.primary.school.com.constant;

public class Consts {

    /**
     * Starts with '&', so it only fits when appended to a URL that already carries a query string.
     */
    public static final String AUTHURL_OPTIONS = "&imageView2/2/q/20";

    public static final String REQUESTPARAMSRC = "and";
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;

    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;     //从相册选取照片

    public static final int SELECT_PIC_BY_CREAMRE_PHOTO = 3;  //拍照

    /**
     * Success and failure share 0 and 1 with RETURN_OPENID_ACCESSTOKEN and RETURN_NICKNAME_UID, so
     * one switch cannot use both pairs as case labels.
     */
    public static final int REQUEST_SUCCESS_CODE = 0;
    public static final int REQUEST_FIALD_CODE=1;
    public static final int RETURN_OPENID_ACCESSTOKEN=0;
    public static final int RETURN_NICKNAME_UID=1;
    public class WXActionCode{
        public static final int WX_TOKEN_FAILED=120;
        public static final int POLYV_SIGN_FAILED=130;
        public static final int WX_TOKEN_NO_OPEN_ID=121;
        public static final int WX_NO_CODE=122;
        public static final int WX_INFO_FAILED=125;
        public static final int WX_ALREADY_BINDED=126;
        public static final int SCANCOURSE=102;
        public static final int SCANCODE=101;
        public static final int SCANLESSONS=103;
        public static final int SENDMESAGE_FIALD=111;
        public static final String WX_APP_ID="YOUR_WECHAT_APP_ID";
        public static final String REOUTCOURSE="route/courses";
        public static final String REOUTLESSONS="route/lessons";
        public static final String API_VERSION="1";
    }
    public class ChapterType{
        /**
         * ResourceDetailDataBase builds its row id by writing the res type in front of the meta
         * id, so type 7 with meta id 12 gives "712". One-digit types keep these ids apart, but a
         * type 11 would collide: type 11 with meta 1 and type 1 with meta 11 both give "111".
         */
        public static final int RES_TYPE_HEAT_MAP=1;
        public static final int RES_TYPE_TIME_LAPSE=2;
        public static final int RES_TYPE_PARTIAL=3;
        public static final int RES_TYPE_VIRTUAL_REALITY=4;  //   VR全景
        public static final int RES_TYPE_ROTATION360=5;
        public static final int RES_TYPE_INNER_STRUCT=6;
        public static final int RES_TYPE_POLYV_VIDEO=7;
        public static final int RES_TYPE_ZOOM_IN=8;      //   局部放大
        public static final int RES_TYPE_MULTI_ANGLE=9;      //   360多角度图
    }
    public class CacheTag{
        /**
         * Each value equals its field name, so the keys are distinct within this group.
         */
        public static final String USERCACHE="USERCACHE";
        public static final String TOKENCACHE="TOKENCACHE";
        public static final String LASTPHONE="LASTPHONE";
        public static final String COURSECACHE="COURSECACHE";
        public static final String COLLECTIONCACHE="COLLECTIONCACHE";
        public static final String LESSONSCACHE="LESSONSCACHE";
        public static final String FIRSTSTART="FIRSTSTART";
        public static final String WECHARTLOGIN="WECHARTLOGIN";
        public static final String WECHARTPAY="WECHARTPAY";
        public static final String WECHATACTIONBRODCAST="WECHATACTIONBRODCAST";
        public static final String LASTGRADE="LASTGRADE";
        public static final String COURSEVER="COURSEVER";
        public static final String UPDATEVERSION="UPDATEVERSION";
    }
    public class RequestHttPCode{
        /**
         * Mixes HTTP statuses (200, 401, 403, 404) with server error numbers from 22 to 1234; 101
         * here equals WXActionCode.SCANCODE.
         */
        public static final int HTTPOK=200;
        public static final int REQUESTTIMEOUT=5000;
        public static final int ERRORREQUEST=401;
        public static final int NOPROMESS=403;
        public static final int NOTFOUND=404;
        public static final int SMSERROR=22;
        public static final int SMSERROR_MORE=33;
        public static final int USER_NOT_FOUND=100;
        public static final int SMS_PHONE_REQUIRED=101;
        public static final int SMS_PHONE_INVALID=102;
        public static final int SMS_CODE_REQUIRED=103;
        public static final int SMS_CODE_INVALID=104;
        public static final int PHONE_ALREADY_TAKEN=105;
        public static final int NICK_NAME_REQUIRED=106;
        public static final int ACCOUNT_FIELD_REQUIRED=107;
        public static final int LOGIN_AUTH_FAILED=108;
        public static final int MULTIPOINT_LOGIN_PROHIBITED=109;
        public static final int UPLOAD_URL_NOT_AVAILABLE=110;
        public static final int NO_TOKEN=150;
        public static final int TOKEN_INVALID=151;
        public static final int TOKEN_EXPIRED=152;
        public static final int TOKEN_TYPE_NOT_MATCH=153;
        public static final int TOKEN_FORBIDDEN=155;
        public static final int IAP_INVALID_RECEIPT=160;
        public static final int BANNED=115;
        public static final int MUTED=116;
        public static final int BINGPHONE=1234;
    }



}
