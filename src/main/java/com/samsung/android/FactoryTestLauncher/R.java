package com.samsung.android.FactoryTestLauncher;

public final class R {
    public static final class anim {
        /** Drop down animation
         */
        public static final int dropdown = 0x7f010000;
        /** fadein animation
         */
        public static final int fadein = 0x7f010001;
        /** fadeout animation
         */
        public static final int fadeout = 0x7f010002;
        /** riseup animation
         */
        public static final int riseup = 0x7f010003;
        /** slidedown animation
         */
        public static final int slidedown = 0x7f010004;
        /** slideup animation
         */
        public static final int slideup = 0x7f010005;
    }
    public static final class color {
        /** color of apps icon label
         */
        public static final int apps_icon_label_color = 0x7f020000;
        public static final int background_color = 0x7f020001;
        public static final int battery_color = 0x7f020002;
        public static final int battery_warning = 0x7f020003;
        public static final int default_bg = 0x7f020004;
        public static final int devider_color = 0x7f020005;
        /** color of functions description label
         */
        public static final int functionlist_desc_txtcolor = 0x7f020006;
        public static final int gray = 0x7f020007;
        /** main bottom color
         */
        public static final int home_bottom_layout_bg = 0x7f020008;
        /** main bottom shortcut color
         */
        public static final int home_bottom_sc_icon_enter = 0x7f020009;
        public static final int home_bottom_sc_icon_fail = 0x7f02000a;
        public static final int home_bottom_sc_icon_notest = 0x7f02000b;
        public static final int home_bottom_sc_icon_pass = 0x7f02000c;
        public static final int home_bottom_sc_text = 0x7f02000d;
        /** main legalnotice color
         */
        public static final int home_info_legalnotice_text = 0x7f02000e;
        public static final int home_info_lowbatt_bg = 0x7f02000f;
        public static final int home_info_modelname_text = 0x7f020010;
        /** more information box color
         */
        public static final int home_moreinfo_content_txtcolor = 0x7f020011;
        public static final int home_moreinfo_title_txtcolor = 0x7f020012;
        public static final int home_nvchecker_circle_enter_bg = 0x7f020013;
        /** nv list  background color
         */
        public static final int home_nvchecker_circle_green_bg = 0x7f020014;
        public static final int home_nvchecker_circle_pass_bg = 0x7f020015;
        public static final int home_nvchecker_other_text = 0x7f020016;
        public static final int home_nvchecker_pass_text = 0x7f020017;
        public static final int list_divider = 0x7f020018;
        /** Color of file item name
         */
        public static final int list_file_item_name = 0x7f020019;
        /** Color of file subitem name
         */
        public static final int list_file_subitem_name = 0x7f02001a;
        public static final int listview_bg = 0x7f02001b;
        /** color of tab raw
         */
        public static final int main_tab_default = 0x7f02001c;
        public static final int main_tab_select = 0x7f02001d;
        public static final int menu_color = 0x7f02001e;
        public static final int move_page_btn_bg = 0x7f02001f;
        public static final int path_indicator_arrow_bg = 0x7f020020;
        public static final int path_indicator_background = 0x7f020021;
        /** Color of path indicator button text
         */
        public static final int path_indicator_button_text = 0x7f020022;
        public static final int pathindicator_text = 0x7f020023;
        public static final int status_bar_color = 0x7f020024;
        public static final int sysinfo_batt_low_txtcolor = 0x7f020025;
        public static final int sysinfo_batt_normal_titletxtcolor = 0x7f020026;
        public static final int sysinfo_batt_normal_txtcolor = 0x7f020027;
        public static final int transparent = 0x7f020028;
        public static final int txtviewer_bg = 0x7f020029;
        public static final int white = 0x7f02002a;
    }
    public static final class drawable {
        public static final int battery_bar = 0x7f040000;
        public static final int battery_bar_charge = 0x7f040001;
        public static final int battery_bar_low = 0x7f040002;
        public static final int battery_bar_normal = 0x7f040003;
        public static final int battery_bar_over = 0x7f040004;
        public static final int border = 0x7f040005;
        public static final int circle_enter = 0x7f040006;
        public static final int circle_fail = 0x7f040007;
        public static final int circle_green = 0x7f040008;
        public static final int circle_none = 0x7f040009;
        public static final int circle_pass = 0x7f04000a;
        public static final int circle_thumb = 0x7f04000b;
        public static final int disconnect_cable = 0x7f04000c;
        public static final int hoem_pen = 0x7f04000d;
        public static final int home_apps_icon_15 = 0x7f04000e;
        public static final int home_apps_icon_15_noenter = 0x7f04000f;
        public static final int home_apps_icon_cn = 0x7f040010;
        /** home screen - failhistroy
         */
        public static final int home_apps_icon_fail = 0x7f040011;
        /** home screen - home hw test
         */
        public static final int home_apps_icon_hw = 0x7f040012;
        /** home screen - ime
         */
        public static final int home_apps_icon_ime = 0x7f040013;
        public static final int home_nvchecker_both_sim12_insert = 0x7f040014;
        public static final int home_nvchecker_esim_insert = 0x7f040015;
        /** home screen - nv checker
         */
        public static final int home_nvchecker_esim_notinsert = 0x7f040016;
        public static final int home_nvchecker_only_sim1_insert = 0x7f040017;
        public static final int home_nvchecker_only_sim2_insert = 0x7f040018;
        public static final int home_nvchecker_pen_insert = 0x7f040019;
        public static final int home_nvchecker_pen_notinsert = 0x7f04001a;
        public static final int home_nvchecker_sd_insert = 0x7f04001b;
        public static final int home_nvchecker_sd_notinsert = 0x7f04001c;
        public static final int home_nvchecker_sim12_notinsert = 0x7f04001d;
        public static final int home_nvchecker_sim_insert = 0x7f04001e;
        public static final int home_nvchecker_sim_notinsert = 0x7f04001f;
        public static final int home_sd = 0x7f040020;
        public static final int home_sim = 0x7f040021;
        public static final int home_sim2 = 0x7f040022;
        public static final int ic_ftl_download = 0x7f040023;
        public static final int ic_ftl_hqm = 0x7f040024;
        public static final int ic_ftl_myfiles = 0x7f040025;
        public static final int ic_ftl_reboot = 0x7f040026;
        public static final int ic_ftl_srs = 0x7f040027;
        public static final int ic_ftl_upload_mode = 0x7f040028;
        public static final int ic_launcher = 0x7f040029;
        public static final int ic_menu_search = 0x7f04002a;
        public static final int ic_shell = 0x7f04002b;
        public static final int jig_history_background = 0x7f04002c;
        public static final int jig_history_hidden_card = 0x7f04002d;
        public static final int myfiles_file_apk = 0x7f04002e;
        public static final int myfiles_file_hwp = 0x7f04002f;
        public static final int myfiles_file_pdf = 0x7f040030;
        public static final int myfiles_file_txt = 0x7f040031;
        public static final int myfiles_file_xls = 0x7f040032;
        public static final int myfiles_filemodify_copy = 0x7f040033;
        public static final int myfiles_filemodify_move = 0x7f040034;
        public static final int myfiles_filemodify_remove = 0x7f040035;
        public static final int myfiles_icon_audio = 0x7f040036;
        public static final int myfiles_icon_etc = 0x7f040037;
        public static final int myfiles_icon_file_zip = 0x7f040038;
        public static final int myfiles_icon_folder_item = 0x7f040039;
        public static final int myfiles_icon_folder_noitem = 0x7f04003a;
        public static final int myfiles_icon_image = 0x7f04003b;
        public static final int myfiles_icon_internalstorage = 0x7f04003c;
        public static final int myfiles_icon_link = 0x7f04003d;
        public static final int myfiles_icon_more_menu = 0x7f04003e;
        public static final int myfiles_icon_no_files = 0x7f04003f;
        public static final int myfiles_icon_refresh = 0x7f040040;
        public static final int myfiles_icon_root = 0x7f040041;
        public static final int myfiles_icon_sdcard = 0x7f040042;
        public static final int myfiles_icon_video = 0x7f040043;
        public static final int panel_ftl = 0x7f040044;
        public static final int slide_bar_thumb = 0x7f040045;
        public static final int transparent_background = 0x7f040046;
    }
    public static final class dimen {
        public static final int apps_icon_bar_size = 0x7f030000;
        public static final int apps_icon_size = 0x7f030001;
        public static final int funclist_desc_text_size = 0x7f030002;
        public static final int funclist_keystr_text_size = 0x7f030003;
        public static final int funclist_title_gap = 0x7f030004;
        public static final int funclist_title_text_size = 0x7f030005;
        public static final int hidden_card_height = 0x7f030006;
        public static final int hidden_card_width = 0x7f030007;
        public static final int home_bottom_apps_icon_size = 0x7f030008;
        public static final int home_bottom_apps_icon_text_gap = 0x7f030009;
        public static final int home_bottom_apps_text_size = 0x7f03000a;
        public static final int home_bottom_appslayout_height = 0x7f03000b;
        public static final int home_bottom_jighistory_height = 0x7f03000c;
        public static final int home_bottom_layout_height = 0x7f03000d;
        public static final int home_bottom_layout_side_padding = 0x7f03000e;
        public static final int home_bottom_sc_bottom_margin = 0x7f03000f;
        public static final int home_bottom_sc_icon_height = 0x7f030010;
        public static final int home_bottom_sc_inter_icon_gap = 0x7f030011;
        public static final int home_bottom_sc_mid_margin = 0x7f030012;
        public static final int home_bottom_sc_text_size = 0x7f030013;
        public static final int home_bottom_sclayout_height = 0x7f030014;
        public static final int home_info_content_size = 0x7f030015;
        public static final int home_info_inter_info_gap = 0x7f030016;
        public static final int home_info_inter_layout_gap = 0x7f030017;
        public static final int home_info_modelname_padding = 0x7f030018;
        public static final int home_info_modelname_text_size = 0x7f030019;
        public static final int home_info_padding = 0x7f03001a;
        public static final int home_info_slide_gap = 0x7f03001b;
        public static final int home_info_slide_height = 0x7f03001c;
        public static final int home_info_slide_info_text_size = 0x7f03001d;
        public static final int home_info_slide_thumb_size = 0x7f03001e;
        public static final int home_info_title_size = 0x7f03001f;
        public static final int home_legalnotice_padding = 0x7f030020;
        public static final int home_legalnotice_text_size = 0x7f030021;
        public static final int home_moreinfo_content_size = 0x7f030022;
        public static final int home_moreinfo_gap = 0x7f030023;
        public static final int home_moreinfo_title_size = 0x7f030024;
        public static final int home_nvchecker_icon_size = 0x7f030025;
        public static final int home_nvchecker_layout_height = 0x7f030026;
        public static final int home_nvchecker_small_text_size = 0x7f030027;
        public static final int home_nvchecker_text_size = 0x7f030028;
        public static final int home_nvchecker_title_size = 0x7f030029;
        public static final int list_file_date_text_size = 0x7f03002a;
        public static final int list_file_name_right_margin = 0x7f03002b;
        public static final int list_file_name_text_size = 0x7f03002c;
        public static final int list_icon_height = 0x7f03002d;
        public static final int list_icon_margin_left = 0x7f03002e;
        public static final int list_icon_margin_right = 0x7f03002f;
        public static final int list_icon_width = 0x7f030030;
        public static final int list_item_min_height = 0x7f030031;
        public static final int main_batterybar_layout_height = 0x7f030032;
        public static final int main_tab_layout_height = 0x7f030033;
        public static final int main_tab_text_size = 0x7f030034;
        public static final int movepage_btn_text_size = 0x7f030035;
        public static final int movepage_default_height = 0x7f030036;
        public static final int movepage_gap = 0x7f030037;
        public static final int movepage_title_text_size = 0x7f030038;
        public static final int myfiles_filemodify_gap = 0x7f030039;
        public static final int myfiles_filemodify_popup_gap = 0x7f03003a;
        public static final int myfiles_filemodify_popup_height = 0x7f03003b;
        public static final int myfiles_filemodify_popup_textsize = 0x7f03003c;
        public static final int myfiles_filemodify_popup_width = 0x7f03003d;
        public static final int myfiles_textviewer_page_layout_width = 0x7f03003e;
        public static final int nvchecker_icon_size = 0x7f03003f;
        public static final int nvchecker_padding = 0x7f030040;
        public static final int nvlist_title_size = 0x7f030041;
        public static final int path_indicator_arrow_size = 0x7f030042;
        public static final int path_indicator_button_padding_left = 0x7f030043;
        public static final int path_indicator_button_padding_right = 0x7f030044;
        public static final int path_indicator_button_text_size = 0x7f030045;
        public static final int popup_card_height = 0x7f030046;
        public static final int popup_card_width = 0x7f030047;
        public static final int screenrecord_subcontent_size = 0x7f030048;
        public static final int screenrecord_subtitle_size = 0x7f030049;
        public static final int screenrecord_title_size = 0x7f03004a;
        public static final int shortcut_icon_size = 0x7f03004b;
        public static final int sysinfo_deviceinfo_content_size = 0x7f03004c;
        public static final int sysinfo_modelname_size = 0x7f03004d;
        public static final int sysinfo_versioninfo_content_size = 0x7f03004e;
        public static final int sysinfo_versioninfo_title_size = 0x7f03004f;
        public static final int tablet_apps_icon_bar_size = 0x7f030050;
        public static final int tablet_apps_icon_size = 0x7f030051;
        public static final int tablet_nvchecker_icon_size = 0x7f030052;
        public static final int tablet_nvchecker_padding = 0x7f030053;
        public static final int tablet_nvlist_title_size = 0x7f030054;
        public static final int tablet_shortcut_icon_size = 0x7f030055;
        public static final int tablet_sysinfo_deviceinfo_content_size = 0x7f030056;
        public static final int tablet_sysinfo_modelname_size = 0x7f030057;
        public static final int tablet_sysinfo_versioninfo_content_size = 0x7f030058;
        public static final int tablet_sysinfo_versioninfo_title_size = 0x7f030059;
        public static final int title_bar_background_height = 0x7f03005a;
    }
    public static final class id {
        public static final int WiDS_send_speed = 0x7f050000;
        public static final int battery_text_1 = 0x7f050001;
        public static final int battery_text_2 = 0x7f050002;
        public static final int battery_text_3 = 0x7f050003;
        public static final int battery_text_4 = 0x7f050004;
        public static final int battery_view_1 = 0x7f050005;
        public static final int battery_view_2 = 0x7f050006;
        public static final int battery_view_3 = 0x7f050007;
        public static final int battery_view_4 = 0x7f050008;
        public static final int btnFirst = 0x7f050009;
        public static final int btnFourth = 0x7f05000a;
        public static final int btnSecond = 0x7f05000b;
        public static final int btnThird = 0x7f05000c;
        public static final int btn_localshell_cd = 0x7f05000d;
        public static final int btn_myfiles_cancel = 0x7f05000e;
        public static final int btn_myfiles_fileeditviewer_cancel = 0x7f05000f;
        public static final int btn_myfiles_fileeditviewer_save = 0x7f050010;
        public static final int btn_myfiles_modify = 0x7f050011;
        /** Internal Storage
         */
        public static final int btn_myfiles_path_internal_storage = 0x7f050012;
        public static final int btn_myfiles_path_root = 0x7f050013;
        /** SD card
         */
        public static final int btn_myfiles_path_sdcard = 0x7f050014;
        public static final int btn_myfiles_propertyviewer_refresh = 0x7f050015;
        public static final int button_apps = 0x7f050016;
        public static final int button_functions = 0x7f050017;
        public static final int button_home = 0x7f050018;
        public static final int cable_button = 0x7f050019;
        public static final int curpage_tv_txtviewer = 0x7f05001a;
        public static final int currRatioText = 0x7f05001b;
        public static final int currTransmitFileText = 0x7f05001c;
        public static final int detail_tv = 0x7f05001d;
        public static final int disconnect_cable = 0x7f05001e;
        public static final int dump = 0x7f05001f;
        public static final int dump_15 = 0x7f050020;
        public static final int dump_dumpstate = 0x7f050021;
        public static final int dump_native = 0x7f050022;
        public static final int efm = 0x7f050023;
        public static final int efmrealtimecontroller_bglayout = 0x7f050024;
        public static final int efmrealtimecontroller_scrolltv = 0x7f050025;
        public static final int efmrealtimecontroller_scrollview = 0x7f050026;
        public static final int efmrealtimecontroller_togglebtn = 0x7f050027;
        public static final int efmrealtimeview_scrollview = 0x7f050028;
        public static final int efmrealtimeview_tvlog = 0x7f050029;
        public static final int et_localshell_cmd_cmd = 0x7f05002a;
        public static final int et_localshell_cmd_path = 0x7f05002b;
        public static final int et_myfiles_fileeditviewer_content = 0x7f05002c;
        public static final int et_myflies_setpropdialog_input = 0x7f05002d;
        public static final int fileProgressBar = 0x7f05002e;
        public static final int file_icon = 0x7f05002f;
        public static final int filename_tv = 0x7f050030;
        /** Replacable fragment
         */
        public static final int fragment_place = 0x7f050031;
        public static final int ftl_dumpcount = 0x7f050032;
        public static final int ftl_version = 0x7f050033;
        public static final int goleft_txtviewer_btn = 0x7f050034;
        public static final int goright_txtviewer_btn = 0x7f050035;
        public static final int gv_main = 0x7f050036;
        public static final int history_layout = 0x7f050037;
        public static final int home_apps_15_iv = 0x7f050038;
        public static final int home_apps_15_ll = 0x7f050039;
        public static final int home_apps_15_tv = 0x7f05003a;
        public static final int home_apps_cn_iv = 0x7f05003b;
        public static final int home_apps_cn_ll = 0x7f05003c;
        public static final int home_apps_cn_tv = 0x7f05003d;
        public static final int home_apps_fail_iv = 0x7f05003e;
        public static final int home_apps_fail_ll = 0x7f05003f;
        public static final int home_apps_fail_tv = 0x7f050040;
        public static final int home_apps_hw_iv = 0x7f050041;
        public static final int home_apps_hw_ll = 0x7f050042;
        public static final int home_apps_hw_tv = 0x7f050043;
        public static final int home_apps_ime_iv = 0x7f050044;
        public static final int home_apps_ime_ll = 0x7f050045;
        public static final int home_apps_ime_tv = 0x7f050046;
        public static final int home_info_legalnotice_tv = 0x7f050047;
        public static final int home_info_moreinfo_sb = 0x7f050048;
        public static final int home_info_moreinfo_tv = 0x7f050049;
        public static final int home_ll_apps = 0x7f05004a;
        public static final int home_ll_bottom = 0x7f05004b;
        public static final int home_ll_nvchecker = 0x7f05004c;
        public static final int home_ll_shortcut = 0x7f05004d;
        public static final int home_ll_systeminfo = 0x7f05004e;
        public static final int home_moreinfo_item_bold1_content_result1_tv = 0x7f05004f;
        public static final int home_moreinfo_item_bold1_content_result2_tv = 0x7f050050;
        public static final int home_moreinfo_item_bold1_title_tv = 0x7f050051;
        public static final int home_moreinfo_item_bold2_content_result1_tv = 0x7f050052;
        public static final int home_moreinfo_item_bold2_content_result2_tv = 0x7f050053;
        public static final int home_moreinfo_item_bold2_title_tv = 0x7f050054;
        public static final int home_moreinfo_item_bold_nothing_content_result1_tv = 0x7f050055;
        public static final int home_moreinfo_item_bold_nothing_content_result2_tv = 0x7f050056;
        public static final int home_moreinfo_item_bold_nothing_title_tv = 0x7f050057;
        public static final int home_moreinfo_ll = 0x7f050058;
        public static final int home_moreinfo_lv = 0x7f050059;
        public static final int home_nvchecker_15_btn = 0x7f05005a;
        public static final int home_nvchecker_15_layout = 0x7f05005b;
        public static final int home_nvchecker_15_tv = 0x7f05005c;
        public static final int home_nvchecker_cal_btn = 0x7f05005d;
        public static final int home_nvchecker_cal_layout = 0x7f05005e;
        public static final int home_nvchecker_cal_tv = 0x7f05005f;
        public static final int home_nvchecker_esim_btn = 0x7f050060;
        public static final int home_nvchecker_esim_tv = 0x7f050061;
        public static final int home_nvchecker_final_btn = 0x7f050062;
        public static final int home_nvchecker_final_layout = 0x7f050063;
        public static final int home_nvchecker_final_tv = 0x7f050064;
        public static final int home_nvchecker_imei_btn = 0x7f050065;
        public static final int home_nvchecker_imei_layout = 0x7f050066;
        public static final int home_nvchecker_imei_tv = 0x7f050067;
        public static final int home_nvchecker_pen_btn = 0x7f050068;
        public static final int home_nvchecker_pen_tv = 0x7f050069;
        public static final int home_nvchecker_sd_btn = 0x7f05006a;
        public static final int home_nvchecker_sd_tv = 0x7f05006b;
        public static final int home_nvchecker_sim_btn = 0x7f05006c;
        public static final int home_nvchecker_sim_tv = 0x7f05006d;
        public static final int home_nvchecker_smd_btn = 0x7f05006e;
        public static final int home_nvchecker_smd_layout = 0x7f05006f;
        public static final int home_nvchecker_smd_tv = 0x7f050070;
        public static final int home_view_divisionline = 0x7f050071;
        public static final int home_view_space_for_jighistory = 0x7f050072;
        public static final int hsv_myfiles_fileeditviewer_title = 0x7f050073;
        public static final int image_iv = 0x7f050074;
        public static final int iv1 = 0x7f050075;
        public static final int jig_history_ccic_cc = 0x7f050076;
        public static final int jig_history_ccic_rid = 0x7f050077;
        public static final int jig_history_connector_cc = 0x7f050078;
        public static final int jig_history_connector_rid = 0x7f050079;
        public static final int jig_history_jig = 0x7f05007a;
        public static final int jig_history_list_view = 0x7f05007b;
        public static final int jig_history_time = 0x7f05007c;
        public static final int lastpage_tv_txtviewer = 0x7f05007d;
        public static final int listView1 = 0x7f05007e;
        public static final int ll_localshell_cmd = 0x7f05007f;
        public static final int ll_myfiles_fileeditviewer_savecancel = 0x7f050080;
        public static final int ll_myfiles_filemodify_copy = 0x7f050081;
        public static final int ll_myfiles_filemodify_remove = 0x7f050082;
        public static final int ll_myfiles_filemodify_rename = 0x7f050083;
        public static final int ll_myfiles_modify = 0x7f050084;
        public static final int lv_myfiles_propertyviewer_listview = 0x7f050085;
        /** File creation date
         */
        public static final int madedate_tv = 0x7f050086;
        public static final int main_layout = 0x7f050087;
        public static final int main_ll_bottomshortcut = 0x7f050088;
        public static final int main_ll_topshortcut = 0x7f050089;
        public static final int main_nvchecker_esimlayout = 0x7f05008a;
        public static final int main_nvchecker_sdlayout = 0x7f05008b;
        public static final int main_nvchecker_simlayout = 0x7f05008c;
        public static final int main_nvchecker_simswitching_direction = 0x7f05008d;
        public static final int main_nvchecker_spenlayout = 0x7f05008e;
        public static final int main_rl_center = 0x7f05008f;
        public static final int main_shortcut_1 = 0x7f050090;
        public static final int main_shortcut_2 = 0x7f050091;
        public static final int main_shortcut_3 = 0x7f050092;
        public static final int main_shortcut_4 = 0x7f050093;
        public static final int main_shortcut_5 = 0x7f050094;
        public static final int main_shortcut_6 = 0x7f050095;
        public static final int main_shortcut_7 = 0x7f050096;
        public static final int main_shortcut_8 = 0x7f050097;
        public static final int main_systeminfo_tv_hw_spec = 0x7f050098;
        public static final int main_systeminfo_tv_hw_spec_title = 0x7f050099;
        public static final int main_systeminfo_tv_model = 0x7f05009a;
        public static final int main_systeminfo_tv_octa = 0x7f05009b;
        public static final int main_systeminfo_tv_octatitle = 0x7f05009c;
        public static final int main_systeminfo_tv_pda = 0x7f05009d;
        public static final int main_systeminfo_tv_pdatitle = 0x7f05009e;
        public static final int main_systeminfo_tv_phone = 0x7f05009f;
        public static final int main_systeminfo_tv_phonetitle = 0x7f0500a0;
        public static final int main_systeminfo_tv_smsn = 0x7f0500a1;
        public static final int main_systeminfo_tv_smsn_title = 0x7f0500a2;
        public static final int main_systeminfo_tv_un = 0x7f0500a3;
        public static final int main_systeminfo_tv_untitle = 0x7f0500a4;
        public static final int movepage_cancel_btn = 0x7f0500a5;
        public static final int movepage_curpage_et = 0x7f0500a6;
        public static final int movepage_move_btn = 0x7f0500a7;
        public static final int movepage_next_btn = 0x7f0500a8;
        public static final int movepage_priv_btn = 0x7f0500a9;
        public static final int myfiles_btn_more_func = 0x7f0500aa;
        /** Layout for no files
         */
        public static final int myfiles_ll_nofiles = 0x7f0500ab;
        /** Path indicator
         */
        public static final int myfiles_path_indicator_hsv = 0x7f0500ac;
        public static final int myfiles_path_indicator_tv = 0x7f0500ad;
        public static final int myfileslistview_lv = 0x7f0500ae;
        public static final int nad20times_btn = 0x7f0500af;
        public static final int nad5_20times_btn = 0x7f0500b0;
        public static final int nv_hist = 0x7f0500b1;
        public static final int page_ll_txtviewer = 0x7f0500b2;
        public static final int pg_battery_bar1 = 0x7f0500b3;
        public static final int pg_battery_bar2 = 0x7f0500b4;
        public static final int progress = 0x7f0500b5;
        public static final int progressshape = 0x7f0500b6;
        public static final int screenrecord_encordingquality_high_rb = 0x7f0500b7;
        public static final int screenrecord_encordingquality_low_rb = 0x7f0500b8;
        public static final int screenrecord_encordingquality_mid_rb = 0x7f0500b9;
        public static final int screenrecord_encordingquality_rg = 0x7f0500ba;
        public static final int screenrecord_eraseall_btn = 0x7f0500bb;
        public static final int screenrecord_file_lv = 0x7f0500bc;
        public static final int screenrecord_nofile_ll = 0x7f0500bd;
        public static final int screenrecord_tgbtn = 0x7f0500be;
        public static final int search_btn_txtviewer = 0x7f0500bf;
        public static final int search_et_txtviewer = 0x7f0500c0;
        public static final int search_ll_txtviewer = 0x7f0500c1;
        public static final int slide_layout = 0x7f0500c2;
        public static final int spn_localshell_prevcmd = 0x7f0500c3;
        public static final int sv_localshell_cmd = 0x7f0500c4;
        public static final int sv_myflies_propertyviewer_search = 0x7f0500c5;
        public static final int text_cable_disable = 0x7f0500c6;
        public static final int text_cable_status = 0x7f0500c7;
        public static final int text_container = 0x7f0500c8;
        public static final int textviewer_hsv = 0x7f0500c9;
        public static final int textviewer_ll = 0x7f0500ca;
        public static final int textviewer_path_tv = 0x7f0500cb;
        public static final int textviewer_tv = 0x7f0500cc;
        public static final int title_bar_ll_txtviewer = 0x7f0500cd;
        public static final int title_horiscrollview = 0x7f0500ce;
        public static final int totalSizeText = 0x7f0500cf;
        public static final int tray_count = 0x7f0500d0;
        public static final int tv = 0x7f0500d1;
        public static final int tvDescription = 0x7f0500d2;
        public static final int tvKeyString = 0x7f0500d3;
        public static final int tvNumber = 0x7f0500d4;
        public static final int tvText = 0x7f0500d5;
        public static final int tvTitle = 0x7f0500d6;
        public static final int tv_myfiles_fileeditviewer_title = 0x7f0500d7;
        public static final int tv_myfiles_item_owner_group = 0x7f0500d8;
        public static final int tv_myfiles_item_owner_user = 0x7f0500d9;
        public static final int tv_myfiles_item_permission = 0x7f0500da;
        public static final int tv_myfiles_propertyviewer_property_name = 0x7f0500db;
        public static final int tv_myfiles_propertyviewer_property_value = 0x7f0500dc;
        public static final int tv_myflies_setpropdialog_prop = 0x7f0500dd;
        public static final int tv_popup_apqbid = 0x7f0500de;
        public static final int tv_popup_cpqbid = 0x7f0500df;
        public static final int video_view = 0x7f0500e0;
        /** main tab
         */
        public static final int view_apps = 0x7f0500e1;
        public static final int view_function = 0x7f0500e2;
        public static final int view_home = 0x7f0500e3;
        public static final int view_status_bar = 0x7f0500e4;
        public static final int wids = 0x7f0500e5;
        public static final int wids_ip_input = 0x7f0500e6;
        public static final int wireless_dump_service_end = 0x7f0500e7;
        public static final int wireless_dump_service_start = 0x7f0500e8;
        public static final int wireless_dump_service_start_one = 0x7f0500e9;
    }
    public static final class layout {
        /** alertdialog layout
         */
        public static final int alertdialog = 0x7f060000;
        /** apps layout
         */
        public static final int apps = 0x7f060001;
        public static final int cable_popup = 0x7f060002;
        public static final int devicereboot_layout = 0x7f060003;
        /** effm layout
         */
        public static final int efmrealtime_controller = 0x7f060004;
        /** efmrealtimeview layout
         */
        public static final int efmrealtime_view = 0x7f060005;
        /** ftl item
         */
        public static final int ftl_item = 0x7f060006;
        /** ftl list
         */
        public static final int ftl_list = 0x7f060007;
        public static final int functions = 0x7f060008;
        /** home layout
         */
        public static final int home = 0x7f060009;
        /** home apps layout
         */
        public static final int home_apps_view = 0x7f06000a;
        public static final int home_moreinfo_view = 0x7f06000b;
        public static final int home_moreinfo_view_item_bold1 = 0x7f06000c;
        public static final int home_moreinfo_view_item_bold2 = 0x7f06000d;
        public static final int home_moreinfo_view_item_bold_nothing = 0x7f06000e;
        /** home nvchecker layout
         */
        public static final int home_nvchecker_view = 0x7f06000f;
        /** home shortcut
         */
        public static final int home_shortcut_view = 0x7f060010;
        /** system info
         */
        public static final int home_systeminfo_view = 0x7f060011;
        /** item layout
         */
        public static final int item = 0x7f060012;
        public static final int jig_history_dialog = 0x7f060013;
        public static final int jig_history_listview = 0x7f060014;
        public static final int jig_history_service = 0x7f060015;
        public static final int localshell_cmd_view = 0x7f060016;
        public static final int localshell_main_layout = 0x7f060017;
        /** main layout
         */
        public static final int main = 0x7f060018;
        /** myfiles filemodify popup
         */
        public static final int myfiles_filebrowser_filemodify_popup = 0x7f060019;
        public static final int myfiles_filebrowser_layout = 0x7f06001a;
        /** text editor layout
         */
        public static final int myfiles_fileedit_viewer = 0x7f06001b;
        /** image viewer layout
         */
        public static final int myfiles_image_viewer = 0x7f06001c;
        /** list item layout
         */
        public static final int myfiles_list_item = 0x7f06001d;
        public static final int myfiles_property_item = 0x7f06001e;
        public static final int myfiles_property_setprop_dialog = 0x7f06001f;
        public static final int myfiles_property_viewer = 0x7f060020;
        /** text viewer layout
         */
        public static final int myfiles_text_viewer = 0x7f060021;
        public static final int myfiles_txtviewer_movepage_popup = 0x7f060022;
        public static final int myfiles_video_viewer = 0x7f060023;
        public static final int nad20times = 0x7f060024;
        public static final int nad5_20times = 0x7f060025;
        public static final int popup = 0x7f060026;
        public static final int screenrecord_layout = 0x7f060027;
        public static final int wireless_dump = 0x7f060028;
    }
    public static final class raw {
        public static final int lsi_cploglist = 0x7f070000;
        public static final int qc_cploglist = 0x7f070001;
        public static final int shortcut_infomation = 0x7f070002;
    }
    public static final class string {
        public static final int ap_qb_id = 0x7f080000;
        public static final int app_name = 0x7f080001;
        public static final int backbtn_twice = 0x7f080002;
        public static final int btn_ok = 0x7f080003;
        public static final int copybtn_no = 0x7f080004;
        public static final int copybtn_yes = 0x7f080005;
        public static final int cp_qb_id = 0x7f080006;
        public static final int dump = 0x7f080007;
        public static final int efm = 0x7f080008;
        public static final int filemodify_cancel = 0x7f080009;
        public static final int filemodify_copy = 0x7f08000a;
        public static final int filemodify_move = 0x7f08000b;
        public static final int filemodify_remove = 0x7f08000c;
        public static final int filemodify_rename = 0x7f08000d;
        public static final int filemodify_save = 0x7f08000e;
        public static final int home_apps_15 = 0x7f08000f;
        public static final int home_apps_cn = 0x7f080010;
        public static final int home_apps_failhist = 0x7f080011;
        public static final int home_apps_hmt = 0x7f080012;
        public static final int home_apps_ime = 0x7f080013;
        public static final int home_nvchecker_1 = 0x7f080014;
        public static final int home_nvchecker_2 = 0x7f080015;
        public static final int home_nvchecker_3 = 0x7f080016;
        public static final int home_nvchecker_4 = 0x7f080017;
        public static final int home_nvchecker_5 = 0x7f080018;
        public static final int home_nvchecker_dir_left = 0x7f080019;
        public static final int home_nvchecker_dir_right = 0x7f08001a;
        public static final int home_nvchecker_e = 0x7f08001b;
        public static final int home_nvchecker_f = 0x7f08001c;
        public static final int home_nvchecker_n = 0x7f08001d;
        public static final int home_nvchecker_p = 0x7f08001e;
        public static final int jig_history_cable_popup = 0x7f08001f;
        public static final int jig_history_cable_popup_title = 0x7f080020;
        public static final int jig_history_dialog_title = 0x7f080021;
        public static final int legalnotice = 0x7f080022;
        public static final int loading = 0x7f080023;
        public static final int main_tab_apps = 0x7f080024;
        public static final int main_tab_function = 0x7f080025;
        public static final int main_tab_main = 0x7f080026;
        public static final int msg_copy = 0x7f080027;
        public static final int nv_hist = 0x7f080028;
        public static final int popup_ver = 0x7f080029;
        public static final int slide_text = 0x7f08002a;
        public static final int srs_encordingquality_high = 0x7f08002b;
        public static final int srs_encordingquality_low = 0x7f08002c;
        public static final int srs_encordingquality_mid = 0x7f08002d;
        public static final int srs_encordingquality_quality = 0x7f08002e;
        public static final int srs_eraseall = 0x7f08002f;
        public static final int srs_screenrecording = 0x7f080030;
        public static final int srs_subtitle_option = 0x7f080031;
        public static final int srs_subtitle_record_files = 0x7f080032;
        public static final int srs_title_screenrecording = 0x7f080033;
        public static final int thereisnofiles = 0x7f080034;
        public static final int title_15 = 0x7f080035;
        public static final int title_activity_main = 0x7f080036;
        public static final int title_apchipid = 0x7f080037;
        public static final int title_blespenaddr = 0x7f080038;
        public static final int title_build_info = 0x7f080039;
        public static final int title_cal = 0x7f08003a;
        public static final int title_cal_date = 0x7f08003b;
        public static final int title_cellid = 0x7f08003c;
        public static final int title_ch = 0x7f08003d;
        public static final int title_copy = 0x7f08003e;
        public static final int title_deviceinfo = 0x7f08003f;
        public static final int title_esim = 0x7f080040;
        public static final int title_ewrite = 0x7f080041;
        public static final int title_final = 0x7f080042;
        public static final int title_front_cam_chip_id = 0x7f080043;
        public static final int title_frontcam = 0x7f080044;
        public static final int title_hw = 0x7f080045;
        public static final int title_hwid_slavepba = 0x7f080046;
        public static final int title_imei = 0x7f080047;
        public static final int title_lcdver = 0x7f080048;
        public static final int title_mfc = 0x7f080049;
        public static final int title_model = 0x7f08004a;
        public static final int title_nad_version = 0x7f08004b;
        public static final int title_nfc = 0x7f08004c;
        public static final int title_octa_cell_id = 0x7f08004d;
        public static final int title_octa_chip_id = 0x7f08004e;
        public static final int title_ois = 0x7f08004f;
        public static final int title_pda = 0x7f080050;
        public static final int title_pdic = 0x7f080051;
        public static final int title_phone = 0x7f080052;
        public static final int title_ram = 0x7f080053;
        public static final int title_rear_cam_chip_id = 0x7f080054;
        public static final int title_rearcam = 0x7f080055;
        public static final int title_refresh_rate = 0x7f080056;
        public static final int title_rfcaldate = 0x7f080057;
        public static final int title_rom = 0x7f080058;
        public static final int title_sd = 0x7f080059;
        public static final int title_sensorhub = 0x7f08005a;
        public static final int title_serialno = 0x7f08005b;
        public static final int title_sim = 0x7f08005c;
        public static final int title_smd = 0x7f08005d;
        public static final int title_smsn = 0x7f08005e;
        public static final int title_spen = 0x7f08005f;
        public static final int title_test = 0x7f080060;
        public static final int title_tsk = 0x7f080061;
        public static final int title_tsp1 = 0x7f080062;
        public static final int title_tsp2 = 0x7f080063;
        public static final int title_ufs = 0x7f080064;
        public static final int title_un = 0x7f080065;
        public static final int title_versioninfo = 0x7f080066;
        public static final int title_wifi = 0x7f080067;
        public static final int wids = 0x7f080068;
    }
    public static final class style {
        /** Application theme.
         */
        public static final int AppBaseTheme = 0x7f090000;
        public static final int DialogAnimation = 0x7f090001;
        public static final int Theme_FTL = 0x7f090002;
        public static final int browser_list_item = 0x7f090003;
        public static final int browser_sub_list_item = 0x7f090004;
        public static final int style_home_bottom_apps_icon = 0x7f090005;
        public static final int style_home_bottom_apps_text = 0x7f090006;
        public static final int style_home_bottom_sc_icon = 0x7f090007;
        public static final int style_home_nvchecker_image = 0x7f090008;
        public static final int style_home_nvchecker_layout = 0x7f090009;
        public static final int style_home_nvchecker_text = 0x7f09000a;
        public static final int style_systeminfo_legalnotice_layout = 0x7f09000b;
        public static final int style_systeminfo_moreinfo_content_layout = 0x7f09000c;
        public static final int style_systeminfo_moreinfo_content_textview = 0x7f09000d;
        public static final int style_systeminfo_moreinfo_title = 0x7f09000e;
        public static final int style_systeminfo_versioninfo_content = 0x7f09000f;
        public static final int style_systeminfo_versioninfo_layout = 0x7f090010;
        public static final int style_systeminfo_versioninfo_title = 0x7f090011;
    }
}
