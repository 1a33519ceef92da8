package com.solveren.android.googleplus;

public final class R {

    public static final class attr {
        public static final int circleCrop = 2130772054;
        public static final int imageAspectRatio = 2130772053;
        public static final int imageAspectRatioAdjust = 2130772052;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131689521;
        public static final int common_signin_btn_dark_text_default = 2131689522;
        public static final int common_signin_btn_dark_text_disabled = 2131689523;
        public static final int common_signin_btn_dark_text_focused = 2131689524;
        public static final int common_signin_btn_dark_text_pressed = 2131689525;
        public static final int common_signin_btn_default_background = 2131689526;
        public static final int common_signin_btn_light_text_default = 2131689527;
        public static final int common_signin_btn_light_text_disabled = 2131689528;
        public static final int common_signin_btn_light_text_focused = 2131689529;
        public static final int common_signin_btn_light_text_pressed = 2131689530;
        public static final int common_signin_btn_text_dark = 2131689650;
        public static final int common_signin_btn_text_light = 2131689651;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837817;
        public static final int common_ic_googleplayservices = 2130837818;
        public static final int common_signin_btn_icon_dark = 2130837819;
        public static final int common_signin_btn_icon_disabled_dark = 2130837820;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837821;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837822;
        public static final int common_signin_btn_icon_disabled_light = 2130837823;
        public static final int common_signin_btn_icon_focus_dark = 2130837824;
        public static final int common_signin_btn_icon_focus_light = 2130837825;
        public static final int common_signin_btn_icon_light = 2130837826;
        public static final int common_signin_btn_icon_normal_dark = 2130837827;
        public static final int common_signin_btn_icon_normal_light = 2130837828;
        public static final int common_signin_btn_icon_pressed_dark = 2130837829;
        public static final int common_signin_btn_icon_pressed_light = 2130837830;
        public static final int common_signin_btn_text_dark = 2130837831;
        public static final int common_signin_btn_text_disabled_dark = 2130837832;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837833;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837834;
        public static final int common_signin_btn_text_disabled_light = 2130837835;
        public static final int common_signin_btn_text_focus_dark = 2130837836;
        public static final int common_signin_btn_text_focus_light = 2130837837;
        public static final int common_signin_btn_text_light = 2130837838;
        public static final int common_signin_btn_text_normal_dark = 2130837839;
        public static final int common_signin_btn_text_normal_light = 2130837840;
        public static final int common_signin_btn_text_pressed_dark = 2130837841;
        public static final int common_signin_btn_text_pressed_light = 2130837842;
        public static final int ic_plusone_medium_off_client = 2130837955;
        public static final int ic_plusone_small_off_client = 2130837956;
        public static final int ic_plusone_standard_off_client = 2130837957;
        public static final int ic_plusone_tall_off_client = 2130837958;
    }

    public static final class id {
        public static final int adjust_height = 2131427409;
        public static final int adjust_width = 2131427410;
        public static final int none = 2131427378;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558411;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131099649;
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 2131165198;
        public static final int common_android_wear_update_text = 2131165199;
        public static final int common_android_wear_update_title = 2131165200;
        public static final int common_google_play_services_enable_button = 2131165201;
        public static final int common_google_play_services_enable_text = 2131165202;
        public static final int common_google_play_services_enable_title = 2131165203;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165204;
        public static final int common_google_play_services_install_button = 2131165205;
        public static final int common_google_play_services_install_text_phone = 2131165206;
        public static final int common_google_play_services_install_text_tablet = 2131165207;
        public static final int common_google_play_services_install_title = 2131165208;
        public static final int common_google_play_services_invalid_account_text = 2131165209;
        public static final int common_google_play_services_invalid_account_title = 2131165210;
        public static final int common_google_play_services_needs_enabling_title = 2131165211;
        public static final int common_google_play_services_network_error_text = 2131165212;
        public static final int common_google_play_services_network_error_title = 2131165213;
        public static final int common_google_play_services_notification_needs_installation_title = 2131165214;
        public static final int common_google_play_services_notification_needs_update_title = 2131165215;
        public static final int common_google_play_services_notification_ticker = 2131165216;
        public static final int common_google_play_services_unknown_issue = 2131165217;
        public static final int common_google_play_services_unsupported_text = 2131165218;
        public static final int common_google_play_services_unsupported_title = 2131165219;
        public static final int common_google_play_services_update_button = 2131165220;
        public static final int common_google_play_services_update_text = 2131165221;
        public static final int common_google_play_services_update_title = 2131165222;
        public static final int common_open_on_phone = 2131165223;
        public static final int common_signin_button_text = 2131165224;
        public static final int common_signin_button_text_long = 2131165225;
        public static final int progress_message = 2131165226;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772052, 2130772053, 2130772054};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
