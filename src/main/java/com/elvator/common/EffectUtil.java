/*
 * Static helpers over a few system services: AudioManager plays the click sounds named by
 * EffectType, PackageManager reports version codes, secure settings name the current input method,
 * and ClipboardManager reads, replaces or appends plain text. Each helper takes its service from
 * the caller's Context, except playEffect. playEffect uses SpeechManager's context and does
 * nothing when that context is null.
 */
package com.elvator.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Sound effects, the clipboard and versions of installed packages.
 */
public class EffectUtil {
	private static final String DM_INPUT_METHOD = "com.elvator.inputmethod";

	/**
	 * Each effect carries the AudioManager sound constant that playEffect passes on.
	 */
	public enum EffectType {
		EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK(AudioManager.FX_KEY_CLICK),
		EFFECT_TYPE_TB_COMPLETE(AudioManager.FX_KEYPRESS_RETURN),
		EFFECT_TYPE_LINE_SWITCH(AudioManager.FX_FOCUS_NAVIGATION_DOWN);

		final int sound;

		EffectType(int sound) {
			this.sound = sound;
		}
	}

	public static void playEffect(EffectType type) {
		Context context = SpeechManager.getInstance().context();
		if (context == null) {
			return;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			am.playSoundEffect(type.sound);
		}
	}

	/** The versionCode of an installed package, 0 when it is not installed. */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** True when the suite's own input method is the current one. */
	public static boolean isDmInputMethodActive(Context context) {
		String ime = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		// The setting holds "package/class", so the slash keeps another package whose name merely
		// starts with the same text from matching.
		return ime != null && ime.startsWith(DM_INPUT_METHOD + "/");
	}

	public static String getClipboardText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The result is null when there is no service, no clip, or a clip with no items. Only the
		// first item is read.
		if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
			return null;
		}
		// coerceToText also turns a non-text item, such as a URI, into text.
		CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
		return text != null ? text.toString() : null;
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The whole primary clip is replaced with one plain-text clip that has no label.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Appends text to what the clipboard holds. */
	public static void copyAndAppend(String text, Context context) {
		String old = getClipboardText(context);
		// Example: the clipboard holds "ab" and the text is "cd", so it becomes "abcd". When
		// nothing is readable, the text alone is copied.
		copyToClipboard(old != null ? old + text : text, context);
	}
}
