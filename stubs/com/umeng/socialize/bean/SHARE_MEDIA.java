// Stand-in for the Umeng share SDK's SHARE_MEDIA (not served): only the platform the project uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SMS
}
