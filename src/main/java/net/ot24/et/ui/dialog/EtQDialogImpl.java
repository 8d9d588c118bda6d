/*
 * Shows dialogs by integer id, one per id: show dismisses the dialog last shown under that id,
 * records the new one and shows it, all as one synchronized step.
 */
package net.ot24.et.ui.dialog;

import android.util.SparseArray;

import net.ot24.et.etinterface.EtQDialog;

/**
 * 没有Activity时显示对话框（窗口类型由 MyDialog 的系统对话框设定）。同一id只显示一个，后来的替换先前的。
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
		dialog.show();
	}
}
