/*
 * Drives screen on/off from proximity and accelerometer events. start registers the proximity
 * sensor once, until stop clears it, and also registers the accelerometer. Events then call the
 * Listener: near plus not lying flat closes the screen, and anything else opens it. ctrlFlag
 * remembers the last command sent, and islay holds the latest flat/not-flat reading, so each
 * sensor's handler consults state written by the other.
 */
package net.ot24.et.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import net.ot24.et.utils.D;

/**
 * adb shell dumpsys sensorservice 可以获得传感器情况
 * 
 */
public class MyProxSensor implements SensorEventListener {

	private final SensorManager mSensorManager;
	private Sensor mSensor;
	private float mMaxRange;
	/**
	 * True after openScreen was last called, false after closeScreen; it keeps a near reading from
	 * closing twice in a row.
	 */
	boolean ctrlFlag = true;
	private Listener mListener;
	private Context mContext = null;
	/**
	 * Starts true, so no proximity event can close the screen until an accelerometer event has
	 * reported the phone as not flat.
	 */
	private boolean islay = true;

	public MyProxSensor(Context context, Listener listener) {
		mSensorManager = (SensorManager) context.getSystemService(
				Context.SENSOR_SERVICE);
		mListener = listener;
		mContext = context;
	}

	/**
	 * 打开监听
	 */
	public void start() {
		// The mSensor null check stops a second start from re-registering proximity until stop
		// resets it.
		if (mSensorManager != null && mSensor == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (mSensor != null) {
				// grab the maximum range of the proximity sensor
				mMaxRange = mSensor.getMaximumRange();
				// open screen
				ctrlFlag = true;
				mSensorManager
						.registerListener(this, mSensor,
								SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		registerAccelerometer(mSensorManager);
	}

	/**
	 * 取消监听
	 */
	public void stop() {
		// Also reached without a proximity sensor, so the accelerometer from start is released.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensor = null;
		}
	}

	public interface Listener {
		public void openScreen();

		public void closeScreen();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_PROXIMITY: {
					// we got a proximity sensor event
					if (event.values != null && event.values.length > 0) {
						D.i("ctrlFlag");
						// Near means a reading below the sensor's maximum range. A near reading
						// while already closed falls to the else branch and reopens the screen.
						if (event.values[0] < mMaxRange && ctrlFlag && !islay) {
							// object near and phone not lying flat = close screen
							mListener.closeScreen();
							ctrlFlag = false;
						} else {
							// otherwise = open screen
							mListener.openScreen();
							ctrlFlag = true;
						}
					}
					break;
				}
				case Sensor.TYPE_ACCELEROMETER: {
					islay = getAccelerometer(event);
					// Lying flat while closed forces the screen back open without waiting for a
					// proximity change.
					if (ctrlFlag == false && islay == true) {
						// lying flat = open screen
						mListener.openScreen();
						ctrlFlag = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean getAccelerometer(SensorEvent event) {
		boolean flag = false;
		if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
			float z = event.values[2];
			// 根据Z轴的重力加速度值判断是否平放
			if (z > 6.3) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	private void registerAccelerometer(SensorManager sm) {
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

}
