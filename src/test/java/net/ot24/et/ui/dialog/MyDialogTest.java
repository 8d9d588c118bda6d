/*
 * Builds each kind of dialog from MyDialog and checks the visible texts, the listener calls and
 * the dismissal behaviour by clicking the platform dialog button ids. Shared calls records every
 * callback in order, so each assertion checks both order and count. text returns null for hidden
 * views, so missing buttons can be compared directly. The last test checks the system-alert window
 * type and how EtQDialogImpl replaces dialogs by key.
 */
package net.ot24.et.ui.dialog;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.ot24.et.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {
	Context ctx = RuntimeEnvironment.getApplication();
	List<String> calls = new ArrayList<String>();
	/**
	 * Records which as a string: DialogInterface gives BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 and
	 * BUTTON_NEUTRAL -3, and list rows give their position.
	 */
	DialogInterface.OnClickListener l = (d, which) -> calls.add("" + which);

	static HuzAlertDialog show(HuzAlertDialog d) {
		d.show();
		return d;
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	static String text(Dialog d, int id) {
		TextView v = d.findViewById(id);
		// Hidden views return null rather than their text, so an unused button compares as null.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void inputDialog() {
		HuzAlertDialog d = show(new MyDialog(ctx).createInputDialog(new MyDialog.InputListener() {
			public void ok(String in) { calls.add("ok " + in); }
			public boolean isInputTrue(String in) { return in.length() > 1; }
			public String getErrMsg() { return "too short"; }
			public void cancel() { calls.add("cancel"); }
			public int getInputType() { return InputType.TYPE_CLASS_TEXT; }
		}));
		EditText edit = d.findViewById(R.id.dialog_utils_input_edit);
		edit.setText("a");
		// "a" has length 1 and fails isInputTrue, so getErrMsg is shown as a toast and the dialog
		// stays open.
		click(d, R.id.button1);
		assertEquals("too short", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		edit.setText("abc");
		click(d, R.id.button1);
		assertFalse(d.isShowing());
		// The same dialog is shown again so the cancel path can be checked after ok has dismissed
		// it.
		show(d);
		click(d, R.id.button2);
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("ok abc", "cancel"), calls);
	}

	@Test
	public void confirmDialogs() {
		MyDialog md = new MyDialog(ctx).setTitle("T").setMessage("M").setOkButtomText("Y").setCancelButtomText("N");
		HuzAlertDialog d = show(md.createConfirmDialog(() -> calls.add("ok"), () -> calls.add("cancel")));
		// A confirm dialog fills the title, message, positive and negative buttons and hides
		// button3.
		assertEquals(Arrays.asList("T", "M", "Y", "N", null), Arrays.asList(text(d, R.id.alertTitle),
				text(d, R.id.message), text(d, R.id.button1), text(d, R.id.button2), text(d, R.id.button3)));
		click(d, R.id.button1);
		assertFalse(d.isShowing());
		show(d);
		click(d, R.id.button2);
		assertEquals(Arrays.asList("ok", "cancel"), calls);

		boolean[] close = { false };
		// A keep-confirm dialog closes on the positive button only when ok returns true.
		d = show(md.createConfirmKeepDialog(null, new MyDialog.KeepConfirmListener() {
			public boolean ok() { return close[0]; }
			public void cancel() {}
		}));
		click(d, R.id.button1);
		assertTrue(d.isShowing());
		close[0] = true;
		click(d, R.id.button1);
		assertFalse(d.isShowing());
	}

	@Test
	public void buttonSelectInfoDialogs() {
		HuzAlertDialog d = show(new MyDialog(ctx).createButtonDialog(new String[] { "a", "b", "c" }, l, l, l));
		// The three labels go to positive, neutral and negative in that order, which the -1, -3,
		// -2 recorded below confirm.
		assertEquals(Arrays.asList("a", "b", "c"),
				Arrays.asList(text(d, R.id.button1), text(d, R.id.button3), text(d, R.id.button2)));
		click(d, R.id.button1);
		click(show(d), R.id.button3);
		click(show(d), R.id.button2);
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("-1", "-3", "-2"), calls);
		// One label with two listeners is rejected.
		assertThrows(IllegalArgumentException.class,
				() -> new MyDialog(ctx).createButtonDialog(new String[] { "a" }, l, l));

		d = show(new MyDialog(ctx).createSelectDialog(new CharSequence[] { "x", "y" }, l));
		ListView list = (ListView) ((ViewGroup) d.findViewById(R.id.custom)).getChildAt(0);
		// A click on row 1 passes which 1 and dismisses; it is at index 3 because the three button
		// clicks came before it.
		list.performItemClick(null, 1, 1);
		assertFalse(d.isShowing());
		assertEquals("1", calls.get(3));

		d = show(new MyDialog(ctx).createInfoDialog());
		// The info dialog's only button uses the default OK string.
		assertEquals(ctx.getString(R.string.et_dlg_ok), text(d, R.id.button1));
		click(d, R.id.button1);
		assertFalse(d.isShowing());

		View v = new View(ctx);
		d = new MyDialog(ctx).createNoButtonDialog(v, true);
		// The given view becomes a direct child of the custom container, and no positive button is
		// shown.
		assertSame(d.findViewById(R.id.custom), v.getParent());
		assertEquals(null, text(d, R.id.button1));
	}

	@Test
	public void systemDialogAndQDialog() {
		int alert = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Both the constructor flag and setShowAnyWhere(true) must give the window
		// TYPE_SYSTEM_ALERT; by default it must not.
		assertEquals(alert, new MyDialog(ctx, true).createInfoDialog().getWindow().getAttributes().type);
		assertEquals(alert, new MyDialog(ctx).setShowAnyWhere(true).createInfoDialog().getWindow().getAttributes().type);
		assertNotEquals(alert, new MyDialog(ctx).createInfoDialog().getWindow().getAttributes().type);

		HuzAlertDialog a = new MyDialog(ctx).createInfoDialog(), b = new MyDialog(ctx).createInfoDialog(),
				c = new MyDialog(ctx).createInfoDialog();
		EtQDialogImpl.getInstance().show(7, a);
		assertTrue(a.isShowing());
		// Showing b under key 7 dismisses a, while c under key 8 is shown beside b.
		EtQDialogImpl.getInstance().show(7, b);
		EtQDialogImpl.getInstance().show(8, c);
		assertFalse(a.isShowing());
		assertTrue(b.isShowing() && c.isShowing());
	}
}
