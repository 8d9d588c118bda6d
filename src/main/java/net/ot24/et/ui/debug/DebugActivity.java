/*
 * Builds a log viewer: a row of filter buttons (one for all types, then one per LogType) above a
 * scrolling text view filled from LogDebug. A tap shows only the matching log and marks that
 * button red. A long press clears that log and then shows it. While the activity lives, a listener
 * registered with LogDebug appends new entries that match the current filter, nowLogType, where
 * null means every type. onDestroy removes the listener.
 */
package net.ot24.et.ui.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ot24.et.R;
import net.ot24.et.log.LogDebug;
import net.ot24.et.log.LogDebug.LogType;
import net.ot24.et.ui.base.BaseActivity;
import net.ot24.et.utils.D;

public class DebugActivity extends BaseActivity implements
		OnClickListener, OnLongClickListener {

	private LinearLayout linearLayoutButtons;
	private TextView logTextView;
	private ScrollView scrollView;
	/**
	 * Every filter button in display order, with the all-types button first;
	 * setSecectButtonTextColor walks it to recolor the selection.
	 */
	private List<Button> allButton = new ArrayList<Button>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.et_activity_debug);
		linearLayoutButtons = (LinearLayout) findViewById(R.id.debug_LinearLayout_buttons);
		// One params object with weight 1 is shared by all buttons, so they split the row's spare
		// width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;

		// This button gets no tag; both click handlers read a null tag as all types.
		Button abutton = new Button(mContext);
		abutton.setText("全部");
		abutton.setOnClickListener(this);
		abutton.setOnLongClickListener(this);
		allButton.add(abutton);
		linearLayoutButtons.addView(abutton,lp);
		
		for (LogType type : LogType.values()) {
			Button button = new Button(mContext);
			button.setText(type.name());
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			// The tag carries the LogType, so the handlers recover the filter from the view alone.
			button.setTag(type);
			allButton.add(button);
			linearLayoutButtons.addView(button,lp);
		}

		logTextView = (TextView) findViewById(R.id.debug_log);
		scrollView = (ScrollView) findViewById(R.id.debug_scrollView);
		// Starts on the full log, which matches nowLogType being null until a button is pressed.
		logTextView.setText(LogDebug.getLog(null));
		LogDebug.setListener(new LogDebug.LogListener() {

			@Override
			public void addlog(final LogType logType, final String log) {
				// Entries of the selected type, or of any type in the all-types view, are appended
				// live. The view update is posted to mHandler so it runs on that handler's thread,
				// whatever thread logs.
				if (nowLogType == null || nowLogType == logType) {
					mHandler.post(new Runnable() {
						public void run() {
							// Appends with a blank line between entries, then jumps to the bottom
							// so the newest entry is visible.
							logTextView.setText(logTextView.getText()
									.toString() + "\n\n" + log);
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus){
			// Each time the window regains focus, the view jumps back to the newest entry at the
			// bottom.
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so LogDebug stops posting into this activity's views after it
		// is destroyed.
		LogDebug.setListener(null);
	}

	@Override
	public void onClick(View v) {
		Object o = v.getTag();
		if (o == null) {
			setLogtext(null);
		}else{
			// The cast holds because the only tags set are LogType values.
			LogType type = (LogType) o;
			setLogtext(type);
		}
		setSecectButtonTextColor(v);
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Exactly one button ends up red (the one pressed) and every other one black.
	 */
	private void setSecectButtonTextColor(View v) {
		for (Button b : allButton) {
			if (b == v) {
				b.setTextColor(Color.RED);
			}else{
				b.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Current filter, null meaning all types; the log listener reads it to decide whether a new
	 * entry is appended.
	 */
	LogType nowLogType;
	
	private void setLogtext(LogType type) {
		nowLogType = type;
		// Replaces the whole text with a fresh snapshot for the new filter; earlier live appends
		// are discarded.
		logTextView.setText(LogDebug.getLog(type));
	}

	@Override
	public boolean onLongClick(View v) {
		Object o = v.getTag();
		if (o == null) {
			LogDebug.clearLog(null);
		}else{
			LogType type = (LogType) o;
			LogDebug.clearLog(type);
		}
		// Shows the cleared type, so the shown text, the red button and live entries all match it.
		setLogtext((LogType) o);
		setSecectButtonTextColor(v);
		D.t(mContext, "已清空");
		// Returning true consumes the long press, so no click fires after it.
		return true;
	}
}
