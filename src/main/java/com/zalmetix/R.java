package com.zalmetix;

public final class R {
  private R() {}

  public static final class color {
    public static int back = 0x7f060022;
    public static int ic_launcher_background = 0x7f0600ac;
    public static int windowBackground = 0x7f0602f8;

    private color() {}
  }

  public static final class drawable {
    public static int js_assets_images_chequeplus = 0x7f0800a7;
    public static int js_assets_images_lightspot = 0x7f0800a8;
    public static int js_assets_images_mcc2 = 0x7f0800a9;
    public static int js_commons_images_accounticon = 0x7f0800aa;
    public static int js_commons_images_advers = 0x7f0800ab;
    public static int js_commons_images_analytics = 0x7f0800ac;
    public static int js_commons_images_ansar = 0x7f0800ad;
    public static int js_commons_images_application = 0x7f0800ae;
    public static int js_commons_images_backicon = 0x7f0800af;
    public static int js_commons_images_bagicon = 0x7f0800b0;
    public static int js_commons_images_bankaccount = 0x7f0800b1;
    public static int js_commons_images_bankcheque = 0x7f0800b2;
    public static int js_commons_images_barcode = 0x7f0800b3;
    public static int js_commons_images_bellicon = 0x7f0800b4;
    public static int js_commons_images_bill = 0x7f0800b5;
    public static int js_commons_images_bonds = 0x7f0800b6;
    public static int js_commons_images_book = 0x7f0800b7;
    public static int js_commons_images_branches = 0x7f0800b8;
    public static int js_commons_images_calendar = 0x7f0800b9;
    public static int js_commons_images_calendar2 = 0x7f0800ba;
    public static int js_commons_images_call = 0x7f0800bb;
    public static int js_commons_images_camera = 0x7f0800bc;
    public static int js_commons_images_cardpin = 0x7f0800bd;
    public static int js_commons_images_changepass = 0x7f0800be;
    public static int js_commons_images_chequebook = 0x7f0800bf;
    public static int js_commons_images_chequeconfirm = 0x7f0800c0;
    public static int js_commons_images_chequesubmit = 0x7f0800c1;
    public static int js_commons_images_city = 0x7f0800c2;
    public static int js_commons_images_close = 0x7f0800c3;
    public static int js_commons_images_coins = 0x7f0800c4;
    public static int js_commons_images_collapsible_arrow = 0x7f0800c5;
    public static int js_commons_images_color_palette = 0x7f0800c6;
    public static int js_commons_images_contact = 0x7f0800c7;
    public static int js_commons_images_coversation = 0x7f0800c8;
    public static int js_commons_images_delete = 0x7f0800c9;
    public static int js_commons_images_dey = 0x7f0800ca;
    public static int js_commons_images_dotsicon = 0x7f0800cb;
    public static int js_commons_images_down = 0x7f0800cc;
    public static int js_commons_images_down_bar = 0x7f0800cd;
    public static int js_commons_images_download = 0x7f0800ce;
    public static int js_commons_images_drawericon = 0x7f0800cf;
    public static int js_commons_images_edit = 0x7f0800d0;
    public static int js_commons_images_eghtesadnovin = 0x7f0800d1;
    public static int js_commons_images_electricity = 0x7f0800d2;
    public static int js_commons_images_ellipse = 0x7f0800d3;
    public static int js_commons_images_en = 0x7f0800d4;
    public static int js_commons_images_envelope = 0x7f0800d5;
    public static int js_commons_images_errortooltipicon = 0x7f0800d6;
    public static int js_commons_images_etc = 0x7f0800d7;
    public static int js_commons_images_etcb = 0x7f0800d8;
    public static int js_commons_images_etctag = 0x7f0800d9;
    public static int js_commons_images_exiticon = 0x7f0800da;
    public static int js_commons_images_eye = 0x7f0800db;
    public static int js_commons_images_eye_eng = 0x7f0800dc;
    public static int js_commons_images_eye_off = 0x7f0800dd;
    public static int js_commons_images_eye_off_eng = 0x7f0800de;
    public static int js_commons_images_fa = 0x7f0800df;
    public static int js_commons_images_facedetection = 0x7f0800e0;
    public static int js_commons_images_faceid = 0x7f0800e1;
    public static int js_commons_images_failed = 0x7f0800e2;
    public static int js_commons_images_failedeng = 0x7f0800e3;
    public static int js_commons_images_filesicon = 0x7f0800e4;
    public static int js_commons_images_filtericon = 0x7f0800e5;
    public static int js_commons_images_final_ansar_00311ansarbk = 0x7f0800e6;
    public static int js_commons_images_final_ansar_logo = 0x7f0800e7;
    public static int js_commons_images_final_ayandeh_ayandehbk = 0x7f0800e8;
    public static int js_commons_images_final_ayandeh_logo = 0x7f0800e9;
    public static int js_commons_images_final_dey_00311deybk = 0x7f0800ea;
    public static int js_commons_images_final_dey_logo = 0x7f0800eb;
    public static int js_commons_images_final_eghtesadnovin_00311eghtesadnovinbk = 0x7f0800ec;
    public static int js_commons_images_final_eghtesadnovin_logo = 0x7f0800ed;
    public static int js_commons_images_final_gardeshgari_00311gardeshgaribk3 = 0x7f0800ee;
    public static int js_commons_images_final_gardeshgari_logo = 0x7f0800ef;
    public static int js_commons_images_final_ghavamin_00311ghavaminbk = 0x7f0800f0;
    public static int js_commons_images_final_ghavamin_logo = 0x7f0800f1;
    public static int js_commons_images_final_hekmat_00311hekmatbk = 0x7f0800f2;
    public static int js_commons_images_final_hekmat_logo = 0x7f0800f3;
    public static int js_commons_images_final_iranvenezuela_00311iranvenezbk = 0x7f0800f4;
    public static int js_commons_images_final_iranvenezuela_logo = 0x7f0800f5;
    public static int js_commons_images_final_iranzamin_00311iranzaminbk = 0x7f0800f6;
    public static int js_commons_images_final_iranzamin_logo = 0x7f0800f7;
    public static int js_commons_images_final_karafarin_00311karafarinbk = 0x7f0800f8;
    public static int js_commons_images_final_karafarin_logo2 = 0x7f0800f9;
    public static int js_commons_images_final_keshavarzi_00311keshavarzibk = 0x7f0800fa;
    public static int js_commons_images_final_keshavarzi_logo = 0x7f0800fb;
    public static int js_commons_images_final_kosar_00311kosarbk = 0x7f0800fc;
    public static int js_commons_images_final_kosar_logo = 0x7f0800fd;
    public static int js_commons_images_final_maskan_00311maskanbk = 0x7f0800fe;
    public static int js_commons_images_final_maskan_logo = 0x7f0800ff;
    public static int js_commons_images_final_mehriran_00311mehriranbk = 0x7f080100;
    public static int js_commons_images_final_mehriran_logo = 0x7f080101;
    public static int js_commons_images_final_mellat_00311mellatbk = 0x7f080102;
    public static int js_commons_images_final_mellat_logo = 0x7f080103;
    public static int js_commons_images_final_melli_00311mellibk = 0x7f080104;
    public static int js_commons_images_final_melli_logo = 0x7f080105;
    public static int js_commons_images_final_parsian_00311parsianbk = 0x7f080106;
    public static int js_commons_images_final_parsian_logo = 0x7f080107;
    public static int js_commons_images_final_pasargad_logo = 0x7f080108;
    public static int js_commons_images_final_pasargad_pasargadbk = 0x7f080109;
    public static int js_commons_images_final_postbank_00311postbankbk = 0x7f08010a;
    public static int js_commons_images_final_postbank_logo = 0x7f08010b;
    public static int js_commons_images_final_refah_00311refahbk = 0x7f08010c;
    public static int js_commons_images_final_refah_logo = 0x7f08010d;
    public static int js_commons_images_final_resalat_00311resalatbk = 0x7f08010e;
    public static int js_commons_images_final_resalat_logo = 0x7f08010f;
    public static int js_commons_images_final_saderat_00311saderatbk = 0x7f080110;
    public static int js_commons_images_final_saderat_logo = 0x7f080111;
    public static int js_commons_images_final_saman_00311samanbk = 0x7f080112;
    public static int js_commons_images_final_saman_logo = 0x7f080113;
    public static int js_commons_images_final_sanatmadan_00311sanatmadanbk = 0x7f080114;
    public static int js_commons_images_final_sanatmadan_logo = 0x7f080115;
    public static int js_commons_images_final_sarmayeh_00311sarmayehbk = 0x7f080116;
    public static int js_commons_images_final_sarmayeh_logo = 0x7f080117;
    public static int js_commons_images_final_sepah_00311sepahbk = 0x7f080118;
    public static int js_commons_images_final_sepah_logo = 0x7f080119;
    public static int js_commons_images_final_shahr_00311shahrbk = 0x7f08011a;
    public static int js_commons_images_final_shahr_logo = 0x7f08011b;
    public static int js_commons_images_final_sina_00311sinabk = 0x7f08011c;
    public static int js_commons_images_final_sina_logo = 0x7f08011d;
    public static int js_commons_images_final_tejarat_00311tejaratbk = 0x7f08011e;
    public static int js_commons_images_final_tejarat_logo = 0x7f08011f;
    public static int js_commons_images_final_toseeh_00311toseehbk = 0x7f080120;
    public static int js_commons_images_final_toseeh_logo = 0x7f080121;
    public static int js_commons_images_final_toseehsaderat_00311toseehsaderatbk = 0x7f080122;
    public static int js_commons_images_final_toseehsaderat_logo = 0x7f080123;
    public static int js_commons_images_final_toseehtaavon_00311toseehtaavonbk = 0x7f080124;
    public static int js_commons_images_final_toseehtaavon_logo = 0x7f080125;
    public static int js_commons_images_finger = 0x7f080126;
    public static int js_commons_images_finger_down_eng = 0x7f080127;
    public static int js_commons_images_finger_eng = 0x7f080128;
    public static int js_commons_images_finger_up = 0x7f080129;
    public static int js_commons_images_finger_up_eng = 0x7f08012a;
    public static int js_commons_images_fingerprinticon = 0x7f08012b;
    public static int js_commons_images_flash_off = 0x7f08012c;
    public static int js_commons_images_flash_on = 0x7f08012d;
    public static int js_commons_images_fullscreen = 0x7f08012e;
    public static int js_commons_images_gardeshgari = 0x7f08012f;
    public static int js_commons_images_gas = 0x7f080130;
    public static int js_commons_images_ghavamin = 0x7f080131;
    public static int js_commons_images_giftcard = 0x7f080132;
    public static int js_commons_images_globe = 0x7f080133;
    public static int js_commons_images_guarantee = 0x7f080134;
    public static int js_commons_images_hamrah_aval = 0x7f080135;
    public static int js_commons_images_handcoinicon = 0x7f080136;
    public static int js_commons_images_handhomeicon = 0x7f080137;
    public static int js_commons_images_handsboxicon = 0x7f080138;
    public static int js_commons_images_handstockicon = 0x7f080139;
    public static int js_commons_images_hekmatiranian = 0x7f08013a;
    public static int js_commons_images_helpen = 0x7f08013b;
    public static int js_commons_images_helpfa = 0x7f08013c;
    public static int js_commons_images_idcardicon = 0x7f08013d;
    public static int js_commons_images_invitation = 0x7f08013e;
    public static int js_commons_images_irancell = 0x7f08013f;
    public static int js_commons_images_irancentralbank = 0x7f080140;
    public static int js_commons_images_iranpostbank = 0x7f080141;
    public static int js_commons_images_iranzamin = 0x7f080142;
    public static int js_commons_images_karafarin = 0x7f080143;
    public static int js_commons_images_keshavarzi = 0x7f080144;
    public static int js_commons_images_khavarmiane = 0x7f080145;
    public static int js_commons_images_kosar = 0x7f080146;
    public static int js_commons_images_left = 0x7f080147;
    public static int js_commons_images_lenear = 0x7f080148;
    public static int js_commons_images_lightspot = 0x7f080149;
    public static int js_commons_images_location = 0x7f08014a;
    public static int js_commons_images_lock = 0x7f08014b;
    public static int js_commons_images_logo = 0x7f08014c;
    public static int js_commons_images_mail = 0x7f08014d;
    public static int js_commons_images_manthinking = 0x7f08014e;
    public static int js_commons_images_mapicon = 0x7f08014f;
    public static int js_commons_images_maskan = 0x7f080150;
    public static int js_commons_images_maskancard = 0x7f080151;
    public static int js_commons_images_mci = 0x7f080152;
    public static int js_commons_images_mehr = 0x7f080153;
    public static int js_commons_images_mehreeghtesad = 0x7f080154;
    public static int js_commons_images_melal = 0x7f080155;
    public static int js_commons_images_mellat = 0x7f080156;
    public static int js_commons_images_melli = 0x7f080157;
    public static int js_commons_images_message = 0x7f080158;
    public static int js_commons_images_microphone = 0x7f080159;
    public static int js_commons_images_more = 0x7f08015a;
    public static int js_commons_images_moredown = 0x7f08015b;
    public static int js_commons_images_moreup = 0x7f08015c;
    public static int js_commons_images_municipality = 0x7f08015d;
    public static int js_commons_images_newemail = 0x7f08015e;
    public static int js_commons_images_news = 0x7f08015f;
    public static int js_commons_images_newspapper = 0x7f080160;
    public static int js_commons_images_noor = 0x7f080161;
    public static int js_commons_images_noun_follow_up = 0x7f080162;
    public static int js_commons_images_openaccount = 0x7f080163;
    public static int js_commons_images_paperpenicon = 0x7f080164;
    public static int js_commons_images_parsian = 0x7f080165;
    public static int js_commons_images_pasargad = 0x7f080166;
    public static int js_commons_images_passwordicon = 0x7f080167;
    public static int js_commons_images_paya = 0x7f080168;
    public static int js_commons_images_paymenticon = 0x7f080169;
    public static int js_commons_images_pelak = 0x7f08016a;
    public static int js_commons_images_pencil = 0x7f08016b;
    public static int js_commons_images_phone = 0x7f08016c;
    public static int js_commons_images_phone_book = 0x7f08016d;
    public static int js_commons_images_phone_company = 0x7f08016e;
    public static int js_commons_images_phonebook = 0x7f08016f;
    public static int js_commons_images_pie = 0x7f080170;
    public static int js_commons_images_pin = 0x7f080171;
    public static int js_commons_images_pinatm = 0x7f080172;
    public static int js_commons_images_pinatmselected = 0x7f080173;
    public static int js_commons_images_pinkiosk = 0x7f080174;
    public static int js_commons_images_pinkioskselected = 0x7f080175;
    public static int js_commons_images_pinselected = 0x7f080176;
    public static int js_commons_images_pishkhanicon = 0x7f080177;
    public static int js_commons_images_plus = 0x7f080178;
    public static int js_commons_images_ramznama = 0x7f080179;
    public static int js_commons_images_receipt = 0x7f08017a;
    public static int js_commons_images_refahkargaran = 0x7f08017b;
    public static int js_commons_images_refreshicon = 0x7f08017c;
    public static int js_commons_images_resalat = 0x7f08017d;
    public static int js_commons_images_right = 0x7f08017e;
    public static int js_commons_images_rightel = 0x7f08017f;
    public static int js_commons_images_route = 0x7f080180;
    public static int js_commons_images_saderat = 0x7f080181;
    public static int js_commons_images_saman = 0x7f080182;
    public static int js_commons_images_sanatvamadan = 0x7f080183;
    public static int js_commons_images_sarmayeh = 0x7f080184;
    public static int js_commons_images_satna = 0x7f080185;
    public static int js_commons_images_scan = 0x7f080186;
    public static int js_commons_images_search = 0x7f080187;
    public static int js_commons_images_security = 0x7f080188;
    public static int js_commons_images_send = 0x7f080189;
    public static int js_commons_images_sepah = 0x7f08018a;
    public static int js_commons_images_settingicon = 0x7f08018b;
    public static int js_commons_images_settingsdrawer = 0x7f08018c;
    public static int js_commons_images_shareicon = 0x7f08018d;
    public static int js_commons_images_sim = 0x7f08018e;
    public static int js_commons_images_simcardicon = 0x7f08018f;
    public static int js_commons_images_sina = 0x7f080190;
    public static int js_commons_images_smartphone = 0x7f080191;
    public static int js_commons_images_smartphone2 = 0x7f080192;
    public static int js_commons_images_socials = 0x7f080193;
    public static int js_commons_images_statementicon = 0x7f080194;
    public static int js_commons_images_success = 0x7f080195;
    public static int js_commons_images_successeng = 0x7f080196;
    public static int js_commons_images_taliya = 0x7f080197;
    public static int js_commons_images_tat = 0x7f080198;
    public static int js_commons_images_tejarat = 0x7f080199;
    public static int js_commons_images_thumbdown = 0x7f08019a;
    public static int js_commons_images_tickets = 0x7f08019b;
    public static int js_commons_images_tickicon = 0x7f08019c;
    public static int js_commons_images_tooltiptri = 0x7f08019d;
    public static int js_commons_images_tosesaderat = 0x7f08019e;
    public static int js_commons_images_tosetaavon = 0x7f08019f;
    public static int js_commons_images_unknown_bank = 0x7f0801a0;
    public static int js_commons_images_up = 0x7f0801a1;
    public static int js_commons_images_user = 0x7f0801a2;
    public static int js_commons_images_usericon = 0x7f0801a3;
    public static int js_commons_images_usernameicon = 0x7f0801a4;
    public static int js_commons_images_uuuu = 0x7f0801a5;
    public static int js_commons_images_voucher = 0x7f0801a6;
    public static int js_commons_images_water = 0x7f0801a7;
    public static int logo = 0x7f0801a8;
    public static int maskan_splash = 0x7f0801b3;
    public static int node_modules_reactnativeopenmap_src_img_applemaps = 0x7f0801cd;
    public static int node_modules_reactnativeopenmap_src_img_citymapper = 0x7f0801ce;
    public static int node_modules_reactnativeopenmap_src_img_googlemaps = 0x7f0801cf;
    public static int node_modules_reactnativeopenmap_src_img_lyft = 0x7f0801d0;
    public static int node_modules_reactnativeopenmap_src_img_moovit = 0x7f0801d1;
    public static int node_modules_reactnativeopenmap_src_img_transit = 0x7f0801d2;
    public static int node_modules_reactnativeopenmap_src_img_uber = 0x7f0801d3;
    public static int node_modules_reactnativeopenmap_src_img_waze = 0x7f0801d4;
    public static int node_modules_reactnativepaper_src_assets_backchevron = 0x7f0801d5;
    public static int node_modules_reactnativeratings_src_images_airbnbstar = 0x7f0801d6;
    public static int node_modules_reactnativeratings_src_images_airbnbstarselected = 0x7f0801d7;
    public static int node_modules_reactnativeratings_src_images_bell = 0x7f0801d8;
    public static int node_modules_reactnativeratings_src_images_heart = 0x7f0801d9;
    public static int node_modules_reactnativeratings_src_images_rocket = 0x7f0801da;
    public static int node_modules_reactnativeratings_src_images_star = 0x7f0801db;
    public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 0x7f0801dc;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f0801dd;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f0801de;
    public static int rn_edit_text_material = 0x7f0801fd;
    public static int splash_background = 0x7f080204;

    private drawable() {}
  }

  public static final class id {
    public static int anim = 0x7f090071;

    private id() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0a0034;
    public static int react_native_inspector_proxy_port = 0x7f0a0035;

    private integer() {}
  }

  public static final class layout {
    public static int launch_screen = 0x7f0c003a;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_foreground = 0x7f0e0001;
    public static int ic_launcher_round = 0x7f0e0002;

    private mipmap() {}
  }

  public static final class raw {
    public static int certum_trusted_root = 0x7f100000;
    public static int ecounter = 0x7f100001;
    public static int preproduct = 0x7f100004;
    public static int product = 0x7f100005;

    private raw() {}
  }

  public static final class string {
    public static int GET_PERSONAL_INFO_SECRET = 0x7f110000;
    public static int REDUX_KEY = 0x7f110001;
    public static int SIGNITURE = 0x7f110002;
    public static int appCenterAnalytics_whenToEnableAnalytics = 0x7f110024;
    public static int appCenterCrashes_whenToSendCrashes = 0x7f110025;
    public static int app_name = 0x7f110026;
    public static int build_config_package = 0x7f11002d;
    public static int config = 0x7f110062;
    public static int versionhash = 0x7f1100fa;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f12000a;
    public static int SplashTheme = 0x7f120189;

    private style() {}
  }

  public static final class xml {
    public static int filepaths = 0x7f140002;
    public static int network_security_config = 0x7f140003;

    private xml() {}
  }
}
