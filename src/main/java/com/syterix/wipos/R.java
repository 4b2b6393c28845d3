package com.syterix.wipos;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f0e0020;

        public static int settings_section_test                = 0x7f0e00bb;
        public static int settings_section_licence             = 0x7f0e00af;
        public static int settings_section_receipt             = 0x7f0e00b6;
        public static int settings_section_paper_layout        = 0x7f0e00b2;
        public static int settings_section_print_behaviour     = 0x7f0e00b5;
        public static int settings_section_kitchen_printers    = 0x7f0e00ae;
        public static int settings_section_mykasih             = 0x7f0e00b1;
        public static int settings_section_weighing_scale_barcode = 0x7f0e00bc;
        public static int settings_section_item_plu_code       = 0x7f0e00ad;
        public static int settings_section_embedded_value      = 0x7f0e00a9;
        public static int settings_section_barcode_protocol    = 0x7f0e00a3;
        public static int settings_section_identity            = 0x7f0e00ab;
        public static int settings_section_region_language     = 0x7f0e00b7;
        public static int settings_section_payment             = 0x7f0e00b3;
        public static int settings_section_tax                 = 0x7f0e00ba;
        public static int settings_section_duitnow_qr          = 0x7f0e00a8;
        public static int settings_section_payment_methods     = 0x7f0e00b4;
        public static int settings_section_default_cashier_name = 0x7f0e00a6;
        public static int settings_section_employees_roles     = 0x7f0e00aa;
        public static int settings_section_shopping_mode       = 0x7f0e00b8;
        public static int settings_section_table_management    = 0x7f0e00b9;
        public static int settings_section_admin_passcode      = 0x7f0e00a2;
        public static int settings_section_lock_mode           = 0x7f0e00b0;
        public static int settings_section_idle_timeout        = 0x7f0e00ac;
        public static int settings_section_display             = 0x7f0e00a7;
        public static int settings_section_connection          = 0x7f0e00a5;
        public static int settings_section_business            = 0x7f0e00a4;

        public static int region_malaysia                      = 0x7f0e009d;
        public static int settings_field_language              = 0x7f0e00a0;
        public static int settings_field_region                = 0x7f0e00a1;
        public static int action_close                         = 0x7f0e001c;
        public static int action_cancel                        = 0x7f0e001b;
        public static int action_done                          = 0x7f0e001d;
        public static int action_send                          = 0x7f0e001e;

        public static int nav_checkout                 = 0x7f0e007d;
        public static int nav_customers                = 0x7f0e007e;
        public static int nav_transactions             = 0x7f0e0080;
        public static int nav_others                   = 0x7f0e007f;

        public static int others_section_business      = 0x7f0e0095;
        public static int others_last_sync             = 0x7f0e008d;
        public static int others_no_reports            = 0x7f0e0092;
        public static int others_log_report            = 0x7f0e008e;
        public static int others_log_report_subtitle   = 0x7f0e008f;
        public static int others_log_sent              = 0x7f0e0091;
        public static int others_log_send_failed       = 0x7f0e0090;
        public static int others_section_support       = 0x7f0e0096;
        public static int others_item_troubleshoot     = 0x7f0e008c;
        public static int others_item_customize        = 0x7f0e0087;
        public static int others_item_settings         = 0x7f0e008b;
        public static int others_item_addons           = 0x7f0e0085;
        public static int others_item_reports          = 0x7f0e0089;
        public static int others_item_inventory        = 0x7f0e0088;
        public static int others_item_restock          = 0x7f0e008a;
        public static int others_section_app           = 0x7f0e0094;
        public static int others_item_check_updates    = 0x7f0e0086;
        public static int others_footer_tagline        = 0x7f0e0084;
        public static int others_not_synced            = 0x7f0e0093;
        public static int others_send_log              = 0x7f0e0098;
        public static int others_send_log_subtitle     = 0x7f0e009a;
        public static int others_send_log_description  = 0x7f0e0099;
        public static int others_describe_optional     = 0x7f0e0083;
        public static int others_send_error_log        = 0x7f0e0097;
        public static int delete_all                   = 0x7f0e00bd;

        private string() {
        }
    }

    public static final class color {
        public static int black  = 0x7f050021;
        public static int white  = 0x7f05006b;
        public static int wipos_logo_background = 0x7f05006c;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        public static int wipos_logo = 0x7f0d0002;
        public static int wipos_logo_round = 0x7f0d0006;
        public static int wipos_logo_monochrome = 0x7f0d0005;
        public static int wipos_logo_foreground = 0x7f0d0004;
        public static int wipos_logo_background = 0x7f0d0003;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int wipos_logo = 0x7f070088;
        public static int wipos_logo2 = 0x7f070089;

        public static int logo_transparent = 0x7f070077;

        public static int duitnow_logo = 0x7f07006b;

        public static int login_backdrop            = 0x7f070076;
        public static int ic_launcher_background    = 0x7f070074;
        public static int ic_launcher_foreground    = 0x7f070075;

        private drawable() {
        }
    }

    public static final class font {
        public static int inter_light       = 0x7f080003;
        public static int inter_regular     = 0x7f080005;
        public static int inter_medium      = 0x7f080004;
        public static int inter_semibold    = 0x7f080006;
        public static int inter_bold        = 0x7f080000;
        public static int inter_extrabold   = 0x7f080001;
        public static int inter_extralight  = 0x7f080002;

        private font() {
        }
    }

    public static final class xml {
        public static int file_provider_paths         = 0x7f110002;
        public static int usb_device_filter           = 0x7f110005;
        public static int network_security_config     = 0x7f110004;
        public static int data_extraction_rules       = 0x7f110001;
        public static int backup_rules                = 0x7f110000;

        private xml() {
        }
    }

    public static final class style {
        public static int Theme_WiPOS = 0x7f0f010d;

        private style() {
        }
    }
}
