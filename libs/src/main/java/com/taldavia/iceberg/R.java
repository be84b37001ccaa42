package com.taldavia.iceberg;

public final class R {

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130772257, 2130772258, 2130772259};
        public static final int[] SignInButton = new int[]{2130772319, 2130772320, 2130772321};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131296293;
        public static final int common_google_play_services_enable_text = 2131296294;
        public static final int common_google_play_services_enable_title = 2131296295;
        public static final int common_google_play_services_install_button = 2131296296;
        public static final int common_google_play_services_install_text = 2131296297;
        public static final int common_google_play_services_install_title = 2131296298;
        public static final int common_google_play_services_notification_ticker = 2131296299;
        public static final int common_google_play_services_unknown_issue = 2131296300;
        public static final int common_google_play_services_unsupported_text = 2131296301;
        public static final int common_google_play_services_update_button = 2131296302;
        public static final int common_google_play_services_update_text = 2131296303;
        public static final int common_google_play_services_update_title = 2131296304;
        public static final int common_google_play_services_updating_text = 2131296305;
        public static final int common_google_play_services_wear_update_text = 2131296306;
        public static final int common_open_on_phone = 2131296307;
        public static final int common_signin_button_text = 2131296308;
        public static final int common_signin_button_text_long = 2131296309;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558406;
    }

    public static final class id {
        public static final int adjust_height = 2131755090;
        public static final int adjust_width = 2131755091;
        public static final int auto = 2131755070;
        public static final int dark = 2131755101;
        public static final int icon_only = 2131755098;
        public static final int light = 2131755102;
        public static final int none = 2131755053;
        public static final int standard = 2131755099;
        public static final int wide = 2131755100;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837621;
        public static final int common_google_signin_btn_icon_dark = 2130837622;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837623;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837624;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837625;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837626;
        public static final int common_google_signin_btn_icon_light = 2130837627;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837628;
        public static final int common_google_signin_btn_icon_light_focused = 2130837629;
        public static final int common_google_signin_btn_icon_light_normal = 2130837630;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837631;
        public static final int common_google_signin_btn_text_dark = 2130837632;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837633;
        public static final int common_google_signin_btn_text_dark_focused = 2130837634;
        public static final int common_google_signin_btn_text_dark_normal = 2130837635;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837636;
        public static final int common_google_signin_btn_text_light = 2130837637;
        public static final int common_google_signin_btn_text_light_disabled = 2130837638;
        public static final int common_google_signin_btn_text_light_focused = 2130837639;
        public static final int common_google_signin_btn_text_light_normal = 2130837640;
        public static final int common_google_signin_btn_text_light_pressed = 2130837641;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624401;
        public static final int common_google_signin_btn_text_dark_default = 2131623986;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623987;
        public static final int common_google_signin_btn_text_dark_focused = 2131623988;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623989;
        public static final int common_google_signin_btn_text_light = 2131624402;
        public static final int common_google_signin_btn_text_light_default = 2131623990;
        public static final int common_google_signin_btn_text_light_disabled = 2131623991;
        public static final int common_google_signin_btn_text_light_focused = 2131623992;
        public static final int common_google_signin_btn_text_light_pressed = 2131623993;
    }

    public static final class attr {
        public static final int buttonSize = 2130772319;
        public static final int circleCrop = 2130772259;
        public static final int colorScheme = 2130772320;
        public static final int imageAspectRatio = 2130772258;
        public static final int imageAspectRatioAdjust = 2130772257;
        public static final int scopeUris = 2130772321;
    }
}
