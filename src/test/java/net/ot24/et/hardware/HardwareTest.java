/*
 * Drives MyProxSensor and Speak against Robolectric's sensor and audio services. The proximity
 * test feeds readings from both the proximity sensor and the accelerometer into one listener and
 * records every open and close call in a shared buffer. The speaker test checks the AudioManager
 * state and the Call log entry that Speak writes.
 */
package net.ot24.et.hardware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;

import net.ot24.et.log.LogDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class HardwareTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects the listener's calls in order, so a single string comparison checks both the
	 * sequence and the count.
	 */
	StringBuilder screen = new StringBuilder();

	@Test
	public void proximityClosesScreenOnlyWhenNotLyingFlat() {
		ShadowSensorManager sm = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor prox = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// Readings are compared against this maximum range; the reading of 5 sent below sits
		// exactly at it.
		shadowOf(prox).setMaximumRange(5);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Only the accelerometer is registered at first, so the first start and stop pair runs
		// with no proximity sensor present.
		sm.addSensor(acc);
		MyProxSensor sensor = new MyProxSensor(app, new MyProxSensor.Listener() {
			public void openScreen() {
				screen.append("open ");
			}

			public void closeScreen() {
				screen.append("close ");
			}
		});
		// without a proximity sensor, stop still releases the accelerometer
		sensor.start();
		sensor.stop();
		assertFalse(sm.hasListener(sensor));
		// Registered only now, so the second start finds it.
		sm.addSensor(prox);
		sensor.start();
		// Proximity readings are 0 (near) and 5 (at max range); the accelerometer first reports
		// gravity on y (upright), then on z (lying flat). These six events must yield exactly five
		// calls, in alternating order starting with open.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[] { 0 }).build(), prox);
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 9.8f, 1 }).build(), acc);
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[] { 0 }).build(), prox);
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[] { 5 }).build(), prox);
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(prox, new float[] { 0 }).build(), prox);
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build(), acc);
		assertEquals("open close open close open ", screen.toString());

		sensor.stop();
		// After stop, the listener must be unregistered from every sensor it had registered for.
		assertFalse(sm.hasListener(sensor));
	}

	@Test
	public void speakerSwitchesAndIsLogged() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Clears the log with a null type, so the Call log starts with what Speak writes.
		LogDebug.clearLog(null);
		Speak.setSpeak(app, true);
		assertTrue(am.isSpeakerphoneOn());
		assertTrue(Speak.isOutSpeaker(app));
		Speak.setSpeak(app, false);
		assertFalse(Speak.isOutSpeaker(app));
		assertTrue(LogDebug.getLog(LogDebug.LogType.Call).startsWith("Speak调用:"));
	}
}
