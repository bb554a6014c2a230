package com.torrorel.sdk;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int button_border = 2131099702;
        public static int color_pr_gradient1 = 2131099718;
        public static int color_pr_gradient2 = 2131099719;
        public static int color_pr_gradient3 = 2131099720;
        public static int transparent = 2131100402;
        public static int white = 2131100406;
    }
    public static final class drawable {
        private drawable() {}

        public static int a_button_close_bg = 2131230726;
        public static int a_color_background_gr = 2131230727;
        public static int a_dialog_bg = 2131230728;
        public static int a_ic_button_close = 2131230729;
        public static int background_sendingdata_layout = 2131230812;
        public static int btn_pause = 2131230819;
        public static int btn_play = 2131230820;
        public static int btn_record = 2131230825;
        public static int btn_stop = 2131230826;
        public static int btnback = 2131230827;
        public static int btnrect = 2131230828;
        public static int button1 = 2131230829;
        public static int camera = 2131230830;
        public static int custom_button_camera = 2131230852;
        public static int dialog_bg = 2131230858;
        public static int flogo = 2131230862;
        public static int frmvoice_progressrecorde = 2131230863;
        public static int glogo = 2131230864;
        public static int gradient = 2131230867;
        public static int ic_flash = 2131230871;
        public static int ico_btn_camera = 2131230885;
        public static int ico_btn_camera30 = 2131230886;
        public static int plogo = 2131231217;
        public static int rectangle = 2131231219;
        public static int rectangle_line = 2131231220;
        public static int rectbtn = 2131231227;
        public static int speech_record = 2131231232;
        public static int speech_record64 = 2131231233;
        public static int speech_stop = 2131231234;
        public static int tick_cion = 2131231239;
        public static int voice_back_text = 2131231242;
    }
    public static final class id {
        private id() {}

        public static int ALLImageFaceForOval = 2131296256;
        public static int AllView = 2131296258;
        public static int BottomView = 2131296261;
        public static int EditSendButton = 2131296263;
        public static int FaceLiveUI = 2131296265;
        public static int Header = 2131296266;
        public static int HoldFace = 2131296267;
        public static int MainForm2 = 2131296269;
        public static int MidLeftView = 2131296270;
        public static int MidLeftViewmrz = 2131296271;
        public static int MidRigthView = 2131296272;
        public static int MidRigthViewmrz = 2131296273;
        public static int MidView = 2131296274;
        public static int MidViewmrz = 2131296275;
        public static int OvalSurface = 2131296277;
        public static int Pnl1 = 2131296278;
        public static int Pnl1mrz = 2131296279;
        public static int Pnl2 = 2131296280;
        public static int Pnl3 = 2131296281;
        public static int PnlBoxs = 2131296282;
        public static int PnlText = 2131296283;
        public static int RecodeView = 2131296284;
        public static int START_CAMERA = 2131296290;
        public static int SelfieHeader = 2131296292;
        public static int TakeSelfie = 2131296295;
        public static int VoiceCloseFrame = 2131296296;
        public static int VoiceCloseFramemrz = 2131296297;
        public static int btnApplayVoice = 2131296392;
        public static int btnPlay = 2131296393;
        public static int btnRecord = 2131296394;
        public static int btnRejectVoice = 2131296395;
        public static int btnSep1 = 2131296396;
        public static int btnSep2 = 2131296397;
        public static int btnSep3 = 2131296398;
        public static int btnSep4 = 2131296399;
        public static int btnTakeSelfie = 2131296400;
        public static int camPreview = 2131296407;
        public static int camPreviewmrz = 2131296408;
        public static int camdacecontainer = 2131296409;
        public static int cameraView = 2131296411;
        public static int camera_preview = 2131296412;
        public static int camera_previewmrz = 2131296413;
        public static int capture = 2131296416;
        public static int capturemrz = 2131296417;
        public static int frmMainSelfie = 2131296521;
        public static int fucosview = 2131296522;
        public static int fucosviewmrz = 2131296523;
        public static int hinttext = 2131296536;
        public static int imgLogo = 2131296548;
        public static int imgSep1 = 2131296549;
        public static int imgSep2 = 2131296550;
        public static int imgSep3 = 2131296551;
        public static int imgSep4 = 2131296552;
        public static int lowerView = 2131296576;
        public static int lowerViewmrz = 2131296577;
        public static int mainpanel = 2131296578;
        public static int pnlLogo = 2131296671;
        public static int pnlProgress = 2131296672;
        public static int pnlRecorde = 2131296673;
        public static int pnlReview = 2131296674;
        public static int pnlStep1 = 2131296675;
        public static int pnlTakeSelfie = 2131296676;
        public static int progressBar = 2131296680;
        public static int radioEnglish = 2131296684;
        public static int radioFrench = 2131296685;
        public static int rgLangage = 2131296696;
        public static int selfiePreview = 2131296738;
        public static int surfaceView = 2131296772;
        public static int surfaceViewmrz = 2131296773;
        public static int textAboutMRZ = 2131296795;
        public static int textAboutPhotoID = 2131296796;
        public static int textViewMSG = 2131296803;
        public static int textViewMSGmrz = 2131296804;
        public static int textshow = 2131296814;
        public static int txtCaption = 2131296833;
        public static int txtHeader = 2131296834;
        public static int txtMessages = 2131296835;
        public static int txtSep1 = 2131296836;
        public static int txtSep2 = 2131296837;
        public static int txtSep3 = 2131296838;
        public static int txtSep4 = 2131296839;
        public static int upperview = 2131296844;
        public static int upperviewmrz = 2131296845;
        public static int wholeview = 2131296856;
        public static int wholeviewmrz = 2131296857;
    }
    public static final class layout {
        private layout() {}

        public static int activity_camface = 2131492892;
        public static int activity_getselfie = 2131492893;
        public static int activity_voice_recoring = 2131492895;
        public static int fragment_main = 2131492919;
        public static int frmcamerascannercard = 2131492920;
        public static int frmcamerascannermrz = 2131492921;
        public static int livenessui = 2131492923;
        public static int sendingprogressbar = 2131492989;
    }
    public static final class raw {
        private raw() {}

        public static int keep = 2131755011;
    }
    public static final class string {
        private string() {}

        public static int frmSpeakerVerification_Step1Header = 2131820665;
        public static int frmSpeakerVerification_Step2Header = 2131820666;
        public static int frmVoiceHeader = 2131820667;
    }
    public static final class style {
        private style() {}

        public static int CustomButton = 2131886357;
        public static int FlatTheme = 2131886362;
    }
}
