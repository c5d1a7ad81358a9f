/*
 * A single-line text view whose overflowing text scrolls as a marquee. isFocused returns true when
 * the method at stack element 3 has one of two fixed names, and otherwise returns the view's real
 * focus state.
 */
package game.syronor.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed._u6e8u6e6u6e4;

public class Marquee extends AppCompatTextView {
	public Marquee(Context context) {
		super(context);
	}
	public Marquee(Context context, AttributeSet attrs) {
		super(context, attrs);
	};
	public Marquee(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean isFocused() {
		StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
		// 呼び出し元のメソッド名によってはフォーカス中として扱う
		StackTraceElement currentStackTraceElement = stackTraceElement[3];
		if(currentStackTraceElement.getMethodName().equals(_u6e8u6e6u6e4._۟ۦۥ(1914))) {
			return true;
		}
		else if(currentStackTraceElement.getMethodName().equals(_u6e8u6e6u6e4._۟ۦۥ(1915))) {
			return true;
		}
		return super.isFocused();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Set after inflation so they override layout attributes; marquee ellipsizing only applies
		// to single-line text.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
}
