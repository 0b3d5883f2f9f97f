package galsavo.com.rimetalk.b2b;

public final class R {
    public static final class anim {
        public static final int slide_in_left = 0x7f050000;
        public static final int slide_in_right = 0x7f050001;
        public static final int slide_out_left = 0x7f050002;
        public static final int slide_out_right = 0x7f050003;
    }

    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int ambientEnabled = 0x7f010019;
        public static final int appTheme = 0x7f01001a;
        public static final int buttonSize = 0x7f010003;
        public static final int colorScheme = 0x7f010004;
        public static final int environment = 0x7f01001b;
        public static final int fragmentMode = 0x7f01001d;
        public static final int fragmentStyle = 0x7f01001c;
        public static final int imageAspectRatio = 0x7f010007;
        public static final int imageAspectRatioAdjust = 0x7f010006;
        public static final int scopeUris = 0x7f010005;
        public static final int buyButtonHeight = 0x7f01001e;
        public static final int buyButtonWidth = 0x7f01001f;
        public static final int buyButtonText = 0x7f010020;
        public static final int buyButtonAppearance = 0x7f010021;
        public static final int maskedWalletDetailsTextAppearance = 0x7f010022;
        public static final int maskedWalletDetailsHeaderTextAppearance = 0x7f010023;
        public static final int maskedWalletDetailsBackground = 0x7f010024;
        public static final int maskedWalletDetailsButtonTextAppearance = 0x7f010025;
        public static final int maskedWalletDetailsButtonBackground = 0x7f010026;
        public static final int maskedWalletDetailsLogoTextColor = 0x7f010027;
        public static final int maskedWalletDetailsLogoImageType = 0x7f010028;
        public static final int windowTransitionStyle = 0x7f010029;
        public static final int circleCrop = 0x7f010008;
        public static final int mapType = 0x7f010009;
        public static final int cameraBearing = 0x7f01000a;
        public static final int cameraTargetLat = 0x7f01000b;
        public static final int cameraTargetLng = 0x7f01000c;
        public static final int cameraTilt = 0x7f01000d;
        public static final int cameraZoom = 0x7f01000e;
        public static final int liteMode = 0x7f01000f;
        public static final int uiCompass = 0x7f010010;
        public static final int uiRotateGestures = 0x7f010011;
        public static final int uiScrollGestures = 0x7f010012;
        public static final int uiTiltGestures = 0x7f010013;
        public static final int uiZoomControls = 0x7f010014;
        public static final int uiZoomGestures = 0x7f010015;
        public static final int useViewLifecycle = 0x7f010016;
        public static final int zOrderOnTop = 0x7f010017;
        public static final int uiMapToolbar = 0x7f010018;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f07000b;
        public static final int common_google_signin_btn_text_dark_default = 0x7f07000c;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f07000d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f07000e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f07000f;
        public static final int common_google_signin_btn_text_light_default = 0x7f070010;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f070011;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f070012;
        public static final int common_google_signin_btn_text_light_focused = 0x7f070013;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f070003;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f070004;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f070005;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f070006;
        public static final int common_plus_signin_btn_text_light_default = 0x7f070007;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f070008;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f070009;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f07000a;
        public static final int place_autocomplete_search_text = 0x7f070014;
        public static final int place_autocomplete_search_hint = 0x7f070015;
        public static final int place_autocomplete_prediction_primary_text = 0x7f070016;
        public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f070017;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f070018;
        public static final int place_autocomplete_separator = 0x7f070019;
        public static final int wallet_bright_foreground_holo_dark = 0x7f07001a;
        public static final int wallet_dim_foreground_holo_dark = 0x7f07001b;
        public static final int wallet_dim_foreground_disabled_holo_dark = 0x7f07001c;
        public static final int wallet_dim_foreground_inverse_holo_dark = 0x7f07001d;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 0x7f07001e;
        public static final int wallet_bright_foreground_disabled_holo_light = 0x7f07001f;
        public static final int wallet_bright_foreground_holo_light = 0x7f070020;
        public static final int wallet_hint_foreground_holo_light = 0x7f070021;
        public static final int wallet_hint_foreground_holo_dark = 0x7f070022;
        public static final int wallet_highlighted_text_holo_light = 0x7f070023;
        public static final int wallet_highlighted_text_holo_dark = 0x7f070024;
        public static final int wallet_holo_blue_light = 0x7f070025;
        public static final int wallet_link_text_light = 0x7f070026;
        public static final int transparent = 0x7f070000;
        public static final int mediacontroller_bg_pressed = 0x7f070001;
        public static final int mediacontroller_bg = 0x7f070002;
        public static final int black = 0x7f070028;
        public static final int white = 0x7f070027;
        public static final int wallet_primary_text_holo_light = 0x7f07003f;
        public static final int wallet_secondary_text_holo_dark = 0x7f070040;
        public static final int gray = 0x7f070029;
        public static final int messagebg = 0x7f07002b;
        public static final int bg = 0x7f07002a;
        public static final int loginbg = 0x7f07002c;
        public static final int inactivation = 0x7f07002d;
        public static final int currentgroup = 0x7f07002e;
        public static final int normal = 0x7f07002f;
        public static final int report = 0x7f070030;
        public static final int convey = 0x7f070031;
        public static final int urgent = 0x7f070032;
        public static final int copyright = 0x7f070033;
        public static final int dtcolor = 0x7f070034;
        public static final int line_bg = 0x7f070035;
        public static final int friend_home_search = 0x7f070036;
        public static final int notice_bg = 0x7f070037;
        public static final int setting_txt_blue = 0x7f070038;
        public static final int friend_add_profile_bg = 0x7f070039;
        public static final int bt_text_color = 0x7f07003a;
        public static final int common_google_signin_btn_text_light = 0x7f07003c;
        public static final int common_google_signin_btn_text_dark = 0x7f07003b;
        public static final int common_plus_signin_btn_text_light = 0x7f07003e;
        public static final int common_plus_signin_btn_text_dark = 0x7f07003d;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0b000a;
        public static final int activity_vertical_margin = 0x7f0b000b;
        public static final int place_autocomplete_button_padding = 0x7f0b0000;
        public static final int place_autocomplete_progress_size = 0x7f0b0001;
        public static final int place_autocomplete_progress_horizontal_margin = 0x7f0b0002;
        public static final int place_autocomplete_prediction_height = 0x7f0b0003;
        public static final int place_autocomplete_prediction_horizontal_margin = 0x7f0b0004;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0b0005;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0b0006;
        public static final int place_autocomplete_separator_start = 0x7f0b0007;
        public static final int place_autocomplete_powered_by_google_height = 0x7f0b0008;
        public static final int place_autocomplete_powered_by_google_start = 0x7f0b0009;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020055;
        public static final int common_google_signin_btn_icon_dark = 0x7f020056;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020057;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020058;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020059;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02005a;
        public static final int common_google_signin_btn_icon_light = 0x7f02005b;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02005c;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02005d;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02005e;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02005f;
        public static final int common_google_signin_btn_text_dark = 0x7f020060;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020061;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020062;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020063;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020064;
        public static final int common_google_signin_btn_text_light = 0x7f020065;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020066;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020067;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020068;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020069;
        public static final int common_ic_googleplayservices = 0x7f02006a;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02006b;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02006c;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02006d;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02006e;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02006f;
        public static final int common_plus_signin_btn_icon_light = 0x7f020070;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020071;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020072;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020073;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020074;
        public static final int common_plus_signin_btn_text_dark = 0x7f020075;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020076;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020077;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020078;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020079;
        public static final int common_plus_signin_btn_text_light = 0x7f02007a;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02007b;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02007c;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02007d;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02007e;
        public static final int places_ic_clear = 0x7f0200e9;
        public static final int places_ic_search = 0x7f0200ea;
        public static final int powered_by_google_dark = 0x7f0200ec;
        public static final int powered_by_google_light = 0x7f0200ed;
        public static final int abs_play_bar = 0x7f020000;
        public static final int bst = 0x7f020008;
        public static final int bt_bluetooth_selector = 0x7f020009;
        public static final int bt_camera_selector = 0x7f02000a;
        public static final int bt_check_convey_selector = 0x7f02000b;
        public static final int bt_check_convey_selector_2 = 0x7f02000c;
        public static final int bt_check_report_selector = 0x7f02000d;
        public static final int bt_check_report_selector_2 = 0x7f02000e;
        public static final int bt_check_talk_selector = 0x7f02000f;
        public static final int bt_check_talk_selector_2 = 0x7f020010;
        public static final int bt_check_urgent_selector = 0x7f020011;
        public static final int bt_image_selector = 0x7f020013;
        public static final int bt_location_selector = 0x7f020014;
        public static final int bt_log_convey_selector = 0x7f020015;
        public static final int bt_log_report_selector = 0x7f020016;
        public static final int bt_log_talk_selector = 0x7f020017;
        public static final int bt_log_urgent_selector = 0x7f020018;
        public static final int bt_log_video_convey_selector = 0x7f020019;
        public static final int bt_log_video_report_selector = 0x7f02001a;
        public static final int bt_log_video_talk_selector = 0x7f02001b;
        public static final int bt_log_video_urgent_selector = 0x7f02001c;
        public static final int bt_massage_selector = 0x7f02001d;
        public static final int bt_menu_selector = 0x7f02001e;
        public static final int bt_photo_selector = 0x7f02001f;
        public static final int bt_play_selector = 0x7f020020;
        public static final int bt_stream_selector = 0x7f020021;
        public static final int bt_tab_bg_selector = 0x7f020022;
        public static final int bt_tab_call_selector = 0x7f020023;
        public static final int bt_tab_channel_selector = 0x7f020024;
        public static final int bt_tab_history_selector = 0x7f020025;
        public static final int bt_video_selector = 0x7f020026;
        public static final int btn_bg_blank = 0x7f020027;
        public static final int btn_bg_on = 0x7f020028;
        public static final int btn_broadcast = 0x7f020029;
        public static final int btn_broadcast_click = 0x7f02002a;
        public static final int btn_broadcast_watch = 0x7f02002b;
        public static final int btn_broadcast_watch_click = 0x7f02002c;
        public static final int btn_camera = 0x7f02002d;
        public static final int btn_camera_click = 0x7f02002e;
        public static final int btn_foot = 0x7f02002f;
        public static final int btn_foot_on = 0x7f020030;
        public static final int btn_group_close = 0x7f020031;
        public static final int btn_group_open = 0x7f020032;
        public static final int btn_log_close = 0x7f020033;
        public static final int btn_log_oepn = 0x7f020034;
        public static final int btn_login = 0x7f020035;
        public static final int btn_photo = 0x7f020036;
        public static final int btn_photo_click = 0x7f020037;
        public static final int btn_play_click = 0x7f020038;
        public static final int btn_play_convey = 0x7f020039;
        public static final int btn_play_report = 0x7f02003a;
        public static final int btn_play_talk = 0x7f02003b;
        public static final int btn_play_urgent = 0x7f02003c;
        public static final int btn_play_video_convey = 0x7f02003d;
        public static final int btn_play_video_report = 0x7f02003e;
        public static final int btn_play_video_talk = 0x7f02003f;
        public static final int btn_play_video_urgent = 0x7f020040;
        public static final int btn_stop_click = 0x7f020041;
        public static final int btn_stop_convey = 0x7f020042;
        public static final int btn_stop_report = 0x7f020043;
        public static final int btn_stop_talk = 0x7f020044;
        public static final int btn_stop_urgent = 0x7f020045;
        public static final int btn_submit = 0x7f020046;
        public static final int btn_tab_bg = 0x7f020047;
        public static final int btn_talk_blue = 0x7f020048;
        public static final int btn_talk_blue_on = 0x7f020049;
        public static final int btn_talk_green = 0x7f02004a;
        public static final int btn_talk_green_on = 0x7f02004b;
        public static final int btn_talk_red = 0x7f02004c;
        public static final int btn_talk_red_on = 0x7f02004d;
        public static final int btn_talk_yellow = 0x7f02004e;
        public static final int btn_talk_yellow_on = 0x7f02004f;
        public static final int icon_arrow = 0x7f02008d;
        public static final int icon_blutooth_click = 0x7f02008e;
        public static final int icon_blutooth_off = 0x7f02008f;
        public static final int icon_blutooth_off_click = 0x7f020090;
        public static final int icon_blutooth_on = 0x7f020091;
        public static final int icon_broadcast = 0x7f020092;
        public static final int icon_broadcast_click = 0x7f020093;
        public static final int icon_channel_select = 0x7f020094;
        public static final int icon_close = 0x7f020095;
        public static final int icon_close02 = 0x7f020096;
        public static final int icon_connect_green = 0x7f020097;
        public static final int icon_connect_red = 0x7f020098;
        public static final int icon_connect_yellow = 0x7f020099;
        public static final int icon_connecting_blue = 0x7f02009a;
        public static final int icon_connecting_green = 0x7f02009b;
        public static final int icon_connecting_red = 0x7f02009c;
        public static final int icon_connecting_yellow = 0x7f02009d;
        public static final int icon_contacts = 0x7f02009e;
        public static final int icon_contacts_on = 0x7f02009f;
        public static final int icon_convey = 0x7f0200a0;
        public static final int icon_del = 0x7f0200a1;
        public static final int icon_down = 0x7f0200a2;
        public static final int icon_download = 0x7f0200a3;
        public static final int icon_foot_group = 0x7f0200a4;
        public static final int icon_foot_group_on = 0x7f0200a5;
        public static final int icon_foot_log = 0x7f0200a6;
        public static final int icon_foot_log_on = 0x7f0200a7;
        public static final int icon_foot_talk = 0x7f0200a8;
        public static final int icon_foot_talk_on = 0x7f0200a9;
        public static final int icon_groups = 0x7f0200aa;
        public static final int icon_groups_on = 0x7f0200ab;
        public static final int icon_image = 0x7f0200ac;
        public static final int icon_image_click = 0x7f0200ad;
        public static final int icon_logo = 0x7f0200ae;
        public static final int icon_map_click = 0x7f0200af;
        public static final int icon_map_off = 0x7f0200b0;
        public static final int icon_map_off_click = 0x7f0200b1;
        public static final int icon_map_on = 0x7f0200b2;
        public static final int icon_menu = 0x7f0200b3;
        public static final int icon_menu_clear = 0x7f0200b4;
        public static final int icon_menu_click = 0x7f0200b5;
        public static final int icon_menu_logout = 0x7f0200b6;
        public static final int icon_menu_notice = 0x7f0200b7;
        public static final int icon_menu_setting = 0x7f0200b8;
        public static final int icon_menu_sync = 0x7f0200b9;
        public static final int icon_message = 0x7f0200ba;
        public static final int icon_message_click = 0x7f0200bb;
        public static final int icon_notificatioin = 0x7f0200bc;
        public static final int icon_notificatioin02 = 0x7f0200bd;
        public static final int icon_report = 0x7f0200be;
        public static final int icon_send_message = 0x7f0200bf;
        public static final int icon_talk = 0x7f0200c0;
        public static final int icon_type_all = 0x7f0200c1;
        public static final int icon_type_image = 0x7f0200c2;
        public static final int icon_type_message = 0x7f0200c3;
        public static final int icon_type_voice = 0x7f0200c4;
        public static final int icon_up = 0x7f0200c5;
        public static final int icon_urgent = 0x7f0200c6;
        public static final int img_check = 0x7f0200c7;
        public static final int img_check02_on = 0x7f0200c8;
        public static final int img_check_on = 0x7f0200c9;
        public static final int img_contacts_photo = 0x7f0200ca;
        public static final int img_contacts_photo_on = 0x7f0200cb;
        public static final int img_groups_photo = 0x7f0200cc;
        public static final int img_groups_photo_default = 0x7f0200cd;
        public static final int img_groups_photo_default_on = 0x7f0200ce;
        public static final int img_groups_photo_on = 0x7f0200cf;
        public static final int img_main_logo = 0x7f0200d0;
        public static final int img_map_convey = 0x7f0200d1;
        public static final int img_map_report = 0x7f0200d2;
        public static final int img_map_talk = 0x7f0200d3;
        public static final int img_map_urgent = 0x7f0200d4;
        public static final int img_outline_convey = 0x7f0200d5;
        public static final int img_outline_report = 0x7f0200d6;
        public static final int img_outline_talk = 0x7f0200d7;
        public static final int img_outline_urgent = 0x7f0200d8;
        public static final int img_sub_bg = 0x7f0200d9;
        public static final int img_talk_bg = 0x7f0200da;
        public static final int img_title_bg = 0x7f0200dd;
        public static final int jjy = 0x7f0200de;
        public static final int kje = 0x7f0200df;
        public static final int kks = 0x7f0200e0;
        public static final int kyk = 0x7f0200e1;
        public static final int seekbar_play_convey = 0x7f0200f9;
        public static final int seekbar_play_report = 0x7f0200fa;
        public static final int seekbar_play_talk = 0x7f0200fb;
        public static final int seekbar_play_urgent = 0x7f0200fc;
        public static final int bg = 0x7f020005;
        public static final int bg_myrookie_profile_frame = 0x7f020006;
        public static final int bg_myrookie_profile_mask = 0x7f020007;
        public static final int default_o = 0x7f02007f;
        public static final int ic_launcher = 0x7f020084;
        public static final int img_test = 0x7f0200db;
        public static final int img_test2 = 0x7f0200dc;
        public static final int talk_bg = 0x7f02010a;
        public static final int talk_bg02 = 0x7f02010b;
        public static final int flash_off = 0x7f020080;
        public static final int flash_on = 0x7f020081;
        public static final int ic_flash_off_holo_light = 0x7f020082;
        public static final int ic_flash_on_holo_light = 0x7f020083;
        public static final int ic_plusone_medium_off_client = 0x7f020085;
        public static final int ic_plusone_small_off_client = 0x7f020086;
        public static final int ic_plusone_standard_off_client = 0x7f020087;
        public static final int ic_plusone_tall_off_client = 0x7f020088;
        public static final int ic_settings_holo_light = 0x7f020089;
        public static final int ic_switch_photo_facing_holo_light = 0x7f02008a;
        public static final int ic_switch_video = 0x7f02008b;
        public static final int ic_switch_video_active = 0x7f02008c;
        public static final int mediacontroller_button = 0x7f0200e5;
        public static final int mediacontroller_pause = 0x7f0200e6;
        public static final int mediacontroller_play = 0x7f0200e7;
        public static final int noimage = 0x7f0200e8;
        public static final int pop_btn_line_350x2 = 0x7f0200eb;
        public static final int progress_large_white = 0x7f0200ee;
        public static final int scrubber_control_disabled_holo = 0x7f0200f0;
        public static final int scrubber_control_focused_holo = 0x7f0200f1;
        public static final int scrubber_control_normal_holo = 0x7f0200f2;
        public static final int scrubber_control_pressed_holo = 0x7f0200f3;
        public static final int scrubber_control_selector_holo = 0x7f0200f4;
        public static final int scrubber_primary_holo = 0x7f0200f5;
        public static final int scrubber_progress_horizontal_holo_dark = 0x7f0200f6;
        public static final int scrubber_secondary_holo = 0x7f0200f7;
        public static final int scrubber_track_holo_dark = 0x7f0200f8;
        public static final int spinner_white_76 = 0x7f0200fd;
        public static final int tab_convey = 0x7f0200fe;
        public static final int tab_convey02_on = 0x7f0200ff;
        public static final int tab_convey_on = 0x7f020100;
        public static final int tab_report = 0x7f020101;
        public static final int tab_report02_on = 0x7f020102;
        public static final int tab_report_on = 0x7f020103;
        public static final int tab_talk = 0x7f020104;
        public static final int tab_talk02 = 0x7f020105;
        public static final int tab_talk02_on = 0x7f020106;
        public static final int tab_talk_on = 0x7f020107;
        public static final int tab_urgent = 0x7f020108;
        public static final int tab_urgent_on = 0x7f020109;
        public static final int cast_ic_notification_0 = 0x7f020050;
        public static final int cast_ic_notification_1 = 0x7f020051;
        public static final int cast_ic_notification_2 = 0x7f020052;
        public static final int cast_ic_notification_connecting = 0x7f020053;
        public static final int cast_ic_notification_on = 0x7f020054;
        public static final int bt_checkbox_selector = 0x7f020012;
        public static final int login_input_top_bg = 0x7f0200e4;
        public static final int login_input_bottom_bg = 0x7f0200e3;
        public static final int left_arrow = 0x7f0200e2;
        public static final int right_arrow = 0x7f0200ef;
        public static final int abs_play_bar_urgent = 0x7f020004;
        public static final int abs_play_bar_report = 0x7f020002;
        public static final int abs_play_bar_convey = 0x7f020001;
        public static final int abs_play_bar_talk = 0x7f020003;
    }

    public static final class id {
        public static final int dark = 0x7f0a0005;
        public static final int light = 0x7f0a0006;
        public static final int standard = 0x7f0a0002;
        public static final int wide = 0x7f0a0003;
        public static final int auto = 0x7f0a0004;
        public static final int icon_only = 0x7f0a0001;
        public static final int hybrid = 0x7f0a000a;
        public static final int none = 0x7f0a0009;
        public static final int normal = 0x7f0a000b;
        public static final int satellite = 0x7f0a000c;
        public static final int terrain = 0x7f0a000d;
        public static final int holo_dark = 0x7f0a000e;
        public static final int holo_light = 0x7f0a000f;
        public static final int production = 0x7f0a0010;
        public static final int sandbox = 0x7f0a0011;
        public static final int strict_sandbox = 0x7f0a0012;
        public static final int test = 0x7f0a0013;
        public static final int buyButton = 0x7f0a0014;
        public static final int selectionDetails = 0x7f0a0015;
        public static final int android_pay = 0x7f0a0028;
        public static final int android_pay_dark = 0x7f0a001f;
        public static final int android_pay_light = 0x7f0a0020;
        public static final int android_pay_light_with_border = 0x7f0a0021;
        public static final int classic = 0x7f0a0022;
        public static final int google_wallet_classic = 0x7f0a0023;
        public static final int google_wallet_grayscale = 0x7f0a0024;
        public static final int google_wallet_monochrome = 0x7f0a0025;
        public static final int grayscale = 0x7f0a0026;
        public static final int monochrome = 0x7f0a0027;
        public static final int logo_only = 0x7f0a001e;
        public static final int adjust_width = 0x7f0a0008;
        public static final int adjust_height = 0x7f0a0007;
        public static final int cast_notification_id = 0x7f0a0000;
        public static final int match_parent = 0x7f0a0016;
        public static final int wrap_content = 0x7f0a0017;
        public static final int book_now = 0x7f0a0018;
        public static final int buy_now = 0x7f0a0019;
        public static final int buy_with = 0x7f0a001a;
        public static final int buy_with_google = 0x7f0a001b;
        public static final int donate_with = 0x7f0a001c;
        public static final int donate_with_google = 0x7f0a001d;
        public static final int slide = 0x7f0a0029;
        public static final int linear = 0x7f0a002a;
        public static final int camera = 0x7f0a0034;
        public static final int surface_layout = 0x7f0a002e;
        public static final int surfaceView = 0x7f0a002b;
        public static final int saveBtn = 0x7f0a002c;
        public static final int cancleBtn = 0x7f0a002d;
        public static final int surface = 0x7f0a002f;
        public static final int bitrate = 0x7f0a0030;
        public static final int layout = 0x7f0a0031;
        public static final int start = 0x7f0a0032;
        public static final int flash = 0x7f0a0033;
        public static final int settings = 0x7f0a0035;
        public static final int progress_bar = 0x7f0a0036;
        public static final int edtId = 0x7f0a0037;
        public static final int edtPw = 0x7f0a0038;
        public static final int btnLogin = 0x7f0a0039;
        public static final int chkRemember = 0x7f0a003a;
        public static final int txtRemember = 0x7f0a003b;
        public static final int mediacontroller_play_pause = 0x7f0a003c;
        public static final int mediacontroller_time_current = 0x7f0a003d;
        public static final int mediacontroller_time_total = 0x7f0a003e;
        public static final int mediacontroller_seekbar = 0x7f0a003f;
        public static final int mediacontroller_file_name = 0x7f0a0040;
        public static final int progress_bar2 = 0x7f0a0041;
        public static final int baseContentLayout = 0x7f0a0042;
        public static final int baseTitleLayout = 0x7f0a0043;
        public static final int top_title = 0x7f0a0044;
        public static final int backBtn = 0x7f0a0045;
        public static final int notice_exlist = 0x7f0a0046;
        public static final int nt_child = 0x7f0a0047;
        public static final int nt_group_txt = 0x7f0a0048;
        public static final int nt_date = 0x7f0a0049;
        public static final int nt_group_btn = 0x7f0a004a;
        public static final int btnTalkLog = 0x7f0a004b;
        public static final int btnImageLog = 0x7f0a004c;
        public static final int btnBluetooth = 0x7f0a004d;
        public static final int txtBluetooth = 0x7f0a004e;
        public static final int txtVersion = 0x7f0a004f;
        public static final int widgeton_linearLayout = 0x7f0a0050;
        public static final int widget_setting = 0x7f0a0051;
        public static final int place_autocomplete_search_button = 0x7f0a0052;
        public static final int place_autocomplete_search_input = 0x7f0a0053;
        public static final int place_autocomplete_clear_button = 0x7f0a0054;
        public static final int place_autocomplete_progress = 0x7f0a0057;
        public static final int place_autocomplete_powered_by_google = 0x7f0a0056;
        public static final int place_autocomplete_separator = 0x7f0a0055;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0a0058;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0a0059;
        public static final int imgLayout = 0x7f0a005a;
        public static final int pop_layout = 0x7f0a005e;
        public static final int btnClose = 0x7f0a005b;
        public static final int btnDownload = 0x7f0a005c;
        public static final int btnDelete = 0x7f0a005d;
        public static final int albumButton = 0x7f0a005f;
        public static final int cameraButton = 0x7f0a0060;
        public static final int channelListView = 0x7f0a0062;
        public static final int map = 0x7f0a0061;
        public static final int logTypeListView = 0x7f0a0063;
        public static final int mgtext = 0x7f0a0064;
        public static final int mgsubmitBtn = 0x7f0a0065;
        public static final int mgclosebtn = 0x7f0a0066;
        public static final int streamButton = 0x7f0a0067;
        public static final int videoButton = 0x7f0a0068;
        public static final int connectionViewRoot = 0x7f0a0069;
        public static final int talkLayout = 0x7f0a006a;
        public static final int talkUser = 0x7f0a006b;
        public static final int speakButton = 0x7f0a006c;
        public static final int img_msg_layout = 0x7f0a006d;
        public static final int massageButton = 0x7f0a006f;
        public static final int imagesButton = 0x7f0a006e;
        public static final int normalCheckBox = 0x7f0a0070;
        public static final int emergencyCheckBox = 0x7f0a0073;
        public static final int conveyCheckBox = 0x7f0a0072;
        public static final int answerCheckBox = 0x7f0a0071;
        public static final int layout_side_menu_fragment = 0x7f0a0076;
        public static final int faceFrame = 0x7f0a0075;
        public static final int pdFaceIV = 0x7f0a0074;
        public static final int title = 0x7f0a0077;
        public static final int imgIcon = 0x7f0a0091;
        public static final int connectImage = 0x7f0a0078;
        public static final int channelName = 0x7f0a0079;
        public static final int blueToothLoading = 0x7f0a007a;
        public static final int blueToothBtn = 0x7f0a007b;
        public static final int blueToothBtn_img = 0x7f0a007c;
        public static final int locationBtn = 0x7f0a007d;
        public static final int locationBtn_img = 0x7f0a007e;
        public static final int settingBtn = 0x7f0a007f;
        public static final int settingBtn_img = 0x7f0a0080;
        public static final int btnGroup = 0x7f0a0082;
        public static final int btnLog = 0x7f0a0081;
        public static final int layout_main_view = 0x7f0a0083;
        public static final int layout_main_fragment = 0x7f0a0084;
        public static final int layout_main_disable = 0x7f0a0085;
        public static final int btnGroups = 0x7f0a0086;
        public static final int imgGroups = 0x7f0a0087;
        public static final int txtGroups = 0x7f0a0088;
        public static final int btnContacts = 0x7f0a0089;
        public static final int imgContacts = 0x7f0a008a;
        public static final int txtContacts = 0x7f0a008b;
        public static final int contactsLayout = 0x7f0a008e;
        public static final int contactsListView = 0x7f0a008f;
        public static final int groupsLayout = 0x7f0a008c;
        public static final int groupsListView = 0x7f0a008d;
        public static final int tabGroupListItem = 0x7f0a0090;
        public static final int btnDate = 0x7f0a0094;
        public static final int btnChannel = 0x7f0a0095;
        public static final int btnHisDivide = 0x7f0a0096;
        public static final int btnHisVideo = 0x7f0a0097;
        public static final int historyListView = 0x7f0a0098;
        public static final int btnPlay = 0x7f0a0099;
        public static final int stateLayout = 0x7f0a0093;
        public static final int imgTalkLevel = 0x7f0a009c;
        public static final int txtName = 0x7f0a0092;
        public static final int talkLevelLayout = 0x7f0a009b;
        public static final int btnVideoPlay = 0x7f0a009a;
        public static final int txtTitle = 0x7f0a009d;
        public static final int btnLocation = 0x7f0a009e;
        public static final int dataLayout = 0x7f0a009f;
        public static final int seekbarPlay = 0x7f0a00a0;
        public static final int txtData = 0x7f0a00a1;
        public static final int imgData = 0x7f0a00a2;
        public static final int noImgData = 0x7f0a00a3;
        public static final int txtRegTime = 0x7f0a00a4;
        public static final int txtTalkTime = 0x7f0a00a5;
        public static final int layout_side_left_fragment = 0x7f0a00a6;
        public static final int video_layout = 0x7f0a00a7;
        public static final int radio = 0x7f0a00a8;
        public static final int radio1 = 0x7f0a00a9;
        public static final int radio2 = 0x7f0a00aa;
        public static final int radio3 = 0x7f0a00ab;
        public static final int radio6 = 0x7f0a00ac;
        public static final int radio7 = 0x7f0a00ad;
        public static final int radio8 = 0x7f0a00ae;
        public static final int radio9 = 0x7f0a00af;
        public static final int menu_settings = 0x7f0a00b0;
        public static final int menu_exit = 0x7f0a00b1;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0000;
    }

    public static final class layout {
        public static final int mediacontroller = 0x7f040004;
        public static final int mediaplayer_2 = 0x7f040005;
        public static final int menu_notice = 0x7f040006;
        public static final int menu_notice_row_ch = 0x7f040007;
        public static final int menu_notice_row_gr = 0x7f040008;
        public static final int menu_setting = 0x7f040009;
        public static final int place_autocomplete_fragment = 0x7f04000a;
        public static final int place_autocomplete_item_powered_by_google = 0x7f04000b;
        public static final int place_autocomplete_item_prediction = 0x7f04000c;
        public static final int place_autocomplete_progress = 0x7f04000d;
        public static final int pop_img = 0x7f04000f;
        public static final int pop_log_channel = 0x7f040011;
        public static final int pop_log_type = 0x7f040012;
        public static final int pop_message = 0x7f040013;
        public static final int tab_call = 0x7f040015;
        public static final int tab_call_frag = 0x7f040016;
        public static final int tab_group = 0x7f040017;
        public static final int tab_group_list_row = 0x7f040018;
        public static final int tab_history = 0x7f040019;
        public static final int tab_history_list_row = 0x7f04001a;
        public static final int activity_camera = 0x7f040000;
        public static final int activity_live_streaming = 0x7f040001;
        public static final int activity_main = 0x7f040002;
        public static final int activity_splash = 0x7f040003;
        public static final int video_settings = 0x7f04001c;
        public static final int tab_main = 0x7f04001b;
        public static final int pop_image = 0x7f04000e;
        public static final int pop_location = 0x7f040010;
        public static final int pop_video = 0x7f040014;
    }

    public static final class menu {
        public static final int activity_main = 0x7f0d0000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }

    public static final class raw {
        public static final int beep_current = 0x7f060000;
        public static final int beep_other = 0x7f060001;
        public static final int gtm_analytics = 0x7f060002;
    }

    public static final class string {
        public static final int vitamio_library_app_name = 0x7f080000;
        public static final int vitamio_init_decoders = 0x7f080001;
        public static final int permission_group_tools_label = 0x7f080002;
        public static final int permission_group_tools_description = 0x7f080003;
        public static final int permission_receive_messages_description = 0x7f080005;
        public static final int permission_write_providers_label = 0x7f080006;
        public static final int permission_write_providers_description = 0x7f080007;
        public static final int VideoView_error_title = 0x7f080008;
        public static final int VideoView_error_text_invalid_progressive_playback = 0x7f080009;
        public static final int VideoView_error_text_unknown = 0x7f08000a;
        public static final int VideoView_error_button = 0x7f08000b;
        public static final int mediacontroller_play_pause = 0x7f08000c;
        public static final int store_picture_title = 0x7f08000d;
        public static final int store_picture_message = 0x7f08000e;
        public static final int accept = 0x7f08000f;
        public static final int decline = 0x7f080010;
        public static final int create_calendar_title = 0x7f080011;
        public static final int create_calendar_message = 0x7f080012;
        public static final int auth_google_play_services_client_google_display_name = 0x7f080013;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f080014;
        public static final int common_google_play_services_notification_ticker = 0x7f080015;
        public static final int common_google_play_services_install_title = 0x7f080016;
        public static final int common_google_play_services_install_text_phone = 0x7f080017;
        public static final int common_google_play_services_install_text_tablet = 0x7f080018;
        public static final int common_google_play_services_install_button = 0x7f080019;
        public static final int common_google_play_services_enable_title = 0x7f08001a;
        public static final int common_google_play_services_enable_text = 0x7f08001b;
        public static final int common_google_play_services_enable_button = 0x7f08001c;
        public static final int common_google_play_services_update_title = 0x7f08001d;
        public static final int common_google_play_services_update_text = 0x7f08001e;
        public static final int common_google_play_services_wear_update_text = 0x7f08001f;
        public static final int common_google_play_services_updating_title = 0x7f080020;
        public static final int common_google_play_services_updating_text = 0x7f080021;
        public static final int common_google_play_services_network_error_title = 0x7f080022;
        public static final int common_google_play_services_network_error_text = 0x7f080023;
        public static final int common_google_play_services_invalid_account_title = 0x7f080024;
        public static final int common_google_play_services_invalid_account_text = 0x7f080025;
        public static final int common_google_play_services_unsupported_title = 0x7f080026;
        public static final int common_google_play_services_unsupported_text = 0x7f080027;
        public static final int common_google_play_services_update_button = 0x7f080028;
        public static final int common_open_on_phone = 0x7f080029;
        public static final int common_google_play_services_api_unavailable_text = 0x7f08002a;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f08002b;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f08002c;
        public static final int common_google_play_services_restricted_profile_title = 0x7f08002d;
        public static final int common_google_play_services_restricted_profile_text = 0x7f08002e;
        public static final int common_signin_button_text = 0x7f08002f;
        public static final int common_signin_button_text_long = 0x7f080030;
        public static final int cast_notification_connecting_message = 0x7f080031;
        public static final int cast_notification_disconnect = 0x7f080033;
        public static final int common_google_play_services_unknown_issue = 0x7f080034;
        public static final int place_autocomplete_search_hint = 0x7f080035;
        public static final int place_autocomplete_clear_button = 0x7f080036;
        public static final int wallet_buy_button_place_holder = 0x7f080037;
        public static final int app_name = 0x7f080038;
        public static final int copyright = 0x7f080039;
        public static final int google = 0x7f08003a;
        public static final int update = 0x7f08003b;
        public static final int update_btn = 0x7f08003c;
        public static final int login_title = 0x7f08003d;
        public static final int id = 0x7f08003e;
        public static final int pw = 0x7f08003f;
        public static final int login = 0x7f080040;
        public static final int remember = 0x7f080041;
        public static final int all = 0x7f08005c;
        public static final int close = 0x7f08005b;
        public static final int msg_dialog_title = 0x7f080059;
        public static final int mgsubmit = 0x7f08005a;
        public static final int convey = 0x7f080058;
        public static final int report = 0x7f080057;
        public static final int urgent = 0x7f080056;
        public static final int normal = 0x7f080055;
        public static final int report_state_err = 0x7f080054;
        public static final int talk_state = 0x7f080053;
        public static final int loc_send = 0x7f080050;
        public static final int loc_yes = 0x7f080051;
        public static final int loc_no = 0x7f080052;
        public static final int location_gps_title = 0x7f08004f;
        public static final int menu_exit_txt = 0x7f08004d;
        public static final int notice = 0x7f08004b;
        public static final int menu_settings = 0x7f08004c;
        public static final int menu_exit = 0x7f08004e;
        public static final int sync_account = 0x7f080048;
        public static final int sync_clear = 0x7f080049;
        public static final int sync_clear_txt = 0x7f08004a;
        public static final int unauthorized = 0x7f080043;
        public static final int no_content = 0x7f080044;
        public static final int fail_login = 0x7f080042;
        public static final int fail_group_list = 0x7f080045;
        public static final int fail_server_info = 0x7f080046;
        public static final int fail_grant_info = 0x7f080047;
        public static final int contacts = 0x7f080068;
        public static final int groups = 0x7f080067;
        public static final int notice_title = 0x7f080069;
        public static final int notice_err = 0x7f08006a;
        public static final int setting_title = 0x7f08006b;
        public static final int setting_txt1 = 0x7f08006c;
        public static final int setting_txt2 = 0x7f08006d;
        public static final int setting_txt3 = 0x7f08006e;
        public static final int setting_txt4 = 0x7f08006f;
        public static final int setting_txt5 = 0x7f080070;
        public static final int setting_txt6 = 0x7f080071;
        public static final int setting_txt7 = 0x7f080072;
        public static final int setting_txt8 = 0x7f0800b8;
        public static final int setting_txt9 = 0x7f0800b9;
        public static final int call_user = 0x7f080073;
        public static final int ask_call_user = 0x7f080074;
        public static final int succ_call_user = 0x7f080075;
        public static final int fail_call_user = 0x7f080076;
        public static final int push_call_user = 0x7f080077;
        public static final int fail_user_list = 0x7f080078;
        public static final int gps_diag_title = 0x7f080079;
        public static final int gps_diag_body = 0x7f08007a;
        public static final int gps_diag_yes = 0x7f08007b;
        public static final int gps_diag_no = 0x7f08007c;
        public static final int channel = 0x7f080061;
        public static final int log_type = 0x7f080062;
        public static final int location = 0x7f080063;
        public static final int location_err = 0x7f080064;
        public static final int location_null = 0x7f080065;
        public static final int delete = 0x7f080066;
        public static final int message = 0x7f08005f;
        public static final int image = 0x7f08005e;
        public static final int talk = 0x7f08005d;
        public static final int video = 0x7f0800af;
        public static final int video_his = 0x7f080060;
        public static final int camera = 0x7f0800ae;
        public static final int flash = 0x7f0800ad;
        public static final int save = 0x7f0800b0;
        public static final int username = 0x7f0800b1;
        public static final int password = 0x7f0800b2;
        public static final int uri = 0x7f0800b3;
        public static final int username_hint = 0x7f0800b5;
        public static final int password_hint = 0x7f0800b4;
        public static final int default_bitrate = 0x7f0800b6;
        public static final int default_stream = 0x7f0800b7;
        public static final int directory_create_err = 0x7f08007f;
        public static final int image_save = 0x7f080080;
        public static final int image_save_err = 0x7f08007e;
        public static final int no_imagefile = 0x7f080081;
        public static final int receive_image = 0x7f080082;
        public static final int txt_size_txt = 0x7f080083;
        public static final int txt_encoding_err = 0x7f080084;
        public static final int receive_txt = 0x7f080085;
        public static final int no_permission = 0x7f080086;
        public static final int need_delay = 0x7f080087;
        public static final int play_err = 0x7f080089;
        public static final int fail_voice_talk = 0x7f080088;
        public static final int no_paring = 0x7f08008c;
        public static final int off_bluetooth = 0x7f08008a;
        public static final int unknown = 0x7f08008b;
        public static final int fail_bluetooth_connenct = 0x7f08008d;
        public static final int error = 0x7f08008e;
        public static final int fail_dialog = 0x7f08008f;
        public static final int state_connect = 0x7f080090;
        public static final int state_delay = 0x7f080091;
        public static final int state_disconnect = 0x7f080092;
        public static final int network_check = 0x7f080093;
        public static final int network_err = 0x7f080094;
        public static final int fail_connect = 0x7f080095;
        public static final int restart_app = 0x7f080096;
        public static final int other_login_user = 0x7f080097;
        public static final int other_login_user_ask_logout = 0x7f080098;
        public static final int other_login_user_do_logout = 0x7f080099;
        public static final int vitamio_demo_name = 0x7f08009a;
        public static final int img_size_txt = 0x7f08007d;
        public static final int local_video = 0x7f08009b;
        public static final int local_video_setsurface = 0x7f08009c;
        public static final int stream_video = 0x7f08009d;
        public static final int local_audio = 0x7f08009e;
        public static final int res_audio = 0x7f08009f;
        public static final int title_activity_video_subtitle_demo = 0x7f0800a0;
        public static final int action_settings = 0x7f0800a1;
        public static final int subtitle1 = 0x7f0800a2;
        public static final int subtitle12 = 0x7f0800a3;
        public static final int title_activity_media_player_subtitle = 0x7f0800a4;
        public static final int title_activity_video_view_subtitle = 0x7f0800a5;
        public static final int title_activity_video_subtitle_list = 0x7f0800a6;
        public static final int title_activity_video_buffer = 0x7f0800a7;
        public static final int openvideo1 = 0x7f0800a8;
        public static final int openvideo2 = 0x7f0800a9;
        public static final int hello_world = 0x7f0800ab;
        public static final int start = 0x7f0800ac;
        public static final int title_activity_live_streaming = 0x7f0800aa;
        public static final int cast_notification_connected_message = 0x7f080032;
        public static final int permission_receive_messages_label = 0x7f080004;
    }

    public static final class style {
        public static final int MediaController_SeekBar = 0x7f090000;
        public static final int MediaController_Text = 0x7f090001;
        public static final int Theme_IAPTheme = 0x7f090002;
        public static final int Theme_AppInvite_Preview_Base = 0x7f090003;
        public static final int Theme_AppInvite_Preview = 0x7f090004;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f090005;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f090006;
        public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f090007;
        public static final int WalletFragmentDefaultStyle = 0x7f090008;
        public static final int Dialog = 0x7f090009;
        public static final int NumberPicker = 0x7f09000a;
        public static final int NumberPickerDialog = 0x7f09000b;
        public static final int ProgessDialog = 0x7f09000c;
        public static final int RadioButton = 0x7f09000d;
        public static final int EditText = 0x7f09000e;
    }

    public static final class styleable {
        //Map
        public static final int[] MapAttrs = {
                R.attr.mapType,
                R.attr.cameraBearing,
                R.attr.cameraTargetLat,
                R.attr.cameraTargetLng,
                R.attr.cameraTilt,
                R.attr.cameraZoom,
                R.attr.liteMode,
                R.attr.uiCompass,
                R.attr.uiRotateGestures,
                R.attr.uiScrollGestures,
                R.attr.uiTiltGestures,
                R.attr.uiZoomControls,
                R.attr.uiZoomGestures,
                R.attr.useViewLifecycle,
                R.attr.zOrderOnTop,
                R.attr.uiMapToolbar,
                R.attr.ambientEnabled
        };
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_ambientEnabled = 16;
        //wallet
        public static final int CustomWalletTheme[] = {
                R.attr.windowTransitionStyle
        };
        public static final int CustomWalletTheme_windowTransitionStyle = 0;

        public static final int SignInButton[] = {
                R.attr.buttonSize,
                R.attr.colorScheme,
                R.attr.scopeUris
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        public static final int WalletFragmentOptions[] = {
                R.attr.appTheme,
                R.attr.environment,
                R.attr.fragmentStyle,
                R.attr.fragmentMode
        };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        public static final int WalletFragmentOptions_fragmentMode = 3;

        public static final int[] WalletFragmentStyle = {
                R.attr.buyButtonHeight,
                R.attr.buyButtonWidth,
                R.attr.buyButtonText,
                R.attr.buyButtonAppearance,
                R.attr.maskedWalletDetailsTextAppearance,
                R.attr.maskedWalletDetailsHeaderTextAppearance,
                R.attr.maskedWalletDetailsBackground,
                R.attr.maskedWalletDetailsButtonTextAppearance,
                R.attr.maskedWalletDetailsButtonBackground,
                R.attr.maskedWalletDetailsLogoTextColor,
                R.attr.maskedWalletDetailsLogoImageType
        };
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;


        public static final int[] AdsAttrs = {
                R.attr.adSize,
                R.attr.adSizes,
                R.attr.adUnitId
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;


        public static final int[] LoadingImageView = {
                R.attr.imageAspectRatioAdjust,
                R.attr.imageAspectRatio,
                R.attr.circleCrop
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

    }
}
