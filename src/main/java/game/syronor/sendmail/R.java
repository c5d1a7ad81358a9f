package game.syronor.sendmail;

public final class R {
	private R() {}

	public static final class string {
		public static final int sm_button_cancel = 0x7f0e0089;
		public static final int sm_button_faq = 0x7f0e008a;
		public static final int sm_button_inquiry = 0x7f0e008b;
		public static final int sm_dialog_body = 0x7f0e008c;
		public static final int sm_dialog_title = 0x7f0e008d;
		public static final int sm_faq_url = 0x7f0e008e;
		public static final int sm_mail_body = 0x7f0e008f;
		public static final int sm_version = 0x7f0e0090;
		private string() {}
	}

}
