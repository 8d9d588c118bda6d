/*
 * Checks the debug UI: DebugActivity's filtered log view, the draggable DebugPanel overlay and the
 * DebugDPMeasure tool. The activity test writes to LogDebug, then switches filters and clears
 * entries through the button row. The panel test reads the views added to the shadowed
 * WindowManager and drives each tool control by clicking it.
 */
package net.ot24.et.ui.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import net.ot24.et.R;
import net.ot24.et.log.LogDebug;
import net.ot24.et.log.LogDebug.LogType;
import net.ot24.et.utils.Runtimes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	@Test
	public void debugActivity() {
		LogDebug.clearLog(null);
		LogDebug.log(LogType.Call, "c1");
		LogDebug.log(LogType.Http, "h1");
		// setup runs the activity through create, start and resume, so its views are inflated and
		// filled.
		ActivityController<DebugActivity> c = Robolectric.buildActivity(DebugActivity.class).setup();
		TextView log = c.get().findViewById(R.id.debug_log);
		ViewGroup buttons = c.get().findViewById(R.id.debug_LinearLayout_buttons);
		// With no filter, entries from all types appear in logging order, separated by a blank
		// line.
		assertEquals("c1\n\nh1", log.getText().toString());
		// The first button shows every type; after it comes one button per LogType, in the order
		// Call, Http.
		assertEquals("全部 Call Http", ((TextView) buttons.getChildAt(0)).getText() + " "
				+ ((TextView) buttons.getChildAt(1)).getText() + " " + ((TextView) buttons.getChildAt(2)).getText());

		// Clicking the Call button limits the view to Call entries.
		buttons.getChildAt(1).performClick();
		assertEquals("c1", log.getText().toString());
		LogDebug.log(LogType.Call, "c2");
		LogDebug.log(LogType.Http, "h2");
		// New entries reach the view only once the main looper runs; h2 stays hidden because the
		// Call filter is still on.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("c1\n\nc2", log.getText().toString());

		// A long click clears the Call log, which empties the view while the Http entries stay in
		// LogDebug.
		buttons.getChildAt(1).performLongClick();
		assertEquals("", log.getText().toString());
		assertEquals("h1\n\nh2", LogDebug.getLog(null));
		c.destroy();
	}

	static void touch(View v, int action, float x) {
		// Both times are 0 and y is 0; only the action and x vary, so the drag moves horizontally.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0, 0));
	}

	@Test
	public void panels() {
		Context ctx = RuntimeEnvironment.getApplication();
		Runtimes.init(ctx);
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);

		TextView panel = DebugPanel.show();
		assertTrue(shadow.getViews().contains(panel));
		int x = DebugPanel.params.x;
		touch(panel, MotionEvent.ACTION_DOWN, 10);
		touch(panel, MotionEvent.ACTION_MOVE, 40);
		// Dragging from x 10 to x 40 must move the window's x by the difference, 30.
		assertEquals(x + 30, ((WindowManager.LayoutParams) panel.getLayoutParams()).x);
		DebugPanel.hide();
		assertFalse(shadow.getViews().contains(panel));

		DebugDPMeasure.get().listen();
		// The measure tool is taken to be the most recently added window view.
		View tool = shadow.getViews().get(shadow.getViews().size() - 1);
		ViewGroup root = tool.findViewById(R.id.lineView);
		DebugPanel.LineView line = (DebugPanel.LineView) root.getChildAt(0);
		tool.findViewById(R.id.measuretool_control_up).performClick();
		tool.findViewById(R.id.measuretool_control_right).performClick();
		// One up press and one right press on the first line must leave it at x 11.0 and y 9.0.
		assertEquals("11.0 9.0", line.x + " " + line.y);
		// Next switches to the second line; 30 right and 4 down presses must then show as width
		// -30 and height -4 in the fourth text drawn, index 3.
		tool.findViewById(R.id.measuretool_control_next).performClick();
		for (int i = 0; i < 30; i++) tool.findViewById(R.id.measuretool_control_right).performClick();
		for (int i = 0; i < 4; i++) tool.findViewById(R.id.measuretool_control_down).performClick();
		Canvas canvas = new Canvas();
		line.draw(canvas);
		assertEquals("DP width=-30 height= -4", shadowOf(canvas).getDrawnTextEvent(3).text);
		int orientation = ((LinearLayout) root.getChildAt(1)).getOrientation();
		tool.findViewById(R.id.measuretool_control_rotate).performClick();
		// Rotate must change the orientation of the second child row.
		assertNotEquals(orientation, ((LinearLayout) root.getChildAt(1)).getOrientation());
		tool.findViewById(R.id.measuretool_control_change).performClick();
		// Change toggles the tool's width between the full display width and 300.
		assertEquals(wm.getDefaultDisplay().getWidth(), tool.getLayoutParams().width);
		tool.findViewById(R.id.measuretool_control_change).performClick();
		assertEquals(300, tool.getLayoutParams().width);
		tool.findViewById(R.id.measuretool_control_close).performClick();
		assertFalse(shadow.getViews().contains(tool));

		// Counted before the next two listen calls to show that the second call adds no window.
		int open = shadow.getViews().size();
		DebugDPMeasure.get().listen();
		DebugDPMeasure.get().listen();
		assertEquals(open + 1, shadow.getViews().size());
		tool = shadow.getViews().get(open);
		// On the new tool, one rotate press must leave the row VERTICAL.
		tool.findViewById(R.id.measuretool_control_rotate).performClick();
		root = tool.findViewById(R.id.lineView);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) root.getChildAt(1)).getOrientation());
		tool.findViewById(R.id.measuretool_control_close).performClick();
		assertEquals(open, shadow.getViews().size());
	}
}
