/*
 * Shared switch for the measure tools: listen shows them only once and keeps their view, and
 * unListen hides that view and forgets it.
 */
package net.ot24.et.ui.debug;

import android.view.View;

/**
 * 屏幕测量工具（DebugPanel.showMeasureTools）的开关
 */
public class DebugDPMeasure {

	private static DebugDPMeasure instance = new DebugDPMeasure();

	private View mView;

	public static DebugDPMeasure get() {
		return instance;
	}

	public void listen() {
		if (mView == null) {
			mView = DebugPanel.showMeasureTools();
		}
	}

	public void unListen() {
		DebugPanel.hideMeasureTools(mView);
		mView = null;
	}
}
