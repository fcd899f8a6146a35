package com.jalsafen.util;

public final class R {

    private R() {

    }

    public static final class attr {
        private attr() {

        }

        public static final int buttonSize = 2130968710;

        public static final int circleCrop = 2130968754;

        public static final int colorScheme = 2130968777;

        public static final int imageAspectRatio = 2130968938;

        public static final int imageAspectRatioAdjust = 2130968939;

        public static final int scopeUris = 2130969089;
    }

    public static final class color {
        private color() {

        }

        public static final int common_google_signin_btn_text_dark = 2131099743;

        public static final int common_google_signin_btn_text_dark_default = 2131099744;

        public static final int common_google_signin_btn_text_dark_disabled = 2131099745;

        public static final int common_google_signin_btn_text_dark_focused = 2131099746;

        public static final int common_google_signin_btn_text_dark_pressed = 2131099747;

        public static final int common_google_signin_btn_text_light = 2131099748;

        public static final int common_google_signin_btn_text_light_default = 2131099749;

        public static final int common_google_signin_btn_text_light_disabled = 2131099750;

        public static final int common_google_signin_btn_text_light_focused = 2131099751;

        public static final int common_google_signin_btn_text_light_pressed = 2131099752;

        public static final int common_google_signin_btn_tint = 2131099753;
    }

    public static final class drawable {
        private drawable() {

        }

        public static final int common_full_open_on_phone = 2131230855;

        public static final int common_google_signin_btn_icon_dark = 2131230856;

        public static final int common_google_signin_btn_icon_dark_focused = 2131230857;

        public static final int common_google_signin_btn_icon_dark_normal = 2131230858;

        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230859;

        public static final int common_google_signin_btn_icon_disabled = 2131230860;

        public static final int common_google_signin_btn_icon_light = 2131230861;

        public static final int common_google_signin_btn_icon_light_focused = 2131230862;

        public static final int common_google_signin_btn_icon_light_normal = 2131230863;

        public static final int common_google_signin_btn_icon_light_normal_background = 2131230864;

        public static final int common_google_signin_btn_text_dark = 2131230865;

        public static final int common_google_signin_btn_text_dark_focused = 2131230866;

        public static final int common_google_signin_btn_text_dark_normal = 2131230867;

        public static final int common_google_signin_btn_text_dark_normal_background = 2131230868;

        public static final int common_google_signin_btn_text_disabled = 2131230869;

        public static final int common_google_signin_btn_text_light = 2131230870;

        public static final int common_google_signin_btn_text_light_focused = 2131230871;

        public static final int common_google_signin_btn_text_light_normal = 2131230872;

        public static final int common_google_signin_btn_text_light_normal_background = 2131230873;

        public static final int googleg_disabled_color_18 = 2131230903;

        public static final int googleg_standard_color_18 = 2131230904;
    }

    public static final class id {

        private id() {

        }

        public static final int adjust_height = 2131296322;

        public static final int adjust_width = 2131296323;

        public static final int auto = 2131296333;

        public static final int dark = 2131296476;

        public static final int icon_only = 2131296684;

        public static final int light = 2131296726;

        public static final int none = 2131296850;

        public static final int standard = 2131297061;

        public static final int wide = 2131297183;
    }

    public static final class integer {
        private integer() {

        }

        public static final int google_play_services_version = 2131361802;
    }

    public static final class string {
        private string() {

        }

        public static final int app_name = 2131820607;

        public static final int common_google_play_services_enable_button = 2131820740;

        public static final int common_google_play_services_enable_text = 2131820741;

        public static final int common_google_play_services_enable_title = 2131820742;

        public static final int common_google_play_services_install_button = 2131820743;

        public static final int common_google_play_services_install_text = 2131820744;

        public static final int common_google_play_services_install_title = 2131820745;

        public static final int common_google_play_services_notification_ticker = 2131820747;

        public static final int common_google_play_services_unknown_issue = 2131820748;

        public static final int common_google_play_services_unsupported_text = 2131820749;

        public static final int common_google_play_services_update_button = 2131820750;

        public static final int common_google_play_services_update_text = 2131820751;

        public static final int common_google_play_services_update_title = 2131820752;

        public static final int common_google_play_services_updating_text = 2131820753;

        public static final int common_google_play_services_wear_update_text = 2131820754;

        public static final int common_open_on_phone = 2131820755;

        public static final int common_signin_button_text = 2131820756;

        public static final int common_signin_button_text_long = 2131820757;
    }

    public static final class styleable {

        public static final int[] LoadingImageView = {2130968754, 2130968938, 2130968939};

        public static final int LoadingImageView_circleCrop = 0;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int[] SignInButton = {2130968710, 2130968777, 2130969089};

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;

        private styleable() {

        }
    }
}
