package com.google.vr.widgets.common;

public final class R {
  public static final class drawable {
    public static final int quantum_ic_cardboard_white_24 = 2130837786;
    public static final int quantum_ic_close_white_24 = 2130837787;
    public static final int quantum_ic_fullscreen_white_24 = 2130837788;
    public static final int quantum_ic_info_white_24 = 2130837789;
  }
  public static final class dimen {
    public static final int button_padding = 2131230937;
  }
  public static final class id {
    public static final int control_layout = 2131427776;
    public static final int fullscreen_back_button = 2131427774;
    public static final int fullscreen_button = 2131427778;
    public static final int info_button = 2131427775;
    public static final int vr_mode_button = 2131427777;
    public static final int vrwidget_inner_view = 2131427344;
  }
  public static final class layout {
    public static final int ui_view_embed = 2130968719;
  }
  public static final class style {
    public static final int ControlButton = 2131296479;
  }
}
