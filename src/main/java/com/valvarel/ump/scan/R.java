package com.valvarel.ump.scan;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int new_ui_tip_bg_color = 0x7f0600b4;

        private color() {
        }
    }

    public static final class dimen {
        public static final int album_corner_big_radius = 0x7f070051;
        public static final int album_corner_radius = 0x7f070052;
        public static final int album_view_height = 0x7f070053;
        public static final int album_view_older_people_width = 0x7f070054;
        public static final int album_view_width = 0x7f070055;
        public static final int back_view_container_height = 0x7f070056;
        public static final int back_view_container_width = 0x7f070057;
        public static final int back_view_height = 0x7f070058;
        public static final int back_view_height_downgrade = 0x7f070059;
        public static final int back_view_margin_left = 0x7f07005a;
        public static final int back_view_margin_top = 0x7f07005b;
        public static final int back_view_width = 0x7f07005c;
        public static final int bar_scan_ray_view_height = 0x7f07005d;
        public static final int bar_scan_ray_view_width = 0x7f07005e;
        public static final int center_reminder_height = 0x7f070062;
        public static final int center_reminder_height_2 = 0x7f070063;
        public static final int center_reminder_width = 0x7f070064;
        public static final int scan_guide_text_margin = 0x7f070109;
        public static final int scan_guide_text_margin_2 = 0x7f07010a;
        public static final int scan_image_margin_bottom = 0x7f07010b;
        public static final int scan_image_margin_left = 0x7f07010c;
        public static final int scan_image_margin_top = 0x7f07010d;
        public static final int scan_loading_icon_older_people_width = 0x7f07010e;
        public static final int scan_loading_icon_width = 0x7f07010f;
        public static final int scan_loading_text_margin_top = 0x7f070110;
        public static final int scan_multi_codes_icon_widths = 0x7f070111;
        public static final int scan_ray_margin_bottom = 0x7f070112;
        public static final int scan_ray_margin_top = 0x7f070113;
        public static final int scan_ray_padding = 0x7f070114;
        public static final int scan_ray_window_height = 0x7f070115;
        public static final int scan_window_corner_width = 0x7f070116;
        public static final int scroll_bottom_view_height_2 = 0x7f070117;
        public static final int scroll_bottom_view_height_2_1 = 0x7f070118;
        public static final int scroll_bottom_view_height_3 = 0x7f070119;
        public static final int torch_margin_bottom = 0x7f07012a;
        public static final int torch_margin_bottom_2 = 0x7f07012b;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int album_new = 0x7f080056;
        public static final int camera_rectangle = 0x7f08006f;
        public static final int cancel_new = 0x7f080070;
        public static final int new_ui_tip_bg = 0x7f080100;
        public static final int no_network_icon = 0x7f080101;
        public static final int scan_aimingbox_ld = 0x7f08011f;
        public static final int scan_aimingbox_lu = 0x7f080120;
        public static final int scan_aimingbox_rd = 0x7f080121;
        public static final int scan_aimingbox_ru = 0x7f080122;
        public static final int scan_flashlight_effect = 0x7f080123;
        public static final int scan_flashlight_normal = 0x7f080124;
        public static final int scan_from_album_click = 0x7f080125;
        public static final int scan_from_album_normal = 0x7f080126;
        public static final int scan_from_album_selector = 0x7f080127;
        public static final int scan_icon_enter = 0x7f08012a;
        public static final int scan_loading_icon = 0x7f08012b;
        public static final int scan_ma_blue_circle = 0x7f08012c;
        public static final int scan_ray = 0x7f08012d;
        public static final int scan_ray_new = 0x7f08012e;
        public static final int scan_ray_new_window = 0x7f08012f;
        public static final int scan_window_corner = 0x7f080130;
        public static final int titlebar_back = 0x7f080145;
        public static final int torch_off = 0x7f080149;
        public static final int torch_off_new = 0x7f08014a;
        public static final int torch_on = 0x7f08014b;
        public static final int torch_on_new = 0x7f08014c;

        private drawable() {
        }
    }

    public static final class id {
        public static final int angle_item_tag = 0x7f090044;
        public static final int back_press = 0x7f090049;
        public static final int ma_album = 0x7f090149;
        public static final int main_container = 0x7f09014c;
        public static final int multi_codes_breathe_view = 0x7f090158;
        public static final int scale_finder_view = 0x7f09019f;
        public static final int scan_bottom_view = 0x7f0901a0;
        public static final int scan_bottom_view_angle = 0x7f0901a1;
        public static final int scan_bottom_view_text = 0x7f0901a2;
        public static final int scan_frag_container = 0x7f0901a3;
        public static final int scan_loading_text = 0x7f0901a4;
        public static final int scan_loading_view = 0x7f0901a5;
        public static final int scan_masklayer_icon = 0x7f0901a6;
        public static final int scan_ray_container = 0x7f0901a7;
        public static final int scan_ray_view = 0x7f0901a8;
        public static final int surfaceView = 0x7f0901d6;
        public static final int tab_text = 0x7f0901d8;
        public static final int tail_view_tag = 0x7f0901e6;
        public static final int titleBar = 0x7f0901f3;
        public static final int title_bar_album = 0x7f0901f5;
        public static final int title_bar_back = 0x7f0901f6;
        public static final int title_bar_more = 0x7f0901f7;
        public static final int title_bar_payCode = 0x7f0901f8;
        public static final int title_text = 0x7f0901fa;
        public static final int top_view_container = 0x7f0901ff;
        public static final int torch_view = 0x7f090200;
        public static final int txt_qr_barcode_tip = 0x7f090222;

        private id() {
        }
    }

    public static final class layout {
        public static final int mp_scanexport_activity_scan = 0x7f0c005a;
        public static final int mp_scanexport_fragment_base_scan = 0x7f0c005b;
        public static final int mp_scanexport_scan_title_bar = 0x7f0c005c;
        public static final int mp_scanexport_view_ma_tool_top = 0x7f0c005d;

        private layout() {
        }
    }

    public static final class raw {
        public static final int beep = 0x7f0e0000;

        private raw() {
        }
    }

    public static final class string {
        public static final int activity_entry_album = 0x7f0f001b;
        public static final int activity_result_loading = 0x7f0f001c;
        public static final int activity_scan_tip1 = 0x7f0f001d;
        public static final int activity_torch_close = 0x7f0f001e;
        public static final int activity_torch_open = 0x7f0f001f;
        public static final int album = 0x7f0f0020;
        public static final int camera_no_permission = 0x7f0f003f;
        public static final int camera_open_error = 0x7f0f0040;
        public static final int camera_open_notice2 = 0x7f0f0041;
        public static final int camera_save_power_hint2 = 0x7f0f0042;
        public static final int close_page = 0x7f0f0047;
        public static final int close_torch = 0x7f0f0048;
        public static final int dummy_qr_barcode_tip = 0x7f0f0055;
        public static final int multi_codes_tip = 0x7f0f0114;
        public static final int old_camera_no_permission = 0x7f0f0117;
        public static final int open_torch = 0x7f0f011a;
        public static final int read_sdcard_no_permission = 0x7f0f0152;
        public static final int scan_exit = 0x7f0f015f;

        private string() {
        }
    }
}
