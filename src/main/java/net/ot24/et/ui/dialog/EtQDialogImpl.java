package net.ot24.et.ui.dialog;

import android.util.SparseArray;
import android.view.WindowManager;

import net.ot24.et.etinterface.EtQDialog;

/**
 * 没有Activity时显示对话框（系统提示窗口）。同一id只显示一个，后来的替换先前的。
 */
public class EtQDialogImpl implements EtQDialog {

	private static EtQDialogImpl instance = new EtQDialogImpl();

	private SparseArray<HuzAlertDialog> mDialogs = new SparseArray<HuzAlertDialog>();

	public static EtQDialogImpl getInstance() {
		return instance;
	}

	@Override
	public synchronized void show(int id, HuzAlertDialog dialog) {
		HuzAlertDialog old = mDialogs.get(id);
		if (old != null) {
			old.dismiss();
		}
		mDialogs.put(id, dialog);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
