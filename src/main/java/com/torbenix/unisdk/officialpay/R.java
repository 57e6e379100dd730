package com.torbenix.unisdk.officialpay;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int innerrect_inner_corner_color = 0;
        public static final int innerrect_inner_corner_length = 1;
        public static final int innerrect_inner_corner_width = 2;
        public static final int innerrect_inner_height = 3;
        public static final int innerrect_inner_margintop = 4;
        public static final int innerrect_inner_scan_bitmap = 5;
        public static final int innerrect_inner_scan_iscircle = 6;
        public static final int innerrect_inner_scan_speed = 7;
        public static final int innerrect_inner_width = 8;
        public static final int[] innerrect = {R.attr.inner_corner_color, R.attr.inner_corner_length, R.attr.inner_corner_width, R.attr.inner_height, R.attr.inner_margintop, R.attr.inner_scan_bitmap, R.attr.inner_scan_iscircle, R.attr.inner_scan_speed, R.attr.inner_width};

        private styleable() {
        }
    }

    public static final class style {
        public static final int ejoysdk_qrcode_activity_theme = 2131755571;

        private style() {
        }
    }

    public static final class string {
        public static final int qrcode_desc = 2131689742;
        public static final int qrcode_neterror = 2131689743;

        private string() {
        }
    }

    public static final class layout {
        public static final int ejoysdk_qrcode_scan = 2131427375;

        private layout() {
        }
    }

    public static final class id {
        public static final int close = 2131230817;
        public static final int qrcodeViewContainer = 2131231004;

        private id() {
        }
    }

    public static final class drawable {
        public static final int close_icon = 2131165277;
        public static final int ejoysdk_notification_smallicon = 2131165326;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int qrcode_area_corner_height = 2131099902;
        public static final int qrcode_area_corner_width = 2131099903;
        public static final int qrcode_area_height = 2131099904;
        public static final int qrcode_area_scan_line_height = 2131099905;
        public static final int qrcode_area_scan_text_size = 2131099906;
        public static final int qrcode_area_scan_text_size_margin_top = 2131099907;
        public static final int qrcode_area_width = 2131099908;

        private dimen() {
        }
    }

    public static final class color {
        public static final int bg_color = 2131034142;
        public static final int cc = 2131034155;
        public static final int contents_text = 2131034185;
        public static final int encode_view = 2131034203;
        public static final int grgray = 2131034208;
        public static final int header = 2131034209;
        public static final int help_button_view = 2131034210;
        public static final int help_view = 2131034211;
        public static final int possible_result_points = 2131034299;
        public static final int result_image_border = 2131034308;
        public static final int result_minor_text = 2131034309;
        public static final int result_points = 2131034310;
        public static final int result_text = 2131034311;
        public static final int result_view = 2131034312;
        public static final int sbc_header_text = 2131034315;
        public static final int sbc_header_view = 2131034316;
        public static final int sbc_layout_view = 2131034317;
        public static final int sbc_list_item = 2131034318;
        public static final int sbc_page_number_text = 2131034319;
        public static final int sbc_snippet_text = 2131034320;
        public static final int share_text = 2131034325;
        public static final int share_view = 2131034326;
        public static final int status_text = 2131034327;
        public static final int status_view = 2131034328;
        public static final int transparent = 2131034337;
        public static final int viewfinder_frame = 2131034361;
        public static final int viewfinder_laser = 2131034362;
        public static final int viewfinder_mask = 2131034363;
        public static final int viewfinder_scan_bg_color = 2131034364;
        public static final int viewfinder_scan_inner_corner_color = 2131034365;
        public static final int viewfinder_scan_line_color = 2131034366;
        public static final int viewfinder_text_color = 2131034367;

        private color() {
        }
    }

    public static final class attr {
        public static final int inner_corner_color = 2130903364;
        public static final int inner_corner_length = 2130903365;
        public static final int inner_corner_width = 2130903366;
        public static final int inner_height = 2130903367;
        public static final int inner_margintop = 2130903368;
        public static final int inner_scan_bitmap = 2130903369;
        public static final int inner_scan_iscircle = 2130903370;
        public static final int inner_scan_speed = 2130903371;
        public static final int inner_width = 2130903372;

        private attr() {
        }
    }
}
