package com.garletix.anping;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int thumb=0x7f020001;
    }
    public static final class id {
        public static final int seekBar=0x7f040001;
        public static final int switchMy=0x7f040000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int My_Theme_Dialog=0x7f060000;
    }
}
