package net.ot24.et.etinterface;

import net.ot24.et.ui.dialog.HuzAlertDialog;

/**
 * 不依赖 Activity 显示对话框
 */
public interface EtQDialog {

	/**
	 * 同一 id 下新的对话框替换正在显示的
	 */
	public void show(int id, HuzAlertDialog dialog);
}
