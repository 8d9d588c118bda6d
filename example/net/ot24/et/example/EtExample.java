/*
 * Runs, under Robolectric, the startup an app built on Et goes through: Et.init with the
 * application, then an EtLazy giving a first-start hook and a base URL, then an uncaught-exception
 * handler. It then writes two debug log entries and opens DebugActivity to print the text of its
 * debug_log view.
 */
package net.ot24.et.example;

import android.app.Application;
import android.widget.TextView;

import net.ot24.et.Et;
import net.ot24.et.R;
import net.ot24.et.etinterface.EtLazy;
import net.ot24.et.exception.EtBaseUncaughtException;
import net.ot24.et.log.LogDebug;
import net.ot24.et.ui.debug.DebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app built on Et does at start, run under Robolectric:
 * mvn -B -q test -Dtest=EtExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class EtExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		Et.init(app);
		Et.initLazy(new EtLazy() {
			@Override
			public void appFirstInit() {
				LogDebug.log(LogDebug.LogType.Call, "appFirstInit: first start of the app");
			}

			@Override
			public String getBaseUrl() {
				return "127.0.0.1:8080";
			}
		});
		new EtBaseUncaughtException().init(app);
		LogDebug.log(LogDebug.LogType.Http, "GET http://" + Et.Lazy.getBaseUrl() + "/status");
		LogDebug.log(LogDebug.LogType.Call, "Speaker on");

		// setupActivity drives the activity through create, start and resume, so its views exist
		// before findViewById.
		DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);
		TextView log = (TextView) activity.findViewById(R.id.debug_log);
		System.out.println("DebugActivity shows:\n" + log.getText());
	}
}
