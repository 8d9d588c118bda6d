/*
 * Wraps one HuzAlertDialog.Builder in a fluent API. Setters either pass values straight to the
 * builder or keep them in fields, and a create method then adds the buttons, optional view and
 * click handlers before building. Every create method ends in the private create, which builds the
 * dialog and, for system dialogs or when showAnyWhere is set, switches its window to the
 * system-alert type. The input and keep variants hand the builder a KeepDialogListener whose flag
 * each button handler sets. The builder is never reset, so settings must come before the create
 * call, and a second create call on the same object carries earlier titles, messages and buttons
 * along.
 */
package net.ot24.et.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.ot24.et.R;

/**
 * @category 创建对话框
 */
@SuppressWarnings("deprecation")
public class MyDialog {
	/**
	 * Text shown above the input box in createInputDialog; null or empty hides that label.
	 */
	String inputMsg;
			String mOk = null;// 确定按钮的文字
			String mCancel = null;// 取消按钮的文字
			/**
			 * Shared by every setter and create method of this object; built once in the
			 * constructor and never replaced.
			 */
			HuzAlertDialog.Builder mBuilder;
			/**
			 * Opaque white by default. It is applied to the input message even when no colour was
			 * set.
			 */
			int inputMsgColor = Color.WHITE;
			Context mContext;
			
			/**
			 * Preset text for the input box; only a non-empty value is written into the EditText.
			 */
			String mEdit = "";
			/**
			 * Set only by the constructor; it picks the application context for the builder and
			 * the system-alert window type in create.
			 */
			boolean isSystemDialog=false;
			/**
			 * Read only in create, so setShowAnyWhere must be called before the create method to
			 * take effect.
			 */
			boolean showAnyWhere= false;
			/**
			 * Zero by default, which keeps the layout's own text size; only a positive value is
			 * passed to setTextSize.
			 */
			float mEditSize;

			/**
			 * Drives createInputDialog: getInputType configures the EditText, and on OK
			 * isInputTrue decides between calling ok with the text and toasting getErrMsg.
			 */
			public static interface InputListener{
				public void ok(String input);
				public boolean isInputTrue(String input);
				public String getErrMsg();
				public void cancel();
				/**
				 * 输入类型
				 */
				public int  getInputType();
			}
			
			public static interface CancelListener{
				public void cancel();
			}
			
			public static interface ConfirmListener{
				public void ok();
			}

			/**
			 * Flag holder that the create methods hand to the builder; the button handlers of
			 * createInputDialog and createConfirmKeepDialog set it on each click.
			 */
			public static interface KeepDialogListener{
				/**
				 * 点击确定按钮时，对话否关闭后是否重新弹出（两次情况下dialog生成的方式必须一样）
				 * @return
				 */
				public boolean iskeep();
				public void setKeep(boolean keep);
			}
			
			/**
			 * Callback for createConfirmKeepDialog, where the boolean returned by ok decides the
			 * keep flag.
			 */
			public static abstract class KeepConfirmListener {
				boolean keep;
				public abstract boolean ok();
				public abstract void cancel();
			}
			
			/**
			 * @param isSystemDialog
			 *                是否为系统提示对话框
			 */
			public MyDialog(Context context,boolean isSystemDialog) {
				super();
				mContext=context;
				this.isSystemDialog=isSystemDialog;
				// Default labels come from resources; the button-text setters replace them and
				// must run before a create method reads them.
				mOk = mContext.getString(R.string.et_dlg_ok);
				mCancel =mContext.getString(R.string.et_dlg_cancel);
				// A system dialog is built on the application context instead of the caller's;
				// create also gives it the system-alert window type.
				if (isSystemDialog){
					mBuilder =new HuzAlertDialog.Builder(context.getApplicationContext());
				}else{
					mBuilder =new HuzAlertDialog.Builder(context);
				}
			}
			
			public MyDialog(Context context){
				this(context,false);
			}
			
			/**
			 * 设置取消按钮的字符串
			 * @param string
			 */
			public MyDialog setCancelButtomText(String string) {
				mCancel=string;
				return this;
			}

			/**
			 * 设置确定按钮的字符串
			 * @param string
			 */
			public MyDialog setOkButtomText(String string) {
				mOk =string;
				return this;
			}
			
			
			/**
			 * 不做任何处理
			 * @param minWidthDp
			 * @return
			 */
			public MyDialog setMinWidthDp(int minWidthDp){
				return this;
			}

			/**
			 * 设置按返回键是否关闭对话框
			 * @param cancelable
			 * @return
			 */
			public MyDialog setCancelable(boolean cancelable) {
				mBuilder.setCancelable(cancelable);
				return this;
				
			}
			
			public MyDialog setTitle(int titleId){
				mBuilder.setTitle(titleId);
				return this;
			}
			
			public MyDialog setTitle(CharSequence title){
				mBuilder.setTitle(title);
				return this;
			}
			
			public MyDialog setInputMsg(int inputMsgId){
				this.inputMsg = mContext.getString(inputMsgId);
				return this;
			}
			
			public MyDialog setInputMsg(CharSequence title){
				// title must be non-null, since toString is called on it.
				this.inputMsg = title.toString();
				return this;
			}
			
			/**
			 * 设置输入框上方信息的字体颜色  
			 * @param inputMsgId
			 * @param color
			 */
			public MyDialog setInputMsg(int inputMsgId,int color){
				// The colour is stored before the text; both are read only when createInputDialog
				// runs.
				inputMsgColor=color;
				return setInputMsg(inputMsgId);
			}
			
			/**
			 * 设置输入框上方信息的字体颜色  
			 * @param title
			 * @param color
			 */
			public MyDialog setInputMsg(CharSequence title,int color){
				inputMsgColor=color;
				return setInputMsg(title);
			}
			
			/**
			 * 设置对话框的信息
			 * 
			 * @param messageId
			 * @return
			 */
			public MyDialog setMessage(int messageId){
				// By default every link kind in Linkify.ALL is detected; the two-argument
				// overloads let the caller narrow the mask.
				mBuilder.setMessage(messageId, Linkify.ALL);
				return this;
			}
			
			/**
			 * 设置对话框的信息
			 * 
			 * @param message
			 * @return
			 */
			public MyDialog setMessage(CharSequence message){
				mBuilder.setMessage(message, Linkify.ALL);
				return this;
			}
			
			/**
			 * 设置对话框的信息
			 * 
			 * @param messageId
			 * @param autoLinkMask
			 *                解析出消息中的哪些 网址，电话号码，邮件地址等信息
			 * @return
			 */
			public MyDialog setMessage(int messageId, int autoLinkMask) {
				mBuilder.setMessage(messageId, autoLinkMask);
				return this;
			}
			
			/**
			 * 设置对话框的信息
			 * 
			 * @param message
			 * @param autoLinkMask
			 *                解析出消息中的哪些 网址，电话号码，邮件地址等信息
			 * @return
			 */
			public MyDialog setMessage(CharSequence message, int autoLinkMask) {
				mBuilder.setMessage(message, autoLinkMask);
				return this;
			}

			public MyDialog setEditText(String text){
				this.mEdit=text;
				return this;
			}
			
			/**
			 * @category 字体大小 单位：像素
			 * @param size
			 * @return
			 */
			public MyDialog setEditSize(float size){
				mEditSize=size;
				return this;
			}
			
			public HuzAlertDialog createInputDialog(final InputListener inputListener,   String... hint) {
				

				View v = View.inflate(mContext, R.layout.et_dialog_utils_input, null);
				final EditText editV = (EditText) v
						.findViewById(R.id.dialog_utils_input_edit);
				// The listener is used here first, so it must be non-null before anything else is
				// built.
				editV.setInputType(inputListener.getInputType());
				editV.setCursorVisible(true);
				
				if (mEditSize>0){
					editV.setTextSize(mEditSize);
				}
				if (mEdit != null && mEdit.length() != 0)
					editV.setText(mEdit);
				
				// Only the first hint is used; with no varargs the array is empty and no hint is
				// set.
				if (hint != null && hint.length >= 1)
					editV.setHint(hint[0]);
				
				TextView msg = (TextView) v
						.findViewById(R.id.dialog_utils_input_msg);
				msg.setText(inputMsg);
				msg.setTextColor(inputMsgColor);
				// The label is given the text and colour first, then removed from layout space
				// when there is no message.
				if (inputMsg == null || inputMsg.equals("")) {
					msg.setVisibility(View.GONE);
				} 
				
				// A fresh flag per dialog, starting false, so a dialog closed without any click
				// has nothing to keep.
				final KeepDialogListener keepDialogListener=new KeepDialogListener() {
					
					boolean mKeep=false;
					
					@Override
					public boolean iskeep() {
						return mKeep;
					}
					
					@Override
					public void setKeep(boolean keep) {
						mKeep=keep;
					}
				};
				
				
				mBuilder.setView(v).setPositiveButton(mOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,  int which) {
								// The flag is raised before validation, so rejected input leaves
								// it true for iskeep; only accepted input, passed to ok, clears
								// it. Example: if isInputTrue returns false for an empty string,
								// keep stays true and getErrMsg is toasted.
								keepDialogListener.setKeep(true);
								String input=editV.getText().toString();
								if (	inputListener.isInputTrue(input) ){
									inputListener.ok(input);
									keepDialogListener.setKeep(false);
								}else{
									 
									Toast.makeText(mContext, inputListener.getErrMsg(), Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton(mCancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel always clears the flag before the listener runs.
								keepDialogListener.setKeep(false);
								inputListener.cancel();
							}
						});
				
				return create(keepDialogListener);
			}

			/**
			 * 创建一个确认、取消框
			 * 
			 * @param confirmListener
			 * @return
			 */
			public HuzAlertDialog createConfirmDialog(final ConfirmListener confirmListener) {
				// The dialog is dismissed before ok runs; Cancel gets no handler of its own here.
				mBuilder.setPositiveButton(mOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								confirmListener.ok();
							}
						}).setNegativeButton(mCancel, null);

				return create();
			}
			
			
			/**
			 * 创建一个确认、取消框
			 * 
			 * @param view
			 * @param confirmListener
			 * @return
			 */
			public HuzAlertDialog createConfirmDialog(View view,final ConfirmListener confirmListener) {
				mBuilder.setView(view).setPositiveButton(mOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,  int which) {
								dialog.dismiss();
								confirmListener.ok();
							}
						}).setNegativeButton(mCancel,  null);

				return create();
			}

			public HuzAlertDialog createConfirmDialog(View view,final ConfirmListener confirmListener,
					final CancelListener cancelListener) {
				// Both buttons dismiss first and then call their listener.
				mBuilder.setView(view).setPositiveButton(mOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,  int which) {
								dialog.dismiss();
								confirmListener.ok();
							}
						}).setNegativeButton(mCancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								cancelListener.cancel();
							}
						});

				return create();
			}
			
			
			/**
			 * @param view
			 * @param confirmListener
			 * @return
			 */
			public HuzAlertDialog createConfirmKeepDialog(View view,final  KeepConfirmListener confirmListener) {
				final KeepDialogListener keepDialogListener=new KeepDialogListener() {
					
					boolean mKeep=false;
					@Override
					public boolean iskeep() {
						 
						return mKeep;
					}
					
					@Override
					public void setKeep(boolean keep) {
						mKeep=keep;
					}
				};
				
				mBuilder.setView(view).setPositiveButton(mOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,  int which) {
								// The result of ok is inverted into the flag: true clears keep,
								// false sets it. Example: ok returning false after a failed check
								// leaves iskeep true.
								boolean isKeep=confirmListener.ok();
								if (isKeep) {
									keepDialogListener.setKeep(false);
								} else {
									keepDialogListener.setKeep(true);
								}
							}
						}).setNegativeButton(mCancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel always ends with the flag cleared.
								confirmListener.cancel();
								keepDialogListener.setKeep(false);
							}
						});
				return create(keepDialogListener);
			}
			
			

			public HuzAlertDialog createConfirmDialog(final ConfirmListener confirmListener, 
					final CancelListener cancelListener) {
				mBuilder.setPositiveButton(mOk, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								confirmListener.ok();
							}
						}).setNegativeButton(mCancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								cancelListener.cancel();
							}
						});

				return create();
			}
			
			/**
			 * @param buttonString
			 * @param buttonListeners
			 * @return
			 */
			public HuzAlertDialog createButtonDialog(String[] buttonString,  DialogInterface.OnClickListener... buttonListeners
					) {

				// Labels and listeners are paired by index, so both arrays must exist and have the
				// same length.
				if (buttonString == null || buttonListeners == null || buttonString.length != buttonListeners.length)
					throw new IllegalArgumentException("showButtonDialog的参数有误，buttonString或buttonListeners为null，或着两者的长度不一致");

				// The cases fall through: length 3 sets negative from index 2, then neutral from
				// index 1, then positive from index 0; length 2 skips the negative; any other
				// length, such as 0 or 4, adds no button.
				switch (buttonString.length) {
				case (3):
					mBuilder.setNegativeButton(buttonString[2], buttonListeners[2]);

				case (2):
					mBuilder.setNeutralButton(buttonString[1], buttonListeners[1]);

				case (1):
					mBuilder.setPositiveButton(buttonString[0], buttonListeners[0]);
					break;
				}

				return create();
			}
			
			private HuzAlertDialog create(){
				// No keep listener, so these dialogs get a null flag holder.
				return create(null);
			}
			
			private HuzAlertDialog create(KeepDialogListener keepDialogListener){
				HuzAlertDialog d=mBuilder.create(keepDialogListener);
				
				// The window type is set right after building, before the caller can show the
				// dialog; TYPE_SYSTEM_ALERT lets it appear outside an activity.
				if(this.isSystemDialog || this.showAnyWhere){
					d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
 
				return d;
			}

			/**
			 * @category 创建选择对话框
			 * @param items
			 * @param listener
			 * @return
			 */
			public HuzAlertDialog createSelectDialog(CharSequence[] items, DialogInterface.OnClickListener listener) {
				// The listener gets the clicked item's index as which.
				mBuilder.setItems(items, listener);
				return create();
			}
			
			
			public HuzAlertDialog createInfoDialog() {
				mBuilder.setPositiveButton(mOk,null);
				return create();
			}
			 
			/**
			 * @category 去掉按钮
			 * @param view
			 * @return
			 */
			public HuzAlertDialog createNoButtonDialog(View view) {
				mBuilder.setView(view);
				return create();
			}
			
			/**
			 * @category 去掉按钮
			 * @param view
			 * @return
			 */
			public HuzAlertDialog createNoButtonDialog(View view,boolean bgTransparent) {
				mBuilder.setView(view).setViewBgTransparent(bgTransparent);
				return create();
			}
			
			/**
			 * @category 只有确定按钮的信息对话框
			 * @param view
			 * @return
			 */
			public HuzAlertDialog createInfoDialog(View view) {
				mBuilder.setView(view).setPositiveButton(mOk,null);
				return create();
			}
			
			public HuzAlertDialog createInfoDialog(DialogInterface.OnClickListener onClickListener) {

				mBuilder.setPositiveButton(mOk, onClickListener);

				return create();
			}

			public MyDialog onSoftInputTypeChange(DialogRootLayout.OnSoftInputTypeChange onSoftInputTypeChange){
				// Passed to the builder's setOnTooSmallListener, so it must be set before the
				// create method.
				mBuilder.setOnTooSmallListener(onSoftInputTypeChange);
				return this;
			}

			public MyDialog setShowAnyWhere(boolean b) {
				this.showAnyWhere=b;
				return this;
			}
}
