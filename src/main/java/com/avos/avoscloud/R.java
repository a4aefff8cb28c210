package com.avos.avoscloud;

/**
 * 部分资源获取
 */
public final class R {
    public static final class raw {
        public static int avoscloud_us_ssl = 0x7f040000;

    }
}
