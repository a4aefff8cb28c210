package com.avos.avoscloud;

public final class R {
  public static final class raw {
    public static int avoscloud_us_ssl = 0x7f020000;
  }
}
