package com.iflytek.msc.a;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the speech service's operator reader: the SIM's operator (MCC and MNC) as one of
 * the three carriers, or null for any other.
 */
public class d {

	public enum a {
		China_Mobile, China_Unicom, China_Telecom
	}

	private Context mContext;

	public d(Context context) {
		mContext = context;
	}

	public a c() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return null;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004")
				|| op.equals("46007") || op.equals("46008")) {
			return a.China_Mobile;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return a.China_Unicom;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return a.China_Telecom;
		}
		return null;
	}
}
