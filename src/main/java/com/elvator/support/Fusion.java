package com.elvator.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.elvator.common.SpeechManager;

import java.util.Collection;
import java.util.Map;

/**
 * Short helpers used everywhere: emptiness, speech, toasts, network and app names.
 */
public class Fusion {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/** Speaks after what is being spoken. */
	public static void syncTTS(String text) {
		SpeechManager.getInstance().speak(text);
	}

	/** Speaks at once, interrupting what is being spoken. */
	public static void syncForceTTS(String text) {
		SpeechManager.getInstance().stopAndSpeak(text);
	}

	/** Shows and speaks a short message. */
	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		SpeechManager.getInstance().speak(text);
	}

	/**
	 * The active network: 0 mobile (metered), 1 wifi or another unmetered one, -1 none.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts the same as no network.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// A network that is still connecting or has dropped counts as none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Only TYPE_MOBILE is metered here. Every other connected type, such as ethernet, returns
		// 1.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : 1;
	}

	/** The label of an installed app, or null when it is not installed. */
	public static String getApplicationName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Callers must handle null; no exception reaches them for an unknown package.
			return null;
		}
	}
}
