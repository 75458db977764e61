package com.solvidor.tv;

/**
 * Resource identifiers.
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static int launcher_background = 0x7f05006a;
        public static int launcher_foreground = 0x7f05006b;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0700a7;
        public static int ic_launcher_foreground = 0x7f0700a8;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int app_name_ar = 0x7f10001d;
        public static int gcm_defaultSenderId = 0x7f10004d;
        public static int google_api_key = 0x7f100056;
        public static int google_app_id = 0x7f100057;
        public static int google_crash_reporting_api_key = 0x7f100058;
        public static int google_storage_bucket = 0x7f100059;
        public static int project_id = 0x7f1000fb;
        public static int push_notification_channel_description = 0x7f1000fc;
        public static int push_notification_channel_name = 0x7f1000fd;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SolviDorTV = 0x7f110217;

        private style() {
        }
    }

    public static final class xml {
        public static int app_update_file_paths = 0x7f130000;
        public static int network_security_config = 0x7f130001;

        private xml() {
        }
    }
}
