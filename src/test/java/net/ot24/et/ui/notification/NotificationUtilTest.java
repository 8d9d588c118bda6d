/*
 * Posts each kind of notification through NotificationUtil and reads it back from the shadow
 * NotificationManager. One-off notifications are looked up by the id the test computes from the
 * instance's toString hash plus its count, recomputed after each show. Long-time ones are keyed by
 * a string, and missed calls use a given id. The run ends by checking that five notifications are
 * counted and that cancleAllOnceNotification removes them all.
 */
package net.ot24.et.ui.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import net.ot24.et.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

	@Test
	public void notifications() {
		Context ctx = RuntimeEnvironment.getApplication();
		NotificationUtil n = NotificationUtil.getInstance(ctx);
		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));

		n.showNotification(R.string.et_memlow_notify, R.string.et_memlow_msg, false, new Intent());
		// Read right after the show, because the id depends on count at that moment.
		Notification a = nm.getNotification(Math.abs(n.toString().hashCode() + n.count));
		n.showNotification("T", "<b>M</b>");
		Notification b = nm.getNotification(Math.abs(n.toString().hashCode() + n.count));
		assertEquals(ctx.getString(R.string.et_memlow_notify), a.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(ctx.getString(R.string.et_memlow_msg), a.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("T M", b.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + b.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Both one-off notifications must carry FLAG_AUTO_CANCEL.
		assertTrue((a.flags & b.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		n.showLongTimeNotification("k", R.string.app_name, R.string.app_name, false, new Intent());
		// Long-time notifications use the absolute hash of their key as the id and must be
		// ongoing.
		int id = Math.abs("k".hashCode());
		assertTrue((nm.getNotification(id).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		n.cancleLongTimeNotification("k");
		assertNull(nm.getNotification(id));

		n.showNotificationMissCall("A", "B", false, new Intent(), 5);
		// A missed-call notification uses the id passed in, 5, and the platform's missed-call
		// icon.
		assertEquals(android.R.drawable.sym_call_missed, nm.getNotification(5).getSmallIcon().getResId());
		n.showNotification("提醒", "简单文本");
		// The id is saved now because the next show computes a new one.
		int shown = Math.abs(n.toString().hashCode() + n.count);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 2x2 PNG serves as the image bytes for the custom-layout notification.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		n.showNotification(png.toByteArray(), "name", "msg", "12:00", new Intent());
		Notification c = nm.getNotification(Math.abs(n.toString().hashCode() + n.count));
		assertNotEquals(0, c.icon);
		assertEquals("提醒", String.valueOf(nm.getNotification(shown).extras.getCharSequence(Notification.EXTRA_TITLE)));
		// The custom RemoteViews layout is inflated to check the name, message and time fields.
		View v = c.contentView.apply(ctx, new FrameLayout(ctx));
		assertEquals("name msg 12:00", ((TextView) v.findViewById(R.id.notify_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.notify_msg)).getText() + " " + ((TextView) v.findViewById(R.id.notify_time)).getText());
		// Five remain: the two first one-off notifications, the missed call, the plain text one
		// and the image one; the long-time one was already cancelled.
		assertEquals(5, nm.size());

		// The missed-call one posted with an explicit id is removed as well.
		n.cancleAllOnceNotification();
		assertEquals(0, nm.size());
	}
}
