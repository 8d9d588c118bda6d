/*
 * Gives out one shared EtCall instance, made on the first getInstance call; synchronization keeps
 * concurrent first calls from making two.
 */
package net.ot24.et.call;

import android.content.Context;

import net.ot24.et.etinterface.EtCall;

public class EtCallBaseImpl implements EtCall {

	private static EtCallBaseImpl instance;

	public static synchronized EtCallBaseImpl getInstance(Context context) {
		if (instance == null) {
			instance = new EtCallBaseImpl();
		}
		return instance;
	}
}
