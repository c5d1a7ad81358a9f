package game.kemco.eula;

/**
 * R.java 用 EULA
 */
@SuppressWarnings("all")
public final class R {
    private R() {}

    //
    // 文字列リソース.
    //
    public static final class string {
    	private string() {}
        public static final int
				toast_mes_backkey = 0x7f0e0093,
				consent_reset_form_message = 0x7f0e001c,
				dialog_text_pp = 0x7f0e001d,
				dialog_text_reset = 0x7f0e001e,
				err_not_access = 0x7f0e001f,
				err_not_access_title = 0x7f0e0020,
				eula2_no = 0x7f0e0021,
				eula2_yes = 0x7f0e0022,
				eula_end_button = 0x7f0e0023,
				kemcoeula_version=0x7f0e0085		//	kemcoeula ver
				;
    }

	//
	// layout
	//
    public static final class layout {
		private layout() {}
        public static final int
				consent_activity = 0x7f0c001d,
				eula_activity = 0x7f0c001f,
				prybacy_dialog = 0x7f0c0036;
	}

    //
    // ID.
    //
    public static final class id {
		private id() {}
        public static final int

				consent_webview = 0x7f09004e,
				dialog_consent_reset = 0x7f090056,
				dialog_pp_close = 0x7f090057,
				dialog_text_pp = 0x7f090058,
				eula_bt_close= 0x7f09005d,
				eula_webview= 0x7f09005e,
				progressBarLayout = 0x7f09008b;
    }

}
