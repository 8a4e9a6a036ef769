package com.dallalia.project.fzwm;

public final class R
{

    public static final class xml
    {

        public static final int game_provider_paths = 2130968576;
        public static final int network_security_config = 2130968577;
        public static final int yh_file_paths = 2130968578;
    }

    public static final class style
    {

        public static final int CustomAppBaseTheme = 2131099648;
        public static final int CustomAppTheme = 2131099649;
        public static final int UnityThemeSelector = 2131099655;
        public static final int UnityThemeSelector_Translucent = 2131099656;
        public static final int iyh_activity_container = 2131099650;
        public static final int iyh_dialog_buy_quit = 2131099651;
        public static final int iyh_dialog_buy_quit_btn = 2131099652;
        public static final int iyh_dialog_buy_quit_btn_close = 2131099653;
        public static final int iyh_dialog_buy_quit_btn_continue = 2131099654;
    }

    public static final class string
    {

        public static final int app_name = 2131034121;
        public static final int game_check_version_error = 2131034112;
        public static final int game_download_apk_error = 2131034113;
        public static final int game_exit_str = 2131034114;
        public static final int game_hint_str = 2131034115;
        public static final int game_name = 2131034116;
        public static final int game_name_yinghun = 2131034120;
        public static final int game_not_found_sdcard = 2131034117;
        public static final int game_recheck_version = 2131034118;
        public static final int message_push_action = 2131034119;
    }

    public static final class layout
    {

        public static final int aaa = 2130903040;
        public static final int appupdater_activity_main = 2130903041;
        public static final int appupdater_fragment_dialog_checkedmsg = 2130903042;
        public static final int appupdater_fragment_dialog_progress = 2130903043;
        public static final int appupdater_layout_notification_download = 2130903044;
        public static final int game_dialog_check_error = 2130903045;
        public static final int game_dialog_input = 2130903046;
        public static final int iyh_activity_buy = 2130903047;
        public static final int iyh_dialog_buy_quit = 2130903048;
        public static final int iyh_fx_real_name = 2130903049;
    }

    public static final class id
    {

        public static final int activity_main = 2131230721;
        public static final int btn_cancel = 2131230725;
        public static final int btn_check_update = 2131230722;
        public static final int btn_ok = 2131230726;
        public static final int editText = 2131230720;
        public static final int edit_input = 2131230737;
        public static final int iyh_ali_view = 2131230747;
        public static final int iyh_btn_close = 2131230742;
        public static final int iyh_btn_ok = 2131230738;
        public static final int iyh_buy_head_view = 2131230739;
        public static final int iyh_buy_info_view = 2131230743;
        public static final int iyh_dialog_buy_quit_btn_close = 2131230756;
        public static final int iyh_dialog_buy_quit_btn_continue = 2131230757;
        public static final int iyh_iv_ali_buyment_select = 2131230751;
        public static final int iyh_iv_ali_icon = 2131230748;
        public static final int iyh_iv_wx_buyment_select = 2131230755;
        public static final int iyh_iv_wx_icon = 2131230753;
        public static final int iyh_real_btn_close = 2131230767;
        public static final int iyh_real_btn_ok = 2131230766;
        public static final int iyh_real_etx_idc = 2131230764;
        public static final int iyh_real_etx_name = 2131230762;
        public static final int iyh_real_layout_01 = 2131230758;
        public static final int iyh_real_t_idc = 2131230763;
        public static final int iyh_real_t_name = 2131230761;
        public static final int iyh_real_t_title = 2131230759;
        public static final int iyh_real_v_1 = 2131230760;
        public static final int iyh_tv_ali_text = 2131230749;
        public static final int iyh_tv_amount_unit = 2131230745;
        public static final int iyh_tv_buy_head_title = 2131230740;
        public static final int iyh_tv_product_amount = 2131230746;
        public static final int iyh_tv_product_name = 2131230744;
        public static final int iyh_tv_real_name_prompt = 2131230765;
        public static final int iyh_tv_wx_text = 2131230754;
        public static final int iyh_view_01 = 2131230741;
        public static final int iyh_view_02 = 2131230750;
        public static final int iyh_wx_view = 2131230752;
        public static final int layout_content = 2131230736;
        public static final int layout_root = 2131230735;
        public static final int notify_icon = 2131230730;
        public static final int notify_progress = 2131230732;
        public static final int notify_progress_percent = 2131230734;
        public static final int notify_progress_size = 2131230733;
        public static final int notify_title = 2131230731;
        public static final int progress_download = 2131230727;
        public static final int tv_msg = 2131230724;
        public static final int tv_progress_msg = 2131230728;
        public static final int tv_progress_percent = 2131230729;
        public static final int tv_title = 2131230723;
    }

    public static final class drawable
    {

        public static final int app_icon = 2130837504;
        public static final int appupdater_drawable_dialog_bg = 2130837505;
        public static final int appupdater_drawable_progress = 2130837506;
        public static final int appupdater_green_btn = 2130837507;
        public static final int appupdater_green_btn_normal_bg = 2130837508;
        public static final int appupdater_green_btn_pressed_bg = 2130837509;
        public static final int appupdater_white_btn = 2130837510;
        public static final int appupdater_white_btn_normal_bg = 2130837511;
        public static final int appupdater_white_btn_pressed_bg = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int iyh_account_button = 2130837514;
        public static final int iyh_activity_buy_layout = 2130837515;
        public static final int iyh_background = 2130837516;
        public static final int iyh_background_2 = 2130837517;
        public static final int iyh_button_blue = 2130837518;
        public static final int iyh_button_blue_default = 2130837519;
        public static final int iyh_button_blue_press = 2130837520;
        public static final int iyh_button_gray = 2130837521;
        public static final int iyh_button_gray_default = 2130837522;
        public static final int iyh_button_gray_press = 2130837523;
        public static final int iyh_buy_layout = 2130837524;
        public static final int iyh_dialog_buy_quit = 2130837525;
        public static final int iyh_dialog_buy_quit_btn = 2130837526;
        public static final int iyh_dialog_buy_quit_btn_default = 2130837527;
        public static final int iyh_dialog_buy_quit_btn_press = 2130837528;
        public static final int iyh_label_edit_row_bg = 2130837529;
        public static final int notifi_icon = 2130837530;
        public static final int unity_static_splash = 2130837531;
    }

    public static final class color
    {

        public static final int appupdater_black = 2131165184;
        public static final int appupdater_blue = 2131165185;
        public static final int appupdater_gray = 2131165186;
        public static final int appupdater_gray_dark = 2131165187;
        public static final int appupdater_gray_little = 2131165188;
        public static final int appupdater_green = 2131165189;
        public static final int appupdater_green_btn_normal = 2131165190;
        public static final int appupdater_green_btn_pressed = 2131165191;
        public static final int appupdater_red = 2131165192;
        public static final int appupdater_white = 2131165193;
        public static final int appupdater_white_btn_normal = 2131165194;
        public static final int appupdater_white_btn_pressed = 2131165195;
    }

    public static final class attr
    {
    }


    public R()
    {
    }
}
