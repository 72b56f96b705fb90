package com.telbenex.wallpaper.data;

public final class R {

    public static final class xml {
        public static final int act_type = 0x7f070000;
    }

    public static final class string {
        public static final int app_name = 0x7f0800c9;
        public static final int application_name = 0x7f0800df;
    }

}
