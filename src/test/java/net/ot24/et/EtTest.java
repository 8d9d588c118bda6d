/*
 * Tests Et under Robolectric: init sets up default services and raises a storage warning dialog
 * only when the data partition is short of space; appFirstInit runs again after it throws but not
 * on a later start; and the init setters replace each service.
 */
package net.ot24.et;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import net.ot24.et.db.Settings;
import net.ot24.et.etinterface.EtCall;
import net.ot24.et.etinterface.EtContact;
import net.ot24.et.etinterface.EtDb;
import net.ot24.et.etinterface.EtLazy;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.ui.dialog.HuzAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class EtTest {

	Application app;
	int firstInits;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		firstInits = 0;
	}

	/**
	 * Registers 1000000 total blocks with the given count free; the tests expect 10 free blocks to
	 * fall below the storage minimum and 1000000 not to.
	 */
	void dataPartition(int availableBlocks) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000,
				availableBlocks, availableBlocks);
	}

	@Test
	public void initSetsServicesAndWarnsOnlyWhenStorageIsShort() {
		dataPartition(1000000);
		Et.init(app);
		assertNotNull(Et.Log);
		assertNotNull(Et.Call);
		assertNotNull(Et.QDialog);
		// No dialog has been shown yet, so the init with plenty of space gave no warning.
		assertNull(ShadowDialog.getLatestDialog());

		dataPartition(10);
		Et.init(app);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof HuzAlertDialog);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.et_memlow_notify),
				((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
	}

	EtLazy lazy(final boolean fail) {
		return new EtLazy() {
			@Override
			public void appFirstInit() {
				firstInits++;
				if (fail) {
					throw new IllegalStateException("first init failed");
				}
			}

			@Override
			public String getBaseUrl() {
				return "";
			}
		};
	}

	@Test
	public void appFirstInitRunsOnceAcrossStartsAndAgainAfterFailure() {
		dataPartition(1000000);
		Et.init(app);
		try {
			Et.initLazy(lazy(true));
			fail();
		} catch (IllegalStateException expected) {
		}
		// The failed attempt left the first-init flag unset, so appFirstInit runs again here,
		// bringing the count to 2.
		Et.initLazy(lazy(false));
		// Reopening the preferences acts as a later app start; the flag saved by the previous call
		// keeps the next appFirstInit from running.
		Settings.init(app);
		Et.initLazy(lazy(false));
		assertEquals(2, firstInits);
	}

	@Test
	public void initSettersReplaceServices() {
		dataPartition(1000000);
		Et.init(app);
		// Lambdas work here because EtLog and EtQDialog each declare a single method.
		EtLog log = (action, ex) -> { };
		EtCall call = new EtCall() { };
		EtQDialog qDialog = (id, dialog) -> { };
		EtDb db = new EtDb() { };
		EtContact contact = new EtContact() { };
		Et.initLog(log);
		Et.initCall(call);
		Et.initQDialog(qDialog);
		Et.initDB(db);
		Et.initContact(contact);
		assertSame(log, Et.Log);
		assertSame(call, Et.Call);
		assertSame(qDialog, Et.QDialog);
		assertSame(db, Et.DB);
		assertSame(contact, Et.Contact);
	}
}
