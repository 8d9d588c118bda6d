/*
 * Reads and switches loudspeaker output through AudioManager, choosing a mechanism by platform
 * level, brand and device. On SDK 3 and 4, and on Samsung with the Eclair levels, the speaker
 * state is expressed through the audio mode (normal means speaker). Everywhere else isOutSpeaker
 * reads the speakerphone flag, and setSpeak sets it, plus a mode change on a few listed devices.
 */
package net.ot24.et.hardware;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import net.ot24.et.log.LogDebug;
import net.ot24.et.utils.D;

public class Speak {

	public static boolean isOutSpeaker(Context context) {
		boolean isOutSpeaker = false;
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		int mode = am.getMode();
		if (Build.VERSION_CODES.CUPCAKE == currentVersion
				|| Build.VERSION_CODES.DONUT == currentVersion) {
			if (mode == AudioManager.MODE_NORMAL) {
				isOutSpeaker = true;
			} else {
				isOutSpeaker = false;
			}
		} else {

			// Only the exact spellings "Samsung" and "samsung" match here, while setSpeak below
			// compares case-insensitively.
			if ((android.os.Build.BRAND.equals("Samsung")
					|| android.os.Build.BRAND.equals("samsung"))
					&& (Build.VERSION_CODES.ECLAIR == currentVersion
							|| Build.VERSION_CODES.ECLAIR_0_1 == currentVersion
							|| Build.VERSION_CODES.ECLAIR_MR1 == currentVersion)) {
				if (mode == AudioManager.MODE_NORMAL) {
					isOutSpeaker = true;
				} else {
					isOutSpeaker = false;
				}
			} else {
				if (am.isSpeakerphoneOn()) {
					isOutSpeaker = true;
				} else {
					isOutSpeaker = false;
				}
			}
		}
		return isOutSpeaker;
	}

	public static int setSpeak(Context context, boolean loudspeakerOn) {
		// Nothing reassigns result, so setSpeak returns 0 on every path.
		int result = 0;
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int mode = am.getMode();
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		// android SDK 3或者4都是一样的实现方式
		if (Build.VERSION_CODES.CUPCAKE == currentVersion
				|| Build.VERSION_CODES.DONUT == currentVersion) {// android SDK 3
			if (loudspeakerOn) {
				if (mode != AudioManager.MODE_NORMAL) {
					am.setMode(AudioManager.MODE_NORMAL);
				}
			} else {
				if (mode != AudioManager.MODE_IN_CALL) {
					am.setMode(AudioManager.MODE_IN_CALL);
				}
			}
		} else {
			D.i(Build.MODEL);
			if (android.os.Build.BRAND.equalsIgnoreCase("Samsung")
					&& (Build.VERSION_CODES.ECLAIR == currentVersion
							|| Build.VERSION_CODES.ECLAIR_0_1 == currentVersion
							|| Build.VERSION_CODES.ECLAIR_MR1 == currentVersion)) {
				// 打开免提时
				D.i("Speak1");
				// Order matters by direction: switching on sets the speakerphone flag before
				// moving to normal mode, and switching off moves to in-call mode first, then
				// clears the flag.
				if (loudspeakerOn) {
					am.setSpeakerphoneOn(loudspeakerOn);
					if (mode != AudioManager.MODE_NORMAL) {
						am.setMode(AudioManager.MODE_NORMAL);
					}
				} else {// 关闭免提时
					if (mode != AudioManager.MODE_IN_CALL) {
						am.setMode(AudioManager.MODE_IN_CALL);
					}
					am.setSpeakerphoneOn(loudspeakerOn);
				}
			} else {
				// 部分机型除了am.setSpeakerphoneOn(loudspeakerOn)外还需要同时设置音频模式
				D.i(Build.DEVICE);
				LogDebug.log(LogDebug.LogType.Call, "Speak调用:\n"
						+ "Build.DEVICE:" + Build.DEVICE
						+ "\nmode:" + mode);
				// On device "hwp6-t00" no audio setting is changed at all; only the log line above
				// runs.
				if (!Build.DEVICE.equals("hwp6-t00")) {
					am.setSpeakerphoneOn(loudspeakerOn);
					// These two devices also get a mode change: normal when the speaker is on,
					// in-communication when it is off.
					if (Build.DEVICE.equalsIgnoreCase("mione_plus")
							|| Build.DEVICE.equalsIgnoreCase("lc1810_8720")) {
						D.i("loudspeakerOn,mode", loudspeakerOn, mode);
						if (loudspeakerOn) {
							am.setMode(AudioManager.MODE_NORMAL);
						} else {
							am.setMode(AudioManager.MODE_IN_COMMUNICATION);
						}
					}
				}
			}
		}
		return result;
	}

}
