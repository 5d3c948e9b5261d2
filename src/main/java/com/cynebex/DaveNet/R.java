package com.cynebex.DaveNet;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f050021;

    public static final int brown = 0x7f050028;

    public static final int button_color = 0x7f050029;

    public static final int purple_200 = 0x7f0502e4;

    public static final int purple_500 = 0x7f0502e5;

    public static final int purple_700 = 0x7f0502e6;

    public static final int teal_200 = 0x7f050300;

    public static final int teal_700 = 0x7f050301;

    public static final int white = 0x7f050304;
  }

  public static final class drawable {
    private drawable() {}

    public static final int back_icon_blue = 0x7f07007a;

    public static final int button_border = 0x7f070083;

    public static final int cirrus_button_color = 0x7f070084;

    public static final int custom_progressbar_drawable = 0x7f070097;

    public static final int home_page_icon = 0x7f07009f;

    public static final int ic_notification = 0x7f0700ab;

    public static final int my_library = 0x7f0700e7;

    public static final int share_icon = 0x7f070167;

    public static final int splash = 0x7f070168;
  }

  public static final class id {
    private id() {}

    public static final int backBtn = 0x7f080059;

    public static final int browserMain = 0x7f080065;

    public static final int browserView_loading = 0x7f080066;

    public static final int browserWebViewPlaceholder = 0x7f080067;

    public static final int browserWebview = 0x7f080068;

    public static final int browser_Pb_loading = 0x7f080069;

    public static final int browser_loading_view = 0x7f08006a;

    public static final int browser_retry_button = 0x7f08006b;

    public static final int browser_tv_loadingmsg = 0x7f08006c;

    public static final int camera_button_group = 0x7f080071;

    public static final int cancel_picture = 0x7f080073;

    public static final int cancel_right = 0x7f080074;

    public static final int docu_webview_layout = 0x7f0800af;

    public static final int document_header = 0x7f0800b0;

    public static final int downloadBtn = 0x7f0800b1;

    public static final int dummyWebView = 0x7f0800bb;

    public static final int flash_left = 0x7f0800d8;

    public static final int flash_picture = 0x7f0800d9;

    public static final int header_instruction = 0x7f0800e8;

    public static final int home_ll = 0x7f0800ed;

    public static final int loading_splash_view = 0x7f08010e;

    public static final int main = 0x7f080110;

    public static final int mainWebview = 0x7f080111;

    public static final int pb_loading = 0x7f08016f;

    public static final int retry_button = 0x7f08017b;

    public static final int rnc_scanner_camera_preview_container = 0x7f080181;

    public static final int scanning_line = 0x7f08018e;

    public static final int shareBtn = 0x7f0801b0;

    public static final int titleBar = 0x7f080201;

    public static final int topLayout = 0x7f080209;

    public static final int tv_loadingmsg = 0x7f080216;

    public static final int tv_title = 0x7f080217;

    public static final int webView = 0x7f080226;

    public static final int webViewPlaceholder = 0x7f080227;

    public static final int webview_loading_ll = 0x7f080228;

    public static final int webview_loading_progressbar = 0x7f080229;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_browser = 0x7f0b001c;

    public static final int activity_document_viewer = 0x7f0b001d;

    public static final int activity_main = 0x7f0b001e;

    public static final int activity_belritra_barcode = 0x7f0b001f;

    public static final int activity_splash = 0x7f0b0020;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int launcher_icon = 0x7f0d0000;
  }

  public static final class string {
    private string() {}

    public static final int UME_login_keepmesignedin_temp = 0x7f100000;

    public static final int UME_login_password_temp = 0x7f100001;

    public static final int UME_login_username_temp = 0x7f100002;

    public static final int achr_url = 0x7f10001e;

    public static final int addtoany_share_url = 0x7f10001f;

    public static final int addtoany_url = 0x7f100020;

    public static final int adobe_document_url = 0x7f100021;

    public static final int ahri_url = 0x7f100022;

    public static final int app_name = 0x7f100024;

    public static final int chat_url = 0x7f10002f;

    public static final int clean_url = 0x7f100030;

    public static final int commercial_url = 0x7f100032;

    public static final int contracting_business_url = 0x7f100045;

    public static final int cookieHaveKMSIKey = 0x7f100046;

    public static final int coolcalc_guide_url = 0x7f100047;

    public static final int dallasnews_url = 0x7f100048;

    public static final int davenet_svc_url = 0x7f100049;

    public static final int dealer_marketing_url = 0x7f10004a;

    public static final int dealer_url = 0x7f10004b;

    public static final int demo_url = 0x7f10004c;

    public static final int doc_viewer = 0x7f10004d;

    public static final int docusign_url = 0x7f10004e;

    public static final int energy_url = 0x7f10004f;

    public static final int enter_email_id = 0x7f100050;

    public static final int facebook_url = 0x7f100056;

    public static final int gcm_defaultSenderId = 0x7f100057;

    public static final int generate_pdf = 0x7f100058;

    public static final int google_api_key = 0x7f100059;

    public static final int google_app_id = 0x7f10005a;

    public static final int google_crash_reporting_api_key = 0x7f10005b;

    public static final int google_map_url = 0x7f10005c;

    public static final int google_storage_bucket = 0x7f10005d;

    public static final int hvac_financing_url = 0x7f10005f;

    public static final int image_url = 0x7f100061;

    public static final int insta_url = 0x7f100062;

    public static final int isAppAuthenticated = 0x7f100063;

    public static final int is_ume_remember_me = 0x7f100064;

    public static final int js_get_barcode_change_switch = 0x7f100066;

    public static final int js_get_barcode_service_switch = 0x7f100067;

    public static final int js_getiframe = 0x7f100068;

    public static final int js_initial_text = 0x7f100069;

    public static final int last_visited_url = 0x7f10006a;

    public static final int learnlennox_url = 0x7f10006b;

    public static final int cynebex_international_url = 0x7f10006c;

    public static final int cynebex_url = 0x7f10006d;

    public static final int lennoxinternational_url = 0x7f10006e;

    public static final int lennoxlive_url = 0x7f10006f;

    public static final int lennoxproposal_url = 0x7f100070;

    public static final int linkedin_url = 0x7f100071;

    public static final int linktr_url = 0x7f100072;

    public static final int logging_in_msg = 0x7f100073;

    public static final int logging_in_msg_no_internet_connection = 0x7f100074;

    public static final int logging_in_msg_none = 0x7f100075;

    public static final int logging_in_msg_one_min_delay = 0x7f100076;

    public static final int logging_in_msg_two_min_delay = 0x7f100077;

    public static final int network_not_connected_error_msg = 0x7f1000db;

    public static final int new_cynebex_url = 0x7f1000dc;

    public static final int p65_url = 0x7f1000dd;

    public static final int powerforms_docusign_url = 0x7f1000e3;

    public static final int privacy_policy_url = 0x7f1000e4;

    public static final int project_id = 0x7f1000e5;

    public static final int proposal_tool_url = 0x7f1000e6;

    public static final int pushcrew_url = 0x7f1000e7;

    public static final int quick_launch_billtrust_url = 0x7f1000e8;

    public static final int quick_launch_complete_url = 0x7f1000e9;

    public static final int quick_launch_sales_url = 0x7f1000ea;

    public static final int refresh_msg = 0x7f1000eb;

    public static final int retry_msg = 0x7f1000ec;

    public static final int rnc_export_excel_url = 0x7f1000ed;

    public static final int scan_result = 0x7f100129;

    public static final int sdcexe_url = 0x7f10012a;

    public static final int service_now_url = 0x7f10012f;

    public static final int snaphome_url = 0x7f100132;

    public static final int support_coolcalc_url = 0x7f100134;

    public static final int trustarc_url = 0x7f100135;

    public static final int ups_url = 0x7f100136;

    public static final int video_viewer = 0x7f100137;

    public static final int wfaa_url = 0x7f100138;

    public static final int x_url = 0x7f100139;

    public static final int youtube_url = 0x7f10013a;

    public static final int zillow_url = 0x7f10013b;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme = 0x7f110009;

    public static final int SplashTheme = 0x7f11018c;

    public static final int Theme_LPPOC = 0x7f110221;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules = 0x7f130000;

    public static final int data_extraction_rules = 0x7f130001;
  }
}
