package com.garvito.potionpunch2.cn.aligames.resources;

/** Resource identifiers used by the app. */
public final class R {
  // This class is not intended to be instantiated.
  private R() {}

  /** Drawable resource identifiers. */
  public static final class drawable {
    // This class is not intended to be instantiated.
    private drawable() {}

    public static final int ic_stat_ic_notification = 2131099787;
  }
}
