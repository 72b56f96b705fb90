package com.telbenex.wallpaper.commonutils;

public final class R {
    public static final class xml {
        public static final int act_type = 2131165184;
    }

    public static final class string {
        public static final int app_name = 2131230921;
        public static final int application_name = 2131230943;
    }
}
