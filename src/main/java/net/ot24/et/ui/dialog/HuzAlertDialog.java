/*
 * Builder collects title, message, a custom view, list items and up to three buttons; create
 * inflates et_dialog, fills its views and hides text views left without text. Every button and
 * list click goes through onClick, which calls the caller's listener, then dismisses unless the
 * KeepDialogListener says to keep it.
 */
package net.ot24.et.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.ot24.et.R;

/**
 * 对话框：标题、信息、自定义View、列表和三个按钮，由 Builder 生成。
 */
public class HuzAlertDialog extends Dialog {

	/**
	 * The theme is fixed to R.style.EtDialog.
	 */
	public HuzAlertDialog(Context context) {
		super(context, R.style.EtDialog);
	}

	/**
	 * 按钮或列表项被点击：先回调，再关闭对话框；keepDialogListener 要求保持时不关闭。
	 */
	void onClick(DialogInterface.OnClickListener listener, int which,
			MyDialog.KeepDialogListener keepDialogListener) {
		// A null listener still dismisses, so a button with text but no listener acts as a plain
		// close.
		if (listener != null) {
			listener.onClick(this, which);
		}
		// Because iskeep is checked after the listener has run, its answer can reflect what that
		// listener did.
		if (keepDialogListener == null || !keepDialogListener.iskeep()) {
			dismiss();
		}
	}

	/**
	 * Stores settings only; nothing is inflated until create, so setters can be called in any
	 * order.
	 */
	public static class Builder {
		Context mContext;
		/**
		 * Defaults to true, which lets the back key cancel the dialog.
		 */
		boolean mCancelable = true;
		CharSequence mTitle;
		CharSequence mMessage;
		int mAutoLinkMask;
		View mView;
		boolean mViewBgTransparent;
		DialogRootLayout.OnSoftInputTypeChange mOnTooSmallListener;
		CharSequence[] mItems;
		DialogInterface.OnClickListener mItemsListener;
		/**
		 * Index 0 holds the positive button, 1 the negative and 2 the neutral, matching the
		 * layout's button1, button2 and button3 in create.
		 */
		String[] mButtonTexts = new String[3];
		DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId, int autoLinkMask) {
			return setMessage(mContext.getText(messageId), autoLinkMask);
		}

		public Builder setMessage(CharSequence message, int autoLinkMask) {
			mMessage = message;
			mAutoLinkMask = autoLinkMask;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * 去掉对话框窗口的背景，只显示自定义View
		 */
		public Builder setViewBgTransparent(boolean viewBgTransparent) {
			mViewBgTransparent = viewBgTransparent;
			return this;
		}

		public Builder setOnTooSmallListener(DialogRootLayout.OnSoftInputTypeChange onTooSmallListener) {
			mOnTooSmallListener = onTooSmallListener;
			return this;
		}

		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			mItems = items;
			mItemsListener = listener;
			return this;
		}

		// button1 确定, button2 取消, button3 中间
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		/**
		 * A later call for the same index replaces both text and listener; a null text hides the
		 * button.
		 */
		private Builder setButton(int index, String text, DialogInterface.OnClickListener listener) {
			mButtonTexts[index] = text;
			mButtonListeners[index] = listener;
			return this;
		}

		/**
		 * @param keepDialogListener 可为null，点击后总是关闭
		 */
		public HuzAlertDialog create(final MyDialog.KeepDialogListener keepDialogListener) {
			final HuzAlertDialog dialog = new HuzAlertDialog(mContext);
			// Inflated with the dialog's own themed context, so the layout takes the EtDialog
			// style; the cast requires et_dialog's root to be a DialogRootLayout.
			DialogRootLayout root = (DialogRootLayout) View.inflate(dialog.getContext(), R.layout.et_dialog, null);
			dialog.setContentView(root);
			dialog.setCancelable(mCancelable);
			root.setOnSoftInputTypeChange(mOnTooSmallListener);
			if (mViewBgTransparent) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
			setText(root, R.id.alertTitle, mTitle);
			((TextView) root.findViewById(R.id.message)).setAutoLinkMask(mAutoLinkMask);
			// The mask is set before this setText because TextView applies auto-linking when text
			// is set.
			setText(root, R.id.message, mMessage);

			// The custom view and the list both go into this container, custom view first.
			ViewGroup custom = (ViewGroup) root.findViewById(R.id.custom);
			if (mView != null) {
				custom.addView(mView);
			}
			// Items use the platform's one-line list row; a click passes the row position as
			// which, so 0 means the first item.
			if (mItems != null) {
				ListView list = new ListView(dialog.getContext());
				list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(),
						android.R.layout.simple_list_item_1, mItems));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.onClick(mItemsListener, position, keepDialogListener);
					}
				});
				custom.addView(list);
			}

			// The three arrays are parallel: position i ties a layout button to its click constant
			// and to the Builder's text and listener.
			int[] ids = { R.id.button1, R.id.button2, R.id.button3 };
			int[] whiches = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL };
			for (int i = 0; i < 3; i++) {
				final DialogInterface.OnClickListener listener = mButtonListeners[i];
				final int which = whiches[i];
				Button button = (Button) setText(root, ids[i], mButtonTexts[i]);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.onClick(listener, which, keepDialogListener);
					}
				});
			}
			return dialog;
		}

		/**
		 * 没有文字的View不显示
		 */
		private TextView setText(View root, int id, CharSequence text) {
			TextView v = (TextView) root.findViewById(id);
			v.setText(text);
			// Null text hides the view with GONE, so it takes no space; an empty string still
			// shows it.
			v.setVisibility(text == null ? View.GONE : View.VISIBLE);
			return v;
		}
	}
}
