/*
 * Checks that EtBaseUncaughtException, once installed, writes a crash report file, reports the
 * throwable through the Et log callback, and then passes it on to whatever default handler was set
 * before init. A recording handler is installed before init so the forwarding can be seen, and the
 * new default handler is called directly so no thread has to die.
 */
package net.ot24.et.exception;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import net.ot24.et.Et;
import net.ot24.et.etinterface.EtLazy;
import net.ot24.et.etinterface.EtLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EtBaseUncaughtExceptionTest {

	/**
	 * Captured when the test object is built, so restore can put the JVM-wide handler back and the
	 * recording lambda does not leak into later tests.
	 */
	Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
	Throwable logged, handedOn;

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	@Test
	public void crashIsWrittenLoggedAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Et.Lazy = new EtLazy() {
			public void appFirstInit() {
			}

			public String getBaseUrl() {
				return "127.0.0.1:8080";
			}
		};
		Et.initLog((action, ex) -> {
			assertEquals(EtLog.LogAction.systemOverException, action);
			logged = ex;
		});
		// Set before init, so this lambda is the earlier handler that the installed one is
		// expected to forward to.
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> handedOn = ex);
		new EtBaseUncaughtException().init(app);

		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		File file = new File(Environment.getExternalStorageDirectory(),
				"." + app.getPackageName() + "/UncaughtException.log");
		String text = new String(Files.readAllBytes(file.toPath()), "utf-8");
		// The report must open with a timestamp line, then version, channel, the BaseUrl from
		// Et.Lazy and the exception text, and it must contain a frame from this method; (?s) lets
		// .* cross newlines.
		assertTrue(text, text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nVER:2.1.3\nCHANNEL:299\n"
				+ "BaseUrl:127.0.0.1:8080\njava.lang.RuntimeException: boom:boom\n"
				+ ".*crashIsWrittenLoggedAndHandedOn.*"));
		assertSame(crash, logged);
		assertSame(crash, handedOn);
	}
}
