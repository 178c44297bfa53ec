/*
 * Acts as a shared phone-state listener that stops music on a registered screen when a call goes
 * off-hook. It unregisters itself when that call returns to idle. startListening stores the
 * Context and target and registers for call-state changes, and the later callbacks use both.
 */
package com.quanolix;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateListener extends PhoneStateListener {

	private Context context;
	private boolean callInProgress = false;
	private Object target;
	private static CallStateListener instance;

	public static CallStateListener getInstance() {
		if (null == instance) {
			instance = new CallStateListener();
		}
		return instance;
	}

	public void stopListening(Context context) {

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Unregisters this listener with LISTEN_NONE; errors such as a missing telephony
			// service are only printed.
			telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startListening(Context context, Object target) {
		this.context = context;
		this.target = target;

		try {

			final TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);

		} catch (Exception e) {
			Log.e("callMonitor", "Exception: " + e.toString());

		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:

			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			callInProgress = true;
			Log.i("EndCallListener", "OFFHOOK");
			// The target must be a DailyActivity or a MyFavoriteActivity; any other object reaches
			// the cast and throws ClassCastException.
			if (target instanceof DailyActivity) {
				((DailyActivity) target).stopMusic();
			} else {
				((MyFavoriteActivity) target).stopMusic();
			}
			break;

		case TelephonyManager.CALL_STATE_IDLE:
			Log.i("EndCallListener", "IDLE");
			// Listening stops only after an off-hook was seen, so an idle report without a prior
			// call keeps it active. After a call, startListening must be called again.
			if (callInProgress) {
				callInProgress = false;
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);

			}

			break;

		default:
			break;
		}
	}

}
