package com.galvelio.doudou;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class dimen {
		public static final int dialog_edithpad=0x7f040005;
		public static final int dialog_linepad=0x7f040004;
		public static final int dialog_minwidth=0x7f040002;
		public static final int dialog_titlesize=0x7f040003;
		public static final int webview_horizontal_margin=0x7f040000;
		public static final int webview_vertical_margin=0x7f040001;
	}
	public static final class drawable {
		public static final int btn_queding_clicked=0x7f020000;
		public static final int btn_queding_normal=0x7f020001;
		public static final int btnok_img=0x7f020002;
		public static final int ddicon=0x7f020003;
		public static final int ddlogo=0x7f020004;
		public static final int dialogbkgrnd=0x7f020005;
		public static final int gonggao_ditu=0x7f020006;
		public static final int guestbtn=0x7f020007;
		public static final int icon=0x7f020008;
		public static final int icon_qq=0x7f020009;
		public static final int login_icon_pass=0x7f02000a;
		public static final int login_icon_user=0x7f02000b;
		public static final int loginbtn=0x7f02000c;
		public static final int loginedit=0x7f02000d;
		public static final int logo=0x7f02000e;
		public static final int regbtn=0x7f02000f;
		public static final int shbtnbg=0x7f020010;
		public static final int shbtnbgbot=0x7f020011;
		public static final int shdlgbkgd=0x7f020012;
		public static final int yllogo=0x7f020013;
	}
	public static final class id {
		public static final int btnGuest=0x7f060006;
		public static final int btnLogin=0x7f060005;
		public static final int btnLoginQQ=0x7f060011;
		public static final int btnLoginWX=0x7f060012;
		public static final int btnOK=0x7f06000b;
		public static final int btnRegiste=0x7f060004;
		public static final int btnRelogin=0x7f06000f;
		public static final int etPass1=0x7f060002;
		public static final int etPass2=0x7f060003;
		public static final int etUser=0x7f060001;
		public static final int gorate=0x7f060007;
		public static final int ivback=0x7f060009;
		public static final int ivplaceholder=0x7f06000a;
		public static final int loginLayout=0x7f060010;
		public static final int reloginRelogin=0x7f06000e;
		public static final int shareme=0x7f060008;
		public static final int tvError=0x7f06000d;
		public static final int tvTitle=0x7f060000;
		public static final int webview=0x7f06000c;
	}
	public static final class layout {
		public static final int registe=0x7f030000;
		public static final int sharedlg=0x7f030001;
		public static final int webviewpanel=0x7f030002;
		public static final int ysdkregiste=0x7f030003;
	}
	public static final class string {
		public static final int app_exittips=0x7f050006;
		public static final int app_exittips_title=0x7f050005;
		public static final int app_name=0x7f050000;
		public static final int beta_name=0x7f050001;
		public static final int btn_action=0x7f05000e;
		public static final int btn_guest_text=0x7f050011;
		public static final int btn_guest_text1=0x7f050012;
		public static final int btn_login_text=0x7f050010;
		public static final int btn_qqlogin=0x7f050014;
		public static final int btn_reg_text=0x7f05000f;
		public static final int btn_wxlogin=0x7f050013;
		public static final int dd_name=0x7f050003;
		public static final int goratestr=0x7f05001f;
		public static final int invalidplatform=0x7f050018;
		public static final int liketitle=0x7f05001c;
		public static final int login_title=0x7f050008;
		public static final int logining=0x7f050017;
		public static final int name_1sdk=0x7f050004;
		public static final int pass1_hint=0x7f05000c;
		public static final int pass2_hint=0x7f05000d;
		public static final int qq_name=0x7f050002;
		public static final int qqnickname=0x7f050015;
		public static final int reg_title=0x7f050007;
		public static final int shareapp=0x7f050019;
		public static final int sharedstr=0x7f050020;
		public static final int sharefailed=0x7f05001b;
		public static final int sharetext=0x7f05001a;
		public static final int starsstr=0x7f05001e;
		public static final int thankstips=0x7f05001d;
		public static final int user_hint_login=0x7f05000a;
		public static final int user_hint_reg=0x7f05000b;
		public static final int wxnickname=0x7f050016;
		public static final int ysdk_title=0x7f050009;
	}
}
