package com.landaRen.GenshinImpact;

public final class R {
    private R() {}

    public static final class drawable {
        public static int app_icon = 2131165263;

        private drawable() {}
    }

    public static final class string {
        public static int abtest_oversea_config_json = 2131689499;
        public static int app_name = 2131689503;
        public static int com_crashlytics_android_build_id = 2131689507;
        public static int combo_hoyolink_back_button_bg_color = 2131689531;
        public static int combo_hoyolink_back_button_text_color = 2131689532;
        public static int combo_notice_joy_pad_enable = 2131689533;
        public static int combo_porte_os_config_json = 2131689534;
        public static int default_web_client_id = 2131689554;
        public static int firebase_database_url = 2131689559;
        public static int firebase_device_blacklist = 2131689560;
        public static int firebase_device_blacklist_enable = 2131689561;
        public static int firebase_device_blacklist_version = 2131689562;
        public static int game_view_content_description = 2131689564;
        public static int gcm_defaultSenderId = 2131689565;
        public static int google_api_key = 2131689566;
        public static int google_app_id = 2131689567;
        public static int google_crash_reporting_api_key = 2131689568;
        public static int google_storage_bucket = 2131689570;
        public static int project_id = 2131689593;
        public static int symbol_upload_plugin_appId = 2131689597;
        public static int symbol_upload_plugin_appSecret = 2131689598;
        public static int symbol_upload_plugin_area = 2131689599;
        public static int symbol_upload_plugin_buildId = 2131689600;
        public static int symbol_upload_plugin_env = 2131689601;
        public static int symbol_upload_plugin_symbol_id = 2131689602;

        private string() {}
    }

    public static final class style {
        public static int BaseUnityTheme = 2131755170;
        public static int UnityThemeSelector = 2131755317;
        public static int UnityThemeSelector_Translucent = 2131755318;

        private style() {}
    }
}
