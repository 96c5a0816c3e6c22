package jp.jalnevex.websmile;

public final class R {
    private R() {
    }
    public static final class color {
        public static int colorAccent = 2131034157;
        public static int colorBlack = 2131034158;
        public static int colorDarkGray = 2131034159;
        public static int colorGray = 2131034160;
        public static int colorHtmlLink = 2131034161;
        public static int colorLightGray = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int colorWhite = 2131034165;
        public static int ic_launcher_background = 2131034225;
        private color() {
        }
    }
    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099794;
        private dimen() {
        }
    }
    public static final class drawable {
        public static int button_style = 2131165314;
        public static int color_stateful = 2131165315;
        public static int ic_launcher_background = 2131165347;
        public static int ic_launcher_foreground = 2131165348;
        public static int inputtext_style = 2131165357;
        public static int textview_style = 2131165431;
        private drawable() {
        }
    }
    public static final class id {
        public static int btnAgree = 2131230821;
        public static int button = 2131230822;
        public static int constraintLayout = 2131230849;
        public static int email = 2131230900;
        public static int imageView = 2131230948;
        public static int layout_login = 2131230961;
        public static int layout_login_form = 2131230962;
        public static int login = 2131230973;
        public static int login_button = 2131230974;
        public static int message_area = 2131231003;
        public static int password = 2131231067;
        public static int progresView = 2131231080;
        public static int progressBar = 2131231081;
        public static int scrollView = 2131231104;
        public static int textView = 2131231196;
        public static int textView01 = 2131231197;
        public static int textView02 = 2131231198;
        public static int textView03 = 2131231199;
        public static int textView2 = 2131231200;
        public static int textView3 = 2131231201;
        public static int ticket = 2131231211;
        public static int titleDivider = 2131231214;
        public static int titleImage = 2131231216;
        public static int title_area = 2131231217;
        public static int webView = 2131231245;
        private id() {
        }
    }
    public static final class layout {
        public static int activity_login = 2131427356;
        public static int activity_non = 2131427357;
        public static int activity_privacy = 2131427358;
        public static int dialog_ = 2131427375;
        public static int splash = 2131427454;
        private layout() {
        }
    }
    public static final class mipmap {
        public static int bk_button_off = 2131558400;
        public static int bk_button_on = 2131558401;
        public static int ic_launcher = 2131558402;
        public static int ic_launcher_foreground = 2131558403;
        public static int ic_launcher_round = 2131558404;
        public static int push = 2131558405;
        public static int splash = 2131558406;
        public static int title = 2131558407;
        private mipmap() {
        }
    }
    public static final class string {
        public static int app_name = 2131755036;
        public static int button_label = 2131755044;
        public static int button_label_agree = 2131755045;
        public static int default_notification_channel_id = 2131755069;
        public static int default_notification_channel_name = 2131755070;
        public static int default_web_client_id = 2131755071;
        public static int firebase_database_url = 2131755079;
        public static int gcm_defaultSenderId = 2131755080;
        public static int google_api_key = 2131755081;
        public static int google_app_id = 2131755082;
        public static int google_crash_reporting_api_key = 2131755083;
        public static int google_storage_bucket = 2131755084;
        public static int login_network_error_message = 2131755088;
        public static int login_page_string01 = 2131755089;
        public static int login_page_string02 = 2131755090;
        public static int login_page_string03 = 2131755091;
        public static int privacy_page_string01 = 2131755198;
        public static int project_id = 2131755199;
        public static int prompt_id = 2131755200;
        public static int prompt_password = 2131755201;
        public static int prompt_ticket = 2131755202;
        public static int rich_url = 2131755203;
        public static int title_activity_non = 2131755212;
        private string() {
        }
    }
    public static final class style {
        public static int AppTheme = 2131820553;
        public static int AppTheme_AppBarOverlay = 2131820554;
        public static int AppTheme_NoActionBar = 2131820555;
        public static int AppTheme_PopupOverlay = 2131820556;
        public static int Base_Theme_WEBSMILE = 2131820662;
        public static int Theme_Android12DisableSplashScreen = 2131821095;
        public static int Theme_DisableSplashScreen = 2131821124;
        public static int Theme_WEBSMILE = 2131821199;
        public static int custom_theme = 2131821685;
        private style() {
        }
    }
    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        private xml() {
        }
    }
}
