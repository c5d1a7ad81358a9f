/*
 * Holds one activation result: a numeric code, a name, an info text and a visibility flag. The
 * constant table gives the codes, grouped by hundreds: 0 to 3, 101 to 199, 201 and 202, 301 to
 * 306, 500, 801 and 802, and 999. Every setter returns the instance, so calls can be chained.
 * getDialog turns the info text into a one-button alert.
 */
package game.syronor.activation;

import android.app.AlertDialog;
import android.content.Context;

import unnamed._u6e8u6e6u6e4;

public class ActivationError {
    public final static int NOT_PURCHASED = 0;
    public final static int PURCHASED = 1;// 通常の認証成功
    public final static int DEVICE_CHANGED = 2;// 許可された端末が変更された場合
    public final static int INVALID_DEIVICE = 3;// 許可された以外の端末である場合

    /**
     * No number is shared by two names, so each code maps back to one constant, and a new code
     * should stay unique.
     */
    public final static int LICENCED = 101;
    public final static int NOT_LICENCED = 102;
    public final static int LICENCED_OLD_KEY = 103;
    public final static int NOT_MANAGED = 104;
    public final static int SERVER_FAILURE = 105;
    public final static int CONTACTING_SERVER = 106;
    public final static int INVALID_PACKAGE_NAME = 107;
    public final static int INVALID_UID = 108;
    public final static int OVER_QUOTA = 109;
    public final static int ACCESS_TIMED_OUT = 110;
    public final static int INVALID_SIGNATURE = 111;
    public final static int GOOGLE_PANIC = 199;
    public final static int TIMESTAMP_ERROR = 201;
    public final static int TIME_REVERSE = 202;
    public final static int INVALID_COOKIE = 301;
    public final static int INVALID_SERVER_DATA = 302;
    public final static int INVALID_RETURN = 303;
    public final static int SYRONOR_SERVER_DOWN = 304;
    public final static int NO_3G_ACCESS = 305;
    public final static int NO_SIM_CARD = 306;
    public final static int EMPTY_ERROR = 801;
    public final static int PROGRAM_ERROR = 802;
    public final static int DEBUG = 500;
    public final static int UNKNOWN = 999;
   
    public boolean visible;
    public int code;
    public String name;
    public String info;
    public String cause;
	/**
	 * Both constructors point this at the object itself, so the setters and Builder hand back this
	 * same instance.
	 */
	private ActivationError myInstance;

	/**
	 * Leaves code at 0, which equals NOT_PURCHASED, with name and info null and visible false.
	 */
	public ActivationError() {
		myInstance = this;
	}
	

	/**
	 * The object starts hidden and info stays null until setInfo is called.
	 */
	public ActivationError(int code, String name) {
		this.code = code;
		this.name = name;
		this.visible = false;
		myInstance = this;
	}
	

  // クラス自身のbuilder
	public ActivationError Builder() {
		// Both constructors already set myInstance, so for objects made through them this returns
		// the object itself.
		if (myInstance == null) {
			myInstance = new ActivationError();
		}
		return myInstance;
	}
	

	/**
	 * Set info before calling this, because it becomes the message. The button is given a null
	 * listener, so pressing it only dismisses the dialog.
	 */
	public android.app.AlertDialog getDialog(Context context) {
		return new android.app.AlertDialog.Builder(context)
		.setTitle("エラー")
		.setMessage(info)
		.setPositiveButton(_u6e8u6e6u6e4._۟ۦۥ(1656), null)
		.create();
	}
	

	/**
	 * The setters chain, for example new
	 * ActivationError().setCode(SERVER_FAILURE).setInfo(text).setVisible(true).
	 */
	public ActivationError setCode(int code) {
		this.code = code;
		return myInstance;
	}
	

	public ActivationError setName(String name) {
		this.name = name;
		return myInstance;
	}
	

	public ActivationError setInfo(String info) {
		this.info = info;
		return myInstance;
	}
	

	public ActivationError setVisible(boolean visible) {
		this.visible = visible;
		return myInstance;
	}
}
