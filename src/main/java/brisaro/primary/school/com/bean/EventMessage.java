/*
 * Event bus message: an int tag that picks the event and a Bundle of data, which may be null.
 */
package brisaro.primary.school.com.bean;

import android.os.Bundle;

/**
 * EventBus消息
 */
public class EventMessage {
    private int tag;
    private Bundle bundle;

    public int getTag() { return tag; }
    public void setTag(int tag) { this.tag = tag; }
    public Bundle getBundle() { return bundle; }
    public void setBundle(Bundle bundle) { this.bundle = bundle; }
}
