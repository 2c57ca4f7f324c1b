/*
 * Wraps an ACache store for login data: a TokenBean under TOKENCACHE, the User under USERCACHE,
 * and plain strings for the first-start flag, update version, last phone, last grade and
 * collection JSON. Each method first calls getaCacheInit, which lazily opens the cache, and only
 * then uses aCache directly, so that call must stay first. getInint returns one shared instance
 * bound to the context it was first given; contexts passed on later calls are ignored.
 */
package brisaro.primary.school.com.util;

import android.content.Context;
import android.text.TextUtils;

import com.sskz.library.utils.ACache;

import brisaro.primary.school.com.bean.RequestResult;
import brisaro.primary.school.com.bean.TokenBean;
import brisaro.primary.school.com.bean.User;

public class UserCache {
    private Context context;
    private static UserCache userCache;
    /**
     * Last id read successfully; getUserId falls back to it when the cached user cannot be read.
     */
    int userId;

    public UserCache(Context context){
        this.context = context;
    }

    public static UserCache getInint(Context context){
        if (userCache == null){
            userCache = new UserCache(context);
        }
        return userCache;
    }

    ACache aCache;
    private  ACache getaCacheInit(){
        if (aCache == null)aCache = ACache.get(context);
        return aCache;
    }

    /**
     * Without a cached token an empty TokenBean is returned instead of null, so callers can call
     * getters on it without a null check.
     */
    private TokenBean getTokenInfo(){
        getaCacheInit();
        TokenBean tokenBean;
        tokenBean = (TokenBean) aCache.getAsObject("TOKENCACHE");
        if (tokenBean == null)tokenBean = new TokenBean();
        return tokenBean;
    }

    /**
     * An exception from the getter is swallowed, and the method then returns null.
     */
    public String getAccess_token(){
        TokenBean tokenBean = getTokenInfo();
        String tokenInfo = null;
        try {
            tokenInfo = tokenBean.getAccess_token();
        }catch (Exception e){

        }
        return  tokenInfo;
    }

    /**
     * Logged in means a non-empty access token; a missing token, a getter exception or an empty
     * string all give false.
     */
    public boolean checkLogin(){
        boolean result ;
        TokenBean tokenBean = getTokenInfo();
        String tokenInfo = null;
        try {
            tokenInfo = tokenBean.getAccess_token();
        }catch (Exception e){

        }finally {
            result = TextUtils.isEmpty(tokenInfo) != true;
        }
        return result;
    }


    public String getAccessTokenExp(){
        TokenBean tokenBean = getTokenInfo();
        String exp = null;
        try {
            exp = tokenBean.getAccess_exp();
        }catch (Exception e){

        }
        return exp;
    }

    public String getRefreshTokenExp(){
        TokenBean tokenBean = getTokenInfo();
        String exp = null;
        try {
            exp = tokenBean.getRefresh_exp();
        }catch (Exception e){

        }
        return exp;
    }
    public String getRefreshToken(){
        TokenBean tokenBean = getTokenInfo();
        String token = null;
        try {
            token = tokenBean.getRefresh_token();
        }catch (Exception e){

        }
        return token;
    }

    /**
     * Returns false and leaves the cache unchanged when the result or its user is null.
     */
    public boolean saveUserInfo(RequestResult result){
        boolean  resultBoolean = false;
        if (result != null){
            User user = result.getUser();
            if (user != null){
                getaCacheInit();
                aCache.put("USERCACHE",user);
                resultBoolean = true;
            }
        }
        return resultBoolean;
    }

    public boolean saveUserInfo(User user){
        boolean resultBoolean = false;
        if (user != null){
            getaCacheInit();
            aCache.put("USERCACHE",user);
            resultBoolean = true;
        }
        return resultBoolean;
    }

    /**
     * True until changeFirstStart stores a value under FIRSTSTART; the stored text itself is not
     * checked.
     */
    public boolean isFirstStart(){
        getaCacheInit();
        String isFrist = aCache.getAsString("FIRSTSTART");
        return TextUtils.isEmpty(isFrist);
    }

    public boolean changeFirstStart(){
        getaCacheInit();
        aCache.put("FIRSTSTART","false");
        return true;
    }

    public User getUserInfo(){
        User user = null;
        getaCacheInit();
        try {
             user = (User) aCache.getAsObject("USERCACHE");
        }catch (Exception e){
        }
        return user;
    }

    /**
     * If no user is cached, getId throws inside the try, so the last remembered id is returned, or
     * 0 if none was ever read.
     */
    public int getUserId(){
        getaCacheInit();
        try {
            User user = (User) aCache.getAsObject("USERCACHE");
            userId = user.getId();
            return user.getId();
        }catch (Exception e){
        }
        return userId;
    }

    /**
     * Returns 0 when nothing is stored or the stored text is not a number.
     */
    public int currentVersion(){
        int version = 0;
        getaCacheInit();
        try {
            String temp = aCache.getAsString("UPDATEVERSION");
            version = Integer.valueOf(temp);
        }catch (Exception e){

        }
        return version;
    }

    public void saveCurrentVersion(int version){
        getaCacheInit();
        aCache.put("UPDATEVERSION",""+version);
    }




    /**
     * 保存token信息
     * */
    public boolean saveTokenInfo(RequestResult result){
        // The access token and its expiry are always overwritten, even with null; the refresh pair
        // is replaced only when both values are non-empty, so a response with only a new access
        // token keeps the stored refresh token.
        boolean  resultBoolean = false;
        if (result != null){
            getaCacheInit();
            TokenBean tokenBean = getTokenInfo();
            tokenBean.setAccess_exp(result.getAccess_exp());
            tokenBean.setAccess_token(result.getAccess_token());
            if (!TextUtils.isEmpty(result.getRefresh_token()) && !TextUtils.isEmpty(result.getRefresh_exp())){
                tokenBean.setRefresh_token(result.getRefresh_token());
                tokenBean.setRefresh_exp(result.getRefresh_exp());
            }
            aCache.put("TOKENCACHE",tokenBean);
            resultBoolean = true;
        }
        return resultBoolean;
    }

    /**
     * 保存用户收藏
     * */
    public boolean saveCollection(String result){
        boolean  resultBoolean = false;
        if (result != null){
            getaCacheInit();
            aCache.put("COLLECTIONCACHE",result);
            resultBoolean = true;
        }
        return resultBoolean;
    }

    /**
     * 获取最后一次登录的手机号
     * */
    public String getLastPhone(){
        getaCacheInit();
        return aCache.getAsString("LASTPHONE");
    }

    public void setLastPhone(String lastPhone){
        getaCacheInit();
        aCache.put("LASTPHONE",lastPhone);
    }

    /**
     * Missing or empty gives 0; non-numeric text throws NumberFormatException because this parse
     * is not guarded.
     */
    public int getLastGrade(){
        getaCacheInit();
        String lastGrade = aCache.getAsString("LASTGRADE");
        return TextUtils.isEmpty(lastGrade) == true ? 0 : Integer.valueOf(lastGrade);
    }

    public void setLastGrade(int lastGrade){
        getaCacheInit();
        aCache.put("LASTGRADE", ""+lastGrade);
    }

    /**
     * Clears every entry, then writes back the LASTPHONE value read beforehand, which may be null,
     * so the last login phone outlives the clear.
     */
    public void clearCache(){
        getaCacheInit();
        String lastPhone = aCache.getAsString("LASTPHONE");
        aCache.clear();
        aCache.put("LASTPHONE",lastPhone);

    }

    /**
     * Returns 1 when the access expiry fails KQUtils.compareTime, 0 when it passes and the refresh
     * expiry also passes, and 2 otherwise, including when either expiry is missing. Both expiries
     * are parsed as longs, so non-numeric text throws.
     */
    public int checkRefreshToken(){
        int result;
        String accessExp = getAccessTokenExp();
        String refreshExp = getRefreshTokenExp();

        if (!TextUtils.isEmpty(accessExp) && !TextUtils.isEmpty(refreshExp)){
            long accessTime = Long.parseLong(accessExp);
            long refreshTime = Long.parseLong(refreshExp);
            if (!KQUtils.compareTime(accessTime)){
                result = 1;
            }else if (KQUtils.compareTime(refreshTime)){
                result = 0;
            }else {
                result = 2;
            }
        }else {
            result = 2;
        }
        return result;
    }


}
