/*
 * Posts download and user-info events on the default greenrobot EventBus. Each public download
 * method tags a new EventMessage with a fixed numeric tag and stores its payload in a Bundle under
 * DOWNLOADVID, so subscribers tell events apart by tag and read the payload with that key.
 * newInstance() lazily creates one shared instance without synchronisation.
 */
package brisaro.primary.school.com.util;

import android.os.Bundle;

import brisaro.primary.school.com.bean.EventMessage;
import brisaro.primary.school.com.bean.ResourseBean;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    /**
     * Bundle key for every download payload, whether a serialized ResourseBean or an int lesson
     * id.
     */
    public final static String DOWNLOADVID = "DOWNLOADVID";
    public final static String RELOADUSERINFO = "RELOADUSERINFO";
    private static EventBusUtils mEventBusUtils;
    public  static EventBusUtils newInstance(){
        if (mEventBusUtils == null)mEventBusUtils = new EventBusUtils();
        return mEventBusUtils;
    }
    public void downloadFiald(ResourseBean resourseBean){
        EventMessage eventMessage = new EventMessage();
        eventMessage.setTag(12);
        postMessage(eventMessage,resourseBean);
    }
    public void startDownload(ResourseBean resourseBean){
        EventMessage eventMessage = new EventMessage();
        eventMessage.setTag(18);
        postMessage(eventMessage,resourseBean);
    }
    public void addDownload(ResourseBean resourseBean){
        EventMessage eventMessage = new EventMessage();
        eventMessage.setTag(14);
        postMessage(eventMessage,resourseBean);
    }
    public void stopDownload(ResourseBean resourseBean){
        EventMessage eventMessage = new EventMessage();
        eventMessage.setTag(15);
        postMessage(eventMessage,resourseBean);
    }
    /**
     * Unlike the other download events, this carries only the lesson id as an int, so subscribers
     * must read it with getInt rather than getSerializable.
     */
    public void downloadSuccess(int lessionId){
        EventMessage eventMessage = new EventMessage();
        eventMessage.setTag(11);
        postMessage(eventMessage,lessionId);
    }

    private void postMessage(EventMessage eventMessage,int lessionId){
        Bundle bundle = new Bundle();
        bundle.putInt(DOWNLOADVID,lessionId);
        eventMessage.setBundle(bundle);
        EventBus.getDefault().post(eventMessage);
    }
    private void postMessage(EventMessage eventMessage,ResourseBean resourseBean){
        Bundle bundle = new Bundle();
        bundle.putSerializable(DOWNLOADVID,resourseBean);
        eventMessage.setBundle(bundle);
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * Posts the caller's message with its tag as given, after setting a new Bundle on it that
     * holds the id under RELOADUSERINFO.
     */
    public void refreshUserInfo(EventMessage eventMessage,int id){
        Bundle bundle = new Bundle();
        bundle.putInt(RELOADUSERINFO,id);
        eventMessage.setBundle(bundle);
        EventBus.getDefault().post(eventMessage);
    }

}
