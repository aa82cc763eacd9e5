package com.libs.libprg;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020074;
    }
    public static final class id {
        public static final int action_settings=0x7f0c006d;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class string {
        public static final int CPST=0x7f070002;
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int fer = 0x7f070009;
        public static final int m_c = 0x7f070008;
        public static final int m_d = 0x7f070005;
        public static final int m_g = 0x7f070006;
        public static final int m_h = 0x7f070004;
        public static final int m_m = 0x7f07000a;
        public static final int m_p = 0x7f070007;
        public static final int ord = 0x7f070003;
        public static final int ser = 0x7f07000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
