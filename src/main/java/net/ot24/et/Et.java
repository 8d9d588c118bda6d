/*
 * Holds process-wide static service handles (call, log, contact, db, lazy loader, queued dialog)
 * that the rest of the app reads, plus the store and UI manager singletons fetched when the class
 * loads. init must run first: it prepares settings and the runtime context, loads the default
 * class mapping, installs default log, call and dialog implementations, then warns if free memory
 * is low. The other init methods inject or replace implementations; initLazy and initAop rely on
 * the settings and runtime context that init prepares.
 */
package net.ot24.et;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Map;

import net.ot24.et.call.EtCallBaseImpl;
import net.ot24.et.db.EtSetting;
import net.ot24.et.db.MDB;
import net.ot24.et.db.Settings;
import net.ot24.et.etinterface.EtCall;
import net.ot24.et.etinterface.EtContact;
import net.ot24.et.etinterface.EtDb;
import net.ot24.et.etinterface.EtLazy;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.log.EtLogBaseImpl;
import net.ot24.et.ui.base.AopClass;
import net.ot24.et.ui.base.EtUiMar;
import net.ot24.et.ui.dialog.EtQDialogImpl;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.MemoryUtil;
import net.ot24.et.utils.Runtimes;
import net.ot24.et.utils.Strings;

public class Et {
	static public EtUiMar UiMar;
	static public MDB MDB_2;
	static {
		MDB_2 = MDB.getInstance();
		UiMar = EtUiMar.getInstance();
	}

	static public EtCall Call;
	static public EtLog Log;
	static public EtContact Contact;
	static public EtDb DB;
	static public EtLazy Lazy;
	static public EtQDialog QDialog;

	/**
	 * 基本初始化
	 * 
	 * @param ctx
	 */
	static public void init(Context ctx) {
		// 设置初始化
		Settings.init(ctx);
		// 运时行环境的初始化
		Runtimes.init(ctx);
		// Aop 初始化;
		AopClass.getInstance().initMap(ctx, null);
		// 日志
		Log = EtLogBaseImpl.getInstance(ctx);
		Call = EtCallBaseImpl.getInstance(ctx);
		// QDialog 用于没有Activity的窗口显示
		QDialog = EtQDialogImpl.getInstance();

		// Must come after QDialog is assigned, because checkSize shows its low-memory warning
		// through QDialog.
		checkSize(Runtimes.getContext());

	}

	/**
	 * 注入Lazy加载
	 * 
	 * @param etLazy
	 */
	static public void initLazy(EtLazy etLazy) {
		// The first-run flag is set only after appFirstInit returns, so if appFirstInit throws,
		// the flag stays false and it runs again on the next call.
		Lazy = etLazy;
		if (!EtSetting.isEtAppFirstInit()) {
			Lazy.appFirstInit();
			EtSetting.setEtAppFirstInit(true);
		}
	}

	/**
	 * 初始化DB
	 * 
	 * @param etDb
	 */
	static public void initDB(EtDb etDb) {
		DB = etDb;
	}

	/**
	 * 初始化 联系人
	 * 
	 * @param etContact
	 */
	static public void initContact(EtContact etContact) {
		Contact = etContact;
	}

	/**
	 * 初始化 日志
	 * 
	 * @param etLog
	 */
	static public void initLog(EtLog etLog) {
		// init assigns Log unconditionally, so an implementation injected here before init is
		// overwritten by the default.
		Log = etLog;
	}

	/**
	 * 初始化 电话
	 * 
	 * @param etCall
	 */
	static public void initCall(EtCall etCall) {
		Call = etCall;
	}

	static public void initQDialog(EtQDialog etQDialog) {
		QDialog = etQDialog;
	}

	/**
	 * 初始化class 映射
	 * 
	 * @param changeClassMap
	 */
	@SuppressWarnings("rawtypes")
	static public void initAop(Map<Class, Object> changeClassMap) {
		// Takes the context held by Runtimes instead of a parameter, so Runtimes.init from init
		// must already have run.
		AopClass.getInstance().initMap(Runtimes.getContext(), changeClassMap);
	}

	/**
	 * 检测内存
	 * 
	 * @param context
	 */
	private static void checkSize(Context context) {
		if (!MemoryUtil.isEnoughSize()) {
			MyDialog dialog = new MyDialog(context, true);
			QDialog.show(0, dialog.setTitle(context.getString(R.string.et_memlow_notify))
					.setMessage(context.getString(R.string.et_memlow_msg))
					.setOkButtomText(context.getString(R.string.et_memlow_ok))
					.setCancelButtomText(
							context.getString(R.string.et_memlow_cancel))
					.createConfirmDialog(new MyDialog.ConfirmListener() {

						@Override
						public void ok() {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_MAIN);
							intent.setClassName("com.android.settings",
									"com.android.settings.ManageApplications");
							// The context need not be an Activity, and starting an activity from a
							// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Opens the system application-management screen so the user can free
							// space.
							context.startActivity(intent);

						}
					}));
		}
	}

	/**
	 * 检测模拟器
	 * 
	 * @param context
	 */
	private static void checkEmulator(Context context) {
		if (isEmulator(context)) {
			if (!EtBuildConfig.CHANNEL.equals("1000")) {
				System.exit(0);
			}
		}
	}

	/**
	 * 模拟器标记
	 */
	private static boolean isEmulator(Context context) {
		String android_id = android.provider.Settings.Secure.getString(
				context.getContentResolver(), 
                android.provider.Settings.Secure.ANDROID_ID); 
		D.i("EmulatorCheck", "ANDROID_ID: "+android_id);
		D.i("EmulatorCheck", "Build.PRODUCT: "+Build.PRODUCT);
		D.i("EmulatorCheck", "Build.BRAND: "+Build.BRAND);
		
		return Strings.isEmpty(android_id)||  
				("google_sdk".equals(Build.PRODUCT)
				||"sdk".equals(Build.PRODUCT));  
	}
}
