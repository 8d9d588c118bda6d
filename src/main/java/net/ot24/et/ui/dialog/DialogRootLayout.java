/*
 * onSizeChanged compares the new height with the old one and calls the single registered listener;
 * nothing fires without a listener or on the first layout.
 */
package net.ot24.et.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * et_dialog 的根布局。软键盘弹出时对话框高度变小，收起时恢复，两种情况都通知监听者。
 */
public class DialogRootLayout extends LinearLayout {

	public static interface OnSoftInputTypeChange {
		/**
		 * 高度变小（软键盘弹出）
		 */
		public void onSoftInputShown();

		/**
		 * 高度恢复（软键盘收起）
		 */
		public void onSoftInputHidden();
	}

	OnSoftInputTypeChange mOnSoftInputTypeChange;

	public DialogRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftInputTypeChange(OnSoftInputTypeChange onSoftInputTypeChange) {
		mOnSoftInputTypeChange = onSoftInputTypeChange;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is no change of the soft input.
		if (mOnSoftInputTypeChange == null || oldh == 0) {
			return;
		}
		// Example: height 800 to 500 reports shown, 500 to 800 reports hidden; an equal height, as
		// when only the width changes, reports nothing.
		if (h < oldh) {
			mOnSoftInputTypeChange.onSoftInputShown();
		} else if (h > oldh) {
			mOnSoftInputTypeChange.onSoftInputHidden();
		}
	}
}
