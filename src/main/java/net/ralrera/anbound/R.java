package net.ralrera.anbound;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int buttonSize = 2130771974;
        public static final int circleCrop = 2130771973;
        public static final int colorScheme = 2130771975;
        public static final int imageAspectRatio = 2130771972;
        public static final int imageAspectRatioAdjust = 2130771971;
        public static final int scopeUris = 2130771976;
    }

    public static final class array {
        public static final int content_font_size_entries_list_preference = 2131099648;
        public static final int content_font_size_entriesvalue_list_preference = 2131099649;
        public static final int content_template_file_entries_list_preference = 2131099650;
        public static final int content_template_file_entriesvalue_list_preference = 2131099651;
        public static final int download_thumbnail_entries_list_preference = 2131099652;
        public static final int download_thumbnail_entriesvalue_list_preference = 2131099653;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131165200;
        public static final int common_google_signin_btn_text_dark_default = 2131165184;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165185;
        public static final int common_google_signin_btn_text_dark_focused = 2131165186;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165187;
        public static final int common_google_signin_btn_text_light = 2131165201;
        public static final int common_google_signin_btn_text_light_default = 2131165188;
        public static final int common_google_signin_btn_text_light_disabled = 2131165189;
        public static final int common_google_signin_btn_text_light_focused = 2131165190;
        public static final int common_google_signin_btn_text_light_pressed = 2131165191;
        public static final int common_plus_signin_btn_text_dark = 2131165202;
        public static final int common_plus_signin_btn_text_dark_default = 2131165192;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131165193;
        public static final int common_plus_signin_btn_text_dark_focused = 2131165194;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131165195;
        public static final int common_plus_signin_btn_text_light = 2131165203;
        public static final int common_plus_signin_btn_text_light_default = 2131165196;
        public static final int common_plus_signin_btn_text_light_disabled = 2131165197;
        public static final int common_plus_signin_btn_text_light_focused = 2131165198;
        public static final int common_plus_signin_btn_text_light_pressed = 2131165199;
    }

    public static final class drawable {
        public static final int card_background = 2130837504;
        public static final int checked = 2130837505;
        public static final int common_full_open_on_phone = 2130837506;
        public static final int common_google_signin_btn_icon_dark = 2130837507;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837508;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837509;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837510;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837511;
        public static final int common_google_signin_btn_icon_light = 2130837512;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837513;
        public static final int common_google_signin_btn_icon_light_focused = 2130837514;
        public static final int common_google_signin_btn_icon_light_normal = 2130837515;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837516;
        public static final int common_google_signin_btn_text_dark = 2130837517;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837518;
        public static final int common_google_signin_btn_text_dark_focused = 2130837519;
        public static final int common_google_signin_btn_text_dark_normal = 2130837520;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837521;
        public static final int common_google_signin_btn_text_light = 2130837522;
        public static final int common_google_signin_btn_text_light_disabled = 2130837523;
        public static final int common_google_signin_btn_text_light_focused = 2130837524;
        public static final int common_google_signin_btn_text_light_normal = 2130837525;
        public static final int common_google_signin_btn_text_light_pressed = 2130837526;
        public static final int common_ic_googleplayservices = 2130837527;
        public static final int common_plus_signin_btn_icon_dark = 2130837528;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837529;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837530;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837531;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837532;
        public static final int common_plus_signin_btn_icon_light = 2130837533;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837534;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837535;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837536;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837537;
        public static final int common_plus_signin_btn_text_dark = 2130837538;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837539;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837540;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837541;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837542;
        public static final int common_plus_signin_btn_text_light = 2130837543;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837544;
        public static final int common_plus_signin_btn_text_light_focused = 2130837545;
        public static final int common_plus_signin_btn_text_light_normal = 2130837546;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837547;
        public static final int ic_menu_show_list = 2130837548;
        public static final int ic_menu_start_conversation = 2130837549;
        public static final int icon = 2130837550;
        public static final int icon_anbound = 2130837551;
    }

    public static final class id {
        public static final int CheckedTextViewTitle = 2131427343;
        public static final int DatePickerDateBefore = 2131427340;
        public static final int ItemId = 2131427347;
        public static final int ItemTitle = 2131427348;
        public static final int ListViewArticles = 2131427349;
        public static final int ListViewCategory = 2131427342;
        public static final int ListViewTags = 2131427345;
        public static final int TextViewCategory = 2131427341;
        public static final int TextViewDateBefore = 2131427339;
        public static final int TextViewTitle = 2131427346;
        public static final int WebItemTextContent = 2131427353;
        public static final int about_credits = 2131427338;
        public static final int about_version = 2131427337;
        public static final int ad_view = 2131427344;
        public static final int adjust_height = 2131427328;
        public static final int adjust_width = 2131427329;
        public static final int auto = 2131427334;
        public static final int dark = 2131427335;
        public static final int icon_only = 2131427331;
        public static final int light = 2131427336;
        public static final int menu_comment = 2131427356;
        public static final int menu_filter = 2131427362;
        public static final int menu_hot_tag = 2131427361;
        public static final int menu_local = 2131427359;
        public static final int menu_preferences = 2131427355;
        public static final int menu_refresh = 2131427360;
        public static final int menu_remote = 2131427358;
        public static final int menu_search = 2131427354;
        public static final int menu_share = 2131427357;
        public static final int none = 2131427330;
        public static final int post_comment_author = 2131427350;
        public static final int post_comment_content = 2131427351;
        public static final int post_comment_submit = 2131427352;
        public static final int standard = 2131427332;
        public static final int wide = 2131427333;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class layout {
        public static final int about = 2130903040;
        public static final int filter_dialog = 2130903041;
        public static final int filter_dialog_category_row = 2130903042;
        public static final int hot_tag = 2130903043;
        public static final int hot_tag_row = 2130903044;
        public static final int list_items = 2130903045;
        public static final int main = 2130903046;
        public static final int post_comment_dialog = 2130903047;
        public static final int webview = 2130903048;
    }

    public static final class menu {
        public static final int common = 2131361792;
        public static final int item_viewer = 2131361793;
        public static final int ralrera_local_viewer = 2131361794;
        public static final int ralrera_viewer = 2131361795;
        public static final int search_viewer = 2131361796;
    }

    public static final class string {
        public static final int CONTEXT_MENU_ADD = 2131034149;
        public static final int CONTEXT_MENU_ADD_FAILURE = 2131034150;
        public static final int CONTEXT_MENU_ADD_START = 2131034151;
        public static final int CONTEXT_MENU_ADD_SUCCESS = 2131034152;
        public static final int CONTEXT_MENU_REMOVE = 2131034153;
        public static final int CONTEXT_MENU_TITLE = 2131034154;
        public static final int CONTEXT_MENU_TRUNCATE = 2131034155;
        public static final int CONTEXT_MENU_VIEW = 2131034156;
        public static final int CONTEXT_POST_COMMENT_EMPTY_CONTENT = 2131034157;
        public static final int CONTEXT_POST_COMMENT_FAIL = 2131034158;
        public static final int CONTEXT_POST_COMMENT_START = 2131034159;
        public static final int CONTEXT_POST_COMMENT_SUCCESS = 2131034160;
        public static final int USER_AGENT_APP_NAME = 2131034161;
        public static final int accept = 2131034112;
        public static final int ad_unit_id = 2131034162;
        public static final int anbound_filter = 2131034163;
        public static final int app_credits = 2131034164;
        public static final int app_descrip = 2131034165;
        public static final int app_label = 2131034166;
        public static final int app_name = 2131034167;
        public static final int app_version = 2131034168;
        public static final int common_google_play_services_api_unavailable_text = 2131034113;
        public static final int common_google_play_services_enable_button = 2131034114;
        public static final int common_google_play_services_enable_text = 2131034115;
        public static final int common_google_play_services_enable_title = 2131034116;
        public static final int common_google_play_services_install_button = 2131034117;
        public static final int common_google_play_services_install_text_phone = 2131034118;
        public static final int common_google_play_services_install_text_tablet = 2131034119;
        public static final int common_google_play_services_install_title = 2131034120;
        public static final int common_google_play_services_invalid_account_text = 2131034121;
        public static final int common_google_play_services_invalid_account_title = 2131034122;
        public static final int common_google_play_services_network_error_text = 2131034123;
        public static final int common_google_play_services_network_error_title = 2131034124;
        public static final int common_google_play_services_notification_ticker = 2131034125;
        public static final int common_google_play_services_resolution_required_text = 2131034126;
        public static final int common_google_play_services_resolution_required_title = 2131034127;
        public static final int common_google_play_services_restricted_profile_text = 2131034128;
        public static final int common_google_play_services_restricted_profile_title = 2131034129;
        public static final int common_google_play_services_sign_in_failed_text = 2131034130;
        public static final int common_google_play_services_sign_in_failed_title = 2131034131;
        public static final int common_google_play_services_unknown_issue = 2131034132;
        public static final int common_google_play_services_unsupported_text = 2131034133;
        public static final int common_google_play_services_unsupported_title = 2131034134;
        public static final int common_google_play_services_update_button = 2131034135;
        public static final int common_google_play_services_update_text = 2131034136;
        public static final int common_google_play_services_update_title = 2131034137;
        public static final int common_google_play_services_updating_text = 2131034138;
        public static final int common_google_play_services_updating_title = 2131034139;
        public static final int common_google_play_services_wear_update_text = 2131034140;
        public static final int common_open_on_phone = 2131034141;
        public static final int common_signin_button_text = 2131034142;
        public static final int common_signin_button_text_long = 2131034143;
        public static final int content_background_color = 2131034169;
        public static final int content_font_color = 2131034170;
        public static final int content_font_size = 2131034171;
        public static final int content_font_size_big = 2131034172;
        public static final int content_font_size_default = 2131034173;
        public static final int content_font_size_medium = 2131034174;
        public static final int content_font_size_medium_big = 2131034175;
        public static final int content_font_size_medium_small = 2131034176;
        public static final int content_font_size_small = 2131034177;
        public static final int content_font_type = 2131034178;
        public static final int content_template_file = 2131034179;
        public static final int content_template_file_jquery = 2131034180;
        public static final int content_template_file_plain = 2131034181;
        public static final int create_calendar_message = 2131034144;
        public static final int create_calendar_title = 2131034145;
        public static final int decline = 2131034146;
        public static final int default_web_client_id = 2131034182;
        public static final int dialog_cancel = 2131034183;
        public static final int dialog_cancel_update = 2131034184;
        public static final int dialog_clear_cache_successful = 2131034185;
        public static final int dialog_clear_search = 2131034186;
        public static final int dialog_clear_search_successful = 2131034187;
        public static final int dialog_clear_search_sure = 2131034188;
        public static final int dialog_filter_cancel = 2131034189;
        public static final int dialog_filter_category = 2131034190;
        public static final int dialog_filter_date_after = 2131034191;
        public static final int dialog_filter_date_before = 2131034192;
        public static final int dialog_filter_ok = 2131034193;
        public static final int dialog_filter_title = 2131034194;
        public static final int dialog_no = 2131034195;
        public static final int dialog_no_update_available = 2131034196;
        public static final int dialog_no_update_available_title = 2131034197;
        public static final int dialog_ok = 2131034198;
        public static final int dialog_post_comment_author_anonymous = 2131034199;
        public static final int dialog_post_comment_author_hint = 2131034200;
        public static final int dialog_post_comment_content_hint = 2131034201;
        public static final int dialog_post_comment_submit = 2131034202;
        public static final int dialog_post_comment_title = 2131034203;
        public static final int dialog_update_available = 2131034204;
        public static final int dialog_update_available_title = 2131034205;
        public static final int dialog_use_direct = 2131034206;
        public static final int dialog_use_market = 2131034207;
        public static final int dialog_yes = 2131034208;
        public static final int download_thumbnail = 2131034209;
        public static final int firebase_database_url = 2131034210;
        public static final int gcm_defaultSenderId = 2131034211;
        public static final int google_api_key = 2131034212;
        public static final int google_app_id = 2131034213;
        public static final int google_crash_reporting_api_key = 2131034214;
        public static final int google_storage_bucket = 2131034215;
        public static final int image_viewer_app_name = 2131034216;
        public static final int loading = 2131034217;
        public static final int loading_dialog_text = 2131034218;
        public static final int menu_close = 2131034219;
        public static final int menu_comment = 2131034220;
        public static final int menu_filter = 2131034221;
        public static final int menu_hot_tag = 2131034222;
        public static final int menu_local = 2131034223;
        public static final int menu_preferences = 2131034224;
        public static final int menu_refresh = 2131034225;
        public static final int menu_remote = 2131034226;
        public static final int menu_search = 2131034227;
        public static final int menu_share = 2131034228;
        public static final int preference_about = 2131034229;
        public static final int preference_cateogry_item_view = 2131034230;
        public static final int preference_cateogry_other = 2131034231;
        public static final int preference_cateogry_proxy = 2131034232;
        public static final int preference_check_update = 2131034233;
        public static final int preference_clear_cache = 2131034234;
        public static final int preference_clear_search = 2131034235;
        public static final int preference_ip_direct_enable = 2131034236;
        public static final int preference_ip_direct_enable_summary = 2131034237;
        public static final int preference_ip_direct_ssl_enable = 2131034238;
        public static final int preference_ip_direct_ssl_enable_summary = 2131034239;
        public static final int preference_ipv6_enable = 2131034240;
        public static final int preference_keep_screen_on = 2131034241;
        public static final int preference_proxy_enable = 2131034242;
        public static final int preference_proxy_host = 2131034243;
        public static final int preference_proxy_password = 2131034244;
        public static final int preference_proxy_port = 2131034245;
        public static final int preference_proxy_username = 2131034246;
        public static final int preference_reset = 2131034247;
        public static final int progress_dialog_update_check = 2131034248;
        public static final int search_hint = 2131034249;
        public static final int share_content_suffix = 2131034250;
        public static final int share_title_prefix = 2131034251;
        public static final int store_picture_message = 2131034147;
        public static final int store_picture_title = 2131034148;
        public static final int template_comments = 2131034252;
        public static final int template_related_posts = 2131034253;
        public static final int title_hot_tag = 2131034254;
        public static final int title_ralrera = 2131034255;
        public static final int title_ralrera_local = 2131034256;
        public static final int title_search = 2131034257;
        public static final int title_tag = 2131034258;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296256;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130771968, 2130771969, 2130771970};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130771971, 2130771972, 2130771973};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130771974, 2130771975, 2130771976};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class xml {
        public static final int preferences = 2130968576;
        public static final int searchable = 2130968577;
    }
}
