// Stand-in for the sskz library's TimePopupWindow (not served): the project only declares a field
// of this type (SelecterUtil.pwTime) and never creates or calls it, so no members are needed.
package com.sskz.library.pickerview;

import android.widget.PopupWindow;

public class TimePopupWindow extends PopupWindow {
}
