/*
 * Activity base that, once onCreate runs, gives subclasses the activity itself as mContext and a
 * Handler bound to the creating thread's looper.
 */
package net.ot24.et.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public class BaseActivity extends Activity {

	protected Context mContext;
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new Handler();
	}
}
