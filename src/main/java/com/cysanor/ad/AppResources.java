/*
 * Collects Android resource ids as int constants, sorted by resource kind into nested holder
 * classes for colors, dimensions, drawables, view ids, layouts and strings. No type holds state or
 * methods; every member is a public static final int set to a literal, which Java treats as a
 * compile-time constant and copies into each class that reads it. A caller passes one of these
 * values to an Android API that expects an id of the matching kind, such as a layout to inflate or
 * a string to load. The values only work while they equal the ids the build assigned to the
 * packaged resources.
 */
package com.cysanor.ad;

/**
 * 资源引用类
 *
 */
public final class AppResources {

    /**
     * 颜色资源
     *
     */
    public static final class ColorRes {

        /**
         * Declaration order does not matter for lookups: admodule_tex_heard_bg holds 2131361801
         * while the next constant, admodule_split_line, holds 2131361800. A new entry can go
         * anywhere in the class, but its value must be the id assigned to that color resource.
         */
        public static final int admodule_tex_heard_bg = 2131361801;
        public static final int admodule_split_line = 2131361800;
        public static final int admodule_text_dec = 2131361803;
        public static final int admodule_text = 2131361802;
        public static final int admodule_prompt = 2131361799;
        public static final int admodule_txt_down_dialog = 2131361804;
        public static final int admodule_install = 2131361798;

        /**
         * Each value is inlined into the calling classes at compile time, so editing a number here
         * takes effect only after those callers are rebuilt as well; a caller that is not rebuilt
         * keeps reading the old id.
         */
        public static final int  common_content_txt_1 =  2131361820;
        public static final int  common_title_txt_color =  2131361828;
        public static final int  common_title_txt_prs_color =  2131361829;
        public static final int  common_index_title_txt_color =  2131361821;
        public static final int  common_index_title_txt_prs_color =  2131361822;

        public static final int common_shape_view_bg1 =2131361824;;
        public static final int common_shape_view_bg2 =2131361825;
        /**
         * Every group uses the plain int type, so passing a color id where a drawable or string id
         * is expected compiles without error. An id that is absent from the packaged resource
         * table makes Android's Resources lookups throw Resources.NotFoundException at runtime.
         */
        public static final int common_bg_color =2131361819;
        public static final int common_night_mode_color =2131361823;
        public static final int common_transparent_color =2131361830;
        public static final int common_status_bar_color =2131361826;
        public static final int  common__divider_line_color =  2131361818;

        /**
         * Numbering is not contiguous: this block runs from 2131361917 to 2131361920, while the
         * entries above stop at 2131361830. No value can be worked out from a neighbor; each must
         * be copied exactly as assigned.
         */
        public static final int common_selector_index_title_nav_txt_color= 2131361919;
        public static final int common_selector_title_nav_txt_color= 2131361920;
        public static final int common_dialog_button_color = 2131361917;
        public static final int common_hope_dialog_button_color= 2131361918;


    }

    /**
     * 尺寸资源
     *
     */
    public static final class DimenRes {
        /**
         * A dimension id yields a size only when a caller resolves it against the current
         * configuration, so the same constant can give different pixel values on screens of
         * different density.
         */
        public static final int admodule_booktype_width =  2131099738;
        public static final int admodule_booktype_height = 2131099737;
        public static final int admodule_imageview_width = 2131099740;
        public static final int admodule_imageview_height =2131099739;
        public static final int adv_freed_imageview_width = 2131099742;
        public static final int adv_freed_imageview_height =2131099741;
        /**
         * One width constant serves both orientation-specific heights declared below; portrait and
         * landscape differ only in the height id a caller picks.
         */
        public static final int adv_imageview_width = 2131099747;
        public static final int adv_imageview_height_portrait = 2131099744; //竖屏高度
        public static final int adv_imageview_height_landscape = 2131099743; //横屏高度



        public static final int adv_imageview_original_width = 2131099746;
        public static final int adv_imageview_original_height = 2131099745;

    }

    /**
     * 图片资源
     *
     */
    public static final class DrawableRes{
        /**
         * Drawable ids form their own group. Two groups may use the same field name without
         * clashing, because each nested class is a separate scope and callers reach a field
         * through its class.
         */
        public static final int admodule_binner_default =  2130837566;
        public static final int admodule_icon_down_manager =  2130837573;
        public static final int admodule_shap_view_default_bg =  2130837577;
        public static final int admodule_shape_view_bg =  2130837578;
        public static final int admodule_earn_balance_fail =  2130837569;
        public static final int admodule_earn_balance_success =  2130837571;

        public static final int  common_bg_theme_title =  2130837605;
        public static final int  common_bg_index_header =  2130837603;
        public static final int  common_bg_index_theme_title =  2130837604;
        public static final int  common_book_category_cursor =  2130837606;
        public static final int common_bg_downloading_noti_progress =2130837602;
        public static final int common_icon_download_group =2130837610;
        public static final int common_bg_download_progress = 2130837601;
        public static final int common_selector_bg_download_btn = 2130837615;
        public static final int common_index_icon_right_nor = 2130837612;
        public static final int common_index_icon_right_prs = 2130837613;
        public static final int common_selector_index_icon_right = 2130837617;
        public static final int common_icon_back_nor = 2130837608;
        public static final int common_icon_back_prs = 2130837609;
        public static final int common_selector_icon_back = 2130837616;
        public static final int common_toast_bg = 2130837619;
        public static final int common_icon_loading = 2130837611;
        public static final int common_loading = 2130837614;

        public static final int common_selector_list = 2130837618;




        public static final int common_ad_app_default = 2130837599;
        public static final int common_ad_download_history = 2130837600;
        /**
         * logo is the only drawable entry without an admodule_ or common_ prefix, so a search by
         * prefix will miss it.
         */
        public static final int logo = 2130837691;
        public static final int common_dialog_button_bg_selector=2130837607;

        public static final int admodule_download_history =2130837568;
        public static final int admodule_calender_bg =2130837567;
        public static final int admodule_sign =2130837579;
        public static final int admodule_trumpet =2130837583;
        public static final int admodule_head_bgs =2130837572;
        public static final int admodule_rectangle =2130837576;
        public static final int admodule_item_lines =2130837574;
        public static final int admodule_earn_balance_footer_bg =2130837570;
        public static final int admodule_no_adv_default =2130837575;
        public static final int admodule_sign_calender_bg =2130837580;
        public static final int admodule_sign_calender_lift =2130837581;
        public static final int admodule_sign_calender_right =2130837582;
    }


    /**
     * View ids find a child view inside an inflated layout. An id only matches within a view tree
     * whose layout declares it, so a lookup against another tree returns null instead of a view.
     */
    public static final class IdRes {
        /**
         * 广告模块 引用资源
         */

        public static final int common_wgt_title_layout = 2131427553;
        public static final int common_wgt_title_right_view2 = 2131427557;
        public static final int common_wgt_title_right_view = 2131427556;
        public static final int common_wgt_title_title_view = 2131427555;
        public static final int common_wgt_title_left_view = 2131427554;
        /**
         * common_wgt_title_right_layout holds 2131427476, far below the 2131427553 to 2131427557
         * run of the other title entries, so ids of one widget need not sit next to each other.
         */
        public static final int common_wgt_title_right_layout=2131427476;

        public static final int dlg_upgrade_title_view=2131427542;
        public static final int dlg_upgrade_description_view=2131427543;
        public static final int dlg_upgrade_left_btn=2131427544;
        public static final int dlg_upgrade_btn_line=2131427545;
        public static final int dlg_upgrade_right_btn=2131427546;
        public static final int wgt_download_button=2131427547;
        public static final int wgt_download_progress=2131427548;
        public static final int wgt_downloading_icon_view=2131427549;
        public static final int linearLayout=2131427550;
        public static final int wgt_downloading_title_view=2131427551;
        public static final int wgt_downloading_progress=2131427552;
        public static final int item_download_date_view=2131427536;
        public static final int item_download_divider=2131427537;
        public static final int item_group_download_title_view=2131427538;
        public static final int item_group_download_empty_view=2131427539;
        public static final int item_download_size_view=2131427535;
        public static final int item_download_name_view=2131427534;
        public static final int item_download_icon_view=2131427533;
        public static final int act_download_listview=2131427526;
        public static final int alert_title_view=2131427527;
        public static final int alert_title_line_view=2131427528;
        public static final int alert_msg_view=2131427529;
        public static final int alert_left_btn=2131427530;
        public static final int alert_btn_line=2131427531;
        public static final int alert_right_btn=2131427532;
        /**
         * iv_icon and txt_tip, at 2131427335 and 2131427350, are the lowest values in this group;
         * every other entry falls between 2131427476 and 2131427557.
         */
        public static final int iv_icon=2131427335;
        public static final int txt_tip=2131427350;
        public static final int v_loading_main=2131427540;
        public static final int v_loading_mask=2131427541;

        /**
         * These ad-side ids span 2131427495 to 2131427525 without gaps across this block and the
         * next, but they are listed out of numeric order; for example, tv_data at 2131427497 comes
         * after monthDateView at 2131427498.
         */
        public static final int  act_book_category_viewpage=2131427495;
        public static final int   iv_admodule_imagecontent_ad=2131427496;
        public static final int   monthDateView=2131427498;
        public static final int   tv_data=2131427497;
        public static final int   ll_foot=2131427499;
        public static final int   tv_footer=2131427500;
        public static final int   rl_head=2131427501;
        public static final int   tv_tip_content=2131427502;
        public static final int   ivbtn_calender=2131427503;
        public static final int   earn_balance_calender_layout=2131427504;
        public static final int   earn_balance_calender_stub=2131427505;
        public static final int   earn_base_listview=2131427506;
        public static final int   ll_no_adv=2131427507;
        public static final int   btn_singn_in_compensation=2131427510;
        public static final int   tv_reminders=2131427509;
        public static final int   iv_defaule=2131427508;

        public static final int  earn_dl_view =2131427511;
        public static final int  tv_desc =2131427523;
        public static final int  tv_earn_feeds_desc =2131427520;
        public static final int  promotion_text =2131427522;
        public static final int  tv_title =2131427521;
        public static final int  iv_binner =2131427519;
        public static final int  earn_feeds_view =2131427518;
        public static final int  iv_content =2131427524;
        public static final int  tv_jump =2131427525;
        public static final int  tv_appname =2131427512;
        public static final int  tv_apsize  =2131427513;
        public static final int  tv_appdes  =2131427514;
        public static final int  tv_down_desc =2131427516;
        public static final int  tv_already_installed =2131427517;
        public static final int  item_download_btn =2131427515;
    }

    /**
     * 广告模块 引用资源
     */
    public static final class LayoutRes {
        /**
         * Layout ids are what an inflater or setContentView takes; every inflation builds a new
         * view tree, and the IdRes constants are then looked up inside that tree.
         */
        public static final int admodule_act_earn_balance_layout = 2130903071;
        public static final int admodule_bookshelf_ad_layout = 2130903072;
        public static final int admodule_calender_content_layout = 2130903073;
        public static final int admodule_earn_balance_footer = 2130903074;
        public static final int admodule_earn_balance_header = 2130903075;
        public static final int admodule_earn_balance_layout = 2130903076;
        public static final int admodule_earnapp_adlist_item = 2130903077;
        public static final int admodule_earnnormal_adlist_item =2130903078;
        public static final int admodule_insert_adv_layout = 2130903079;


        /**
         * 公用模块 引用资源
         */
        public static final int common_act_download_manager_layout = 2130903080;
        /**
         * An alert dialog built from this layout finds its parts through the alert_ constants in
         * IdRes, such as alert_title_view and alert_right_btn. Those ids only resolve inside a
         * tree inflated from a layout that declares them.
         */
        public static final int common_dlg_alert_dialog_layout = 2130903081;
        public static final int common_item_child_download_manager_layout =2130903082;
        public static final int common_item_group_download_manager_layout =2130903083;

        public static final int  common_wgt_download_btn =2130903087;
        public static final int common_wgt_download_notification_layout=2130903088;
        public static final int common_loading_layout =2130903084;
        /**
         * The same name exists in IdRes with 2131427553, while here it is 2130903089. The
         * enclosing class decides which one a caller gets: inflation needs
         * LayoutRes.common_wgt_title_layout, and a view lookup needs
         * IdRes.common_wgt_title_layout.
         */
        public static final int common_wgt_title_layout =2130903089;
        public static final int common_toast_layout =2130903085;
        public static final int common_update_app_dialog_layout =2130903086;

    }

    /**
     * 广告 字符串资源
     */
    public static final class StringRes{
        /**
         * A string id resolves against the current locale, so one constant can give different text
         * from one configuration to another.
         */
        public static final int admodule_txt_app_size = 2131034134;
        public static final int admodule_txt_common_cancel = 2131034135;
        public static final int admodule_txt_app_sdk_size =2131034133;
        public static final int admodule_txt_earn_balance_footer = 2131034140;
        public static final int admodule_txt_get_ad_fail = 2131034141;
        public static final int admodule_txt_get_all_already_tongbi = 2131034142;
        public static final int admodule_txt_get_today_already_tongbi = 2131034143;
        public static final int admodule_txt_make_tongbi = 2131034145;
        public static final int admodule_txt_down_app_reminder = 2131034137;
        public static final int admodule_txt_app_make_tongbi = 2131034132;
        public static final int admodule_txt_app_make_daijingjuan = 2131034131;
        public static final int admodule_txt_earn_balance = 2131034139;
        public static final int admodule_txt_daily_welfare =2131034136;


        /**
         * These general entries have no admodule_ prefix but sit in the same class as the ad
         * texts; moving one into another nested class would change the qualified name every caller
         * uses.
         */
        public static final int comm_net_error =2131034191;
        public static final int alert_title=2131034155;
        public static final int cancel=2131034169;
        public static final int confirm=2131034192;


        public static final int admodule_txt_a_key_award =2131034130;
        public static final int update_now =2131034453;
        public static final int cmmn_download =2131034174;
        public static final int cmmn_pause = 2131034182;
        public static final int cmmn_download_delete =2131034175;
        public static final int cmmn_continue = 2131034173;
        public static final int comm_download_tip3 =2131034189;
        public static final int admodule_txt_down_install =2131034138;
        public static final int comm_app_install_succees =2131034188;



        public static final int comm_install =2131034190;
        /**
         * The four numbered variants hold consecutive values, 2131034149 to 2131034152, but
         * nothing in this class enforces that. Code should name each constant rather than add an
         * offset to the first one.
         */
        public static final int admodule_txt_onclick_earn_normal1 =2131034149;
        public static final int admodule_txt_onclick_earn_normal2 =2131034150;
        public static final int admodule_txt_onclick_earn_normal3 =2131034151;
        public static final int admodule_txt_onclick_earn_normal4 =2131034152;
        public static final int admodule_txt_get_tongbi_fail =2131034144;
        public static final int admodule_txt_singn_1 =2131034153;
        public static final int admodule_txt_singn_2 =2131034154;
        /**
         * Like the sign-in pair above, these three numbered texts are separate constants with
         * adjacent values, 2131034146 to 2131034148, and each must be referenced by its own name.
         */
        public static final int admodule_txt_no_ad_1 =2131034146;
        public static final int admodule_txt_no_ad_2 =2131034147;
        public static final int admodule_txt_no_ad_3 =2131034148;


        /**
         * These download-status and error strings are grouped together in the listing only; their
         * values range from 2131034183 to 2131034365 with gaps, so none can be derived from its
         * neighbors.
         */
        public static final int cmmn_unknown = 2131034183;
        public static final int download_notification = 2131034199;
        public static final int txt_download_fail =2131034309;
        public static final int txt_download_finish = 2131034310;
        public static final int txt_load_fail = 2131034337;
        public static final int txt_downloading=2131034312;
        public static final int txt_no_network=2131034344;
        public static final int txt_server_no_use = 2131034365;
        public static final int txt_sdcard_no_use = 2131034363;
        public static final int txt_server_error = 2131034364;
        public static final int txt_io_error = 2131034333;
        public static final int txt_data_format_error = 2131034302;
        public static final int txt_no_network_for_download=2131034345;

        /**
         * Download-manager texts follow; cmmn_download_tip1 at 2131034177 comes after
         * cmmn_download_tip2 at 2131034178, again showing that order in the listing does not
         * follow value order.
         */
        public static final int txt_download_manager =2131034311;
        public static final int cmmn_waiting = 2131034186;
        public static final int cmmn_downloaded = 2131034179;
        public static final int cmmn_download_tip2 = 2131034178;
        public static final int cmmn_download_tip1 = 2131034177;
        public static final int cmmn_download_file_size = 2131034176;
        public static final int cmmn_downloading = 2131034180;
        public static final int txt_loading = 2131034338;

        /**
         * The version-check and upgrade texts appear together in the listing, but their ids are
         * not adjacent: find_new_version holds 2131034200, while cmmn_check_download holds
         * 2131034170.
         */
        public static final int cmmn_check_version_fail =2131034172;
        public static final int find_new_version_no_description= 2131034201;
        public static final int find_new_version= 2131034200;
        public static final int cmmn_is_new_version = 2131034181;
        public static final int cmmn_check_download= 2131034170;
        public static final int cmmn_check_upgrade= 2131034171;
        public static final int cmmn_upgrade_fail= 2131034185;
        public static final int cmmn_upgrade_downloading= 2131034184;
        /**
         * yester holds 2131034460, the largest value in StringRes; string ids in this class run
         * from 2131034130, at admodule_txt_a_key_award, up to this one.
         */
        public static final int yester= 2131034460;




    }
}
