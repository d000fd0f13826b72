/*
 * Declares integer constants for string resources, one field per name, each set to a hexadecimal
 * literal. Each field is static final with a constant initializer, so the compiler copies its
 * value into every class that reads it. A changed value therefore reaches a caller only once that
 * caller is recompiled, and the fields can also be used as switch case labels.
 */
package app.brand.res;

/**
 * Resources String Identifiers
 */
public final class StringIds {

    /**
     * The six fields from here through webapp_base_url_dev ascend among themselves, from
     * 0x7F10004D to 0x7F100271. The fields from abc_action_bar_home_description on form a second
     * ascending run that starts again at 0x7F100000, so the class as a whole is not sorted by
     * value.
     */
    public static final int auth_path = 0x7F10004D;

    public static final int domain = 0x7F1000C2;

    public static final int home_path = 0x7F100166;

    public static final int tv_app_url = 0x7F10025A;

    /**
     * webapp_base_url and webapp_base_url_dev hold adjacent values, 0x7F100270 and 0x7F100271.
     * youbora_account and youbora_account_dev at the end are paired the same way, with 0x7F100275
     * and 0x7F100276.
     */
    public static final int webapp_base_url = 0x7F100270;

    public static final int webapp_base_url_dev = 0x7F100271;

    /**
     * The abc_ fields from here down to abc_font_family_title_material run without a gap from
     * 0x7F100000 to 0x7F100013.
     */
    public static final int abc_action_bar_home_description = 0x7F100000;

    public static final int abc_action_bar_up_description = 0x7F100001;

    public static final int abc_action_menu_overflow_description = 0x7F100002;

    public static final int abc_action_mode_done = 0x7F100003;

    public static final int abc_activity_chooser_view_see_all = 0x7F100004;

    public static final int abc_activitychooserview_choose_application = 0x7F100005;

    public static final int abc_capital_off = 0x7F100006;

    public static final int abc_capital_on = 0x7F100007;

    public static final int abc_font_family_body_1_material = 0x7F100008;

    public static final int abc_font_family_body_2_material = 0x7F100009;

    public static final int abc_font_family_button_material = 0x7F10000A;

    public static final int abc_font_family_caption_material = 0x7F10000B;

    public static final int abc_font_family_display_1_material = 0x7F10000C;

    public static final int abc_font_family_display_2_material = 0x7F10000D;

    public static final int abc_font_family_display_3_material = 0x7F10000E;

    public static final int abc_font_family_display_4_material = 0x7F10000F;

    public static final int abc_font_family_headline_material = 0x7F100010;

    public static final int abc_font_family_menu_material = 0x7F100011;

    public static final int abc_font_family_subhead_material = 0x7F100012;

    public static final int abc_font_family_title_material = 0x7F100013;

    /**
     * After 0x7F100013 the next value here is 0x7F10001E, so the ten values 0x7F100014 to
     * 0x7F10001D have no field in this class.
     */
    public static final int abc_search_hint = 0x7F10001E;

    public static final int abc_searchview_description_clear = 0x7F10001F;

    public static final int abc_searchview_description_query = 0x7F100020;

    public static final int abc_searchview_description_search = 0x7F100021;

    public static final int abc_searchview_description_submit = 0x7F100022;

    public static final int abc_searchview_description_voice = 0x7F100023;

    public static final int abc_shareactionprovider_share_with = 0x7F100024;

    public static final int abc_shareactionprovider_share_with_application = 0x7F100025;

    public static final int abc_toolbar_collapse_description = 0x7F100026;

    /**
     * action_settings and app_name continue at 0x7F10002B and 0x7F10002C, after
     * abc_toolbar_collapse_description at 0x7F100026.
     */
    public static final int action_settings = 0x7F10002B;

    public static final int app_name = 0x7F10002C;

    public static final int audio = 0x7F10004C;

    /**
     * auth_path, declared at the top with 0x7F10004D, lies in value between audio (0x7F10004C) and
     * back_again_to_exit (0x7F10004E).
     */
    public static final int back_again_to_exit = 0x7F10004E;

    public static final int button_close = 0x7F100051;

    public static final int button_no = 0x7F100052;

    public static final int button_restart = 0x7F100053;

    public static final int button_stop = 0x7F100054;

    public static final int button_yes = 0x7F100055;

    public static final int cant_launch_video = 0x7F100056;

    /**
     * The cast_ fields are not contiguous: 0x7F100058, 0x7F10005C, 0x7F100061, 0x7F100065,
     * 0x7F10006C and 0x7F100070 fall inside their range but have no field.
     */
    public static final int cast_ad_label = 0x7F100057;

    public static final int cast_casting_to_device = 0x7F100059;

    public static final int cast_closed_captions = 0x7F10005A;

    public static final int cast_closed_captions_unavailable = 0x7F10005B;

    public static final int cast_disconnect = 0x7F10005D;

    public static final int cast_expanded_controller_ad_image_description = 0x7F10005E;

    public static final int cast_expanded_controller_ad_in_progress = 0x7F10005F;

    public static final int cast_expanded_controller_background_image = 0x7F100060;

    public static final int cast_expanded_controller_live_stream_indicator = 0x7F100062;

    public static final int cast_expanded_controller_loading = 0x7F100063;

    public static final int cast_expanded_controller_skip_ad_label = 0x7F100064;

    public static final int cast_forward = 0x7F100066;

    public static final int cast_forward_10 = 0x7F100067;

    public static final int cast_forward_30 = 0x7F100068;

    public static final int cast_intro_overlay_button_text = 0x7F100069;

    public static final int cast_invalid_stream_duration_text = 0x7F10006A;

    public static final int cast_invalid_stream_position_text = 0x7F10006B;

    public static final int cast_mute = 0x7F10006D;

    public static final int cast_notification_connected_message = 0x7F10006E;

    public static final int cast_notification_connecting_message = 0x7F10006F;

    public static final int cast_notification_disconnect = 0x7F100071;

    public static final int cast_pause = 0x7F100072;

    public static final int cast_play = 0x7F100073;

    public static final int cast_rewind = 0x7F100074;

    public static final int cast_rewind_10 = 0x7F100075;

    public static final int cast_rewind_30 = 0x7F100076;

    public static final int cast_seek_bar = 0x7F100077;

    public static final int cast_skip_next = 0x7F100078;

    public static final int cast_skip_prev = 0x7F100079;

    public static final int cast_stop = 0x7F10007A;

    public static final int cast_stop_live_stream = 0x7F10007B;

    public static final int cast_tracks_chooser_dialog_audio = 0x7F10007C;

    public static final int cast_tracks_chooser_dialog_cancel = 0x7F10007D;

    public static final int cast_tracks_chooser_dialog_closed_captions = 0x7F10007E;

    public static final int cast_tracks_chooser_dialog_default_track_name = 0x7F10007F;

    public static final int cast_tracks_chooser_dialog_none = 0x7F100080;

    public static final int cast_tracks_chooser_dialog_ok = 0x7F100081;

    public static final int cast_tracks_chooser_dialog_subtitles = 0x7F100082;

    public static final int cast_unmute = 0x7F100083;

    public static final int chromecast = 0x7F100088;

    /**
     * Each chromecast_..._app_id is followed by the matching chromecast_..._app_name with the next
     * value, e.g. 0x7F100089 and 0x7F10008A. chromecast_test_app_id at 0x7F100096 has no name
     * field after it.
     */
    public static final int chromecast_exl_app_id = 0x7F100089;

    public static final int chromecast_exl_app_name = 0x7F10008A;

    public static final int chromecast_holly_app_id = 0x7F10008B;

    public static final int chromecast_holly_app_name = 0x7F10008C;

    public static final int chromecast_quanora_app_id = 0x7F10008D;

    public static final int chromecast_quanora_app_name = 0x7F10008E;

    public static final int chromecast_remote = 0x7F10008F;

    public static final int chromecast_sal_app_id = 0x7F100090;

    public static final int chromecast_sal_app_name = 0x7F100091;

    public static final int chromecast_sky_app_id = 0x7F100092;

    public static final int chromecast_sky_app_name = 0x7F100093;

    public static final int chromecast_snr_app_id = 0x7F100094;

    public static final int chromecast_snr_app_name = 0x7F100095;

    public static final int chromecast_test_app_id = 0x7F100096;

    /**
     * The common_google_play_services_ fields skip 0x7F1000A9, between install_title (0x7F1000A8)
     * and notification_ticker (0x7F1000AA).
     */
    public static final int common_google_play_services_enable_button = 0x7F1000A3;

    public static final int common_google_play_services_enable_text = 0x7F1000A4;

    public static final int common_google_play_services_enable_title = 0x7F1000A5;

    public static final int common_google_play_services_install_button = 0x7F1000A6;

    public static final int common_google_play_services_install_text = 0x7F1000A7;

    public static final int common_google_play_services_install_title = 0x7F1000A8;

    public static final int common_google_play_services_notification_ticker = 0x7F1000AA;

    public static final int common_google_play_services_unknown_issue = 0x7F1000AB;

    public static final int common_google_play_services_unsupported_text = 0x7F1000AC;

    public static final int common_google_play_services_update_button = 0x7F1000AD;

    public static final int common_google_play_services_update_text = 0x7F1000AE;

    public static final int common_google_play_services_update_title = 0x7F1000AF;

    public static final int common_google_play_services_updating_text = 0x7F1000B0;

    public static final int common_google_play_services_wear_update_text = 0x7F1000B1;

    public static final int common_open_on_phone = 0x7F1000B2;

    public static final int common_signin_button_text = 0x7F1000B3;

    public static final int common_signin_button_text_long = 0x7F1000B4;

    public static final int couldBeBetter = 0x7F1000B7;

    public static final int decent = 0x7F1000BA;

    public static final int description = 0x7F1000BD;

    /**
     * domain, declared near the top as 0x7F1000C2, lies in value between description (0x7F1000BD)
     * and dont_ask_again (0x7F1000C3).
     */
    public static final int dont_ask_again = 0x7F1000C3;

    /**
     * The download_ fields run from 0x7F1000E0 to 0x7F1000EC but skip 0x7F1000E6, between
     * download_end_without_title and download_message_file_exists.
     */
    public static final int download_alert_title = 0x7F1000E0;

    public static final int download_cancel = 0x7F1000E1;

    public static final int download_delete = 0x7F1000E2;

    public static final int download_downloading = 0x7F1000E3;

    public static final int download_end = 0x7F1000E4;

    public static final int download_end_without_title = 0x7F1000E5;

    public static final int download_message_file_exists = 0x7F1000E7;

    public static final int download_message_max_download = 0x7F1000E8;

    public static final int download_movie_title = 0x7F1000E9;

    public static final int download_start = 0x7F1000EA;

    public static final int download_title_file_exists = 0x7F1000EB;

    public static final int download_title_max_download = 0x7F1000EC;

    public static final int enable_random_adaptation = 0x7F1000EF;

    /**
     * The error_ fields run contiguously from 0x7F1000F6 to 0x7F100106, and the exo_controls_
     * fields continue directly from 0x7F100107 to 0x7F10010D.
     */
    public static final int error = 0x7F1000F6;

    public static final int error_desc_unknown = 0x7F1000F7;

    public static final int error_drm_not_supported = 0x7F1000F8;

    public static final int error_drm_unknown = 0x7F1000F9;

    public static final int error_drm_unsupported_scheme = 0x7F1000FA;

    public static final int error_instantiating_decoder = 0x7F1000FB;

    public static final int error_lost_network = 0x7F1000FC;

    public static final int error_lost_network_message = 0x7F1000FD;

    public static final int error_network = 0x7F1000FE;

    public static final int error_no_decoder = 0x7F1000FF;

    public static final int error_no_secure_decoder = 0x7F100100;

    public static final int error_outside_ip = 0x7F100101;

    public static final int error_querying_decoders = 0x7F100102;

    public static final int error_subtitles = 0x7F100103;

    public static final int error_unsupported_audio = 0x7F100104;

    public static final int error_unsupported_video = 0x7F100105;

    public static final int error_webservice = 0x7F100106;

    public static final int exo_controls_fastforward_description = 0x7F100107;

    public static final int exo_controls_next_description = 0x7F100108;

    public static final int exo_controls_pause_description = 0x7F100109;

    public static final int exo_controls_play_description = 0x7F10010A;

    public static final int exo_controls_previous_description = 0x7F10010B;

    public static final int exo_controls_rewind_description = 0x7F10010C;

    public static final int exo_controls_stop_description = 0x7F10010D;

    /**
     * lorlarix_base_url (0x7F100163) breaks the alphabetical order of its neighbours but keeps
     * value order. home_path, declared at the top as 0x7F100166, falls between it and label_audio
     * (0x7F100170).
     */
    public static final int lorlarix_base_url = 0x7F100163;

    public static final int label_audio = 0x7F100170;

    public static final int label_download = 0x7F100171;

    public static final int label_format_videos = 0x7F100172;

    public static final int label_none = 0x7F100173;

    public static final int label_subtitles = 0x7F100174;

    public static final int library_message_no_movies = 0x7F10017A;

    public static final int library_title_no_movies = 0x7F10017B;

    public static final int license_out_of_date = 0x7F10017C;

    public static final int media_route_menu_title = 0x7F100183;

    /**
     * Within their range the mr_ fields skip 0x7F10018B, 0x7F100199, 0x7F10019B and 0x7F10019C.
     */
    public static final int mr_button_content_description = 0x7F100187;

    public static final int mr_cast_button_connected = 0x7F100188;

    public static final int mr_cast_button_connecting = 0x7F100189;

    public static final int mr_cast_button_disconnected = 0x7F10018A;

    public static final int mr_chooser_searching = 0x7F10018C;

    public static final int mr_chooser_title = 0x7F10018D;

    public static final int mr_controller_album_art = 0x7F10018E;

    public static final int mr_controller_casting_screen = 0x7F10018F;

    public static final int mr_controller_close_description = 0x7F100190;

    public static final int mr_controller_collapse_group = 0x7F100191;

    public static final int mr_controller_disconnect = 0x7F100192;

    public static final int mr_controller_expand_group = 0x7F100193;

    public static final int mr_controller_no_info_available = 0x7F100194;

    public static final int mr_controller_no_media_selected = 0x7F100195;

    public static final int mr_controller_pause = 0x7F100196;

    public static final int mr_controller_play = 0x7F100197;

    public static final int mr_controller_stop = 0x7F100198;

    public static final int mr_controller_volume_slider = 0x7F10019A;

    public static final int mr_system_route_name = 0x7F10019D;

    public static final int mr_user_route_category_name = 0x7F10019E;

    public static final int no = 0x7F1001BD;

    public static final int not_on_wifi_message = 0x7F1001BF;

    public static final int offline_message = 0x7F1001C7;

    public static final int offline_mode = 0x7F1001C8;

    public static final int online_mode = 0x7F1001CA;

    public static final int player_default_time = 0x7F1001E5;

    public static final int rate_title = 0x7F1001EB;

    public static final int rate_txt = 0x7F1001EC;

    public static final int reload_txt_btn = 0x7F100209;

    public static final int remind_me_later = 0x7F10020A;

    public static final int resumePlayBack_Text = 0x7F10020D;

    public static final int resumePlayBack_Title = 0x7F10020E;

    public static final int retry = 0x7F10020F;

    public static final int saved_language = 0x7F100217;

    public static final int search_menu_title = 0x7F10021A;

    public static final int selection_default = 0x7F100220;

    public static final int selection_default_none = 0x7F100221;

    public static final int selection_disabled = 0x7F100222;

    public static final int send_mail = 0x7F100223;

    public static final int share_subject = 0x7F10023F;

    public static final int share_title = 0x7F100240;

    public static final int sky_base_url = 0x7F100241;

    public static final int status_bar_notification_info_overflow = 0x7F100245;

    public static final int storage_permission_denied = 0x7F10024B;

    public static final int text = 0x7F10024E;

    public static final int tiptop = 0x7F10024F;

    /**
     * trailers_url (0x7F100259) is followed in value by tv_app_url's 0x7F10025A, declared at the
     * top, and then by unexpected_intent_action at 0x7F10025F.
     */
    public static final int trailers_url = 0x7F100259;

    public static final int unexpected_intent_action = 0x7F10025F;

    public static final int unpack_movie = 0x7F100260;

    public static final int unpack_movie_advertising = 0x7F100261;

    public static final int video = 0x7F100262;

    /**
     * The two webapp_base_url fields from the top (0x7F100270, 0x7F100271) fit in value between
     * warning at 0x7F10026F and yes at 0x7F100272.
     */
    public static final int warning = 0x7F10026F;

    public static final int yes = 0x7F100272;

    public static final int youbora_account = 0x7F100275;

    public static final int youbora_account_dev = 0x7F100276;
}
