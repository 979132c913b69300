package com.umeng.api.sns;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.api.exp.UMSNSException;

import java.util.EnumMap;

/**
 * Stand-in for the social sign-in and sharing service. There is no platform to sign in to: an
 * authorisation succeeds only for a platform whose user id a test has set with setAuthorisedId,
 * and a share shows a toast and keeps its text in lastShareText.
 */
public class UMSnsService {

	public enum SHARE_TO {
		SINA, TENC, RENR
	}

	public interface OauthCallbackListener {
		void onError(UMSNSException e, SHARE_TO platform);

		void onComplete(Bundle values, SHARE_TO platform);
	}

	private static final EnumMap<SHARE_TO, String> sIds = new EnumMap<SHARE_TO, String>(SHARE_TO.class);

	/** The platform of the latest authorisation asked for. */
	public static SHARE_TO lastOauth;
	/** The platform and text of the latest share. */
	public static SHARE_TO lastShareTo;
	public static String lastShareText;

	/** For tests: the user id that authorising on the platform gives (null: it fails). */
	public static void setAuthorisedId(SHARE_TO platform, String userId) {
		sIds.put(platform, userId);
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		oauth(SHARE_TO.SINA, listener);
	}

	public static void oauthTenc(Context context, OauthCallbackListener listener) {
		oauth(SHARE_TO.TENC, listener);
	}

	public static void oauthRenr(Context context, OauthCallbackListener listener) {
		oauth(SHARE_TO.RENR, listener);
	}

	private static void oauth(SHARE_TO platform, OauthCallbackListener listener) {
		lastOauth = platform;
		if (listener == null) {
			return;
		}
		String id = sIds.get(platform);
		if (id == null) {
			listener.onError(new UMSNSException("not authorised"), platform);
		} else {
			listener.onComplete(new Bundle(), platform);
		}
	}

	public static String getUserAuthinfo(Context context, SHARE_TO platform) {
		return sIds.get(platform);
	}

	public static void shareToSina(Context context, String text, byte[] picture) {
		share(context, SHARE_TO.SINA, text);
	}

	public static void shareToTenc(Context context, String text, byte[] picture) {
		share(context, SHARE_TO.TENC, text);
	}

	public static void shareToRenr(Context context, String text, byte[] picture) {
		share(context, SHARE_TO.RENR, text);
	}

	private static void share(Context context, SHARE_TO platform, String text) {
		lastShareTo = platform;
		lastShareText = text;
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
