package com.zoho.notification;

public final class R {

  /*
   * String resources.
   */
  public static final class string{
    public static final int menu_settings = 2131492930;
    public static final int hello_world = 2131493009;
    public static final int app_name = 2131492884;
  }

}
