package com.elvator.support.app;

import android.content.Context;
import android.os.Bundle;

import com.elvator.common.TtsSupport;

/**
 * A spoken yes/no question: the message, then how to answer ("右划确定，左划取消").
 */
public class ConfirmDialog extends FullScreenDialog {
	/**
	 * Null means the default; onOkText then gives "确定".
	 */
	private String okLabel;

	public ConfirmDialog(Context context, String message) {
		super(context, message);
	}

	public static void open(Context context, String message, onResultListener listener) {
		open(context, message, null, listener);
	}

	/** @param okText the OK button's text, null for the default */
	public static void open(Context context, String message, String okText, onResultListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(context, message);
		dialog.okLabel = okText;
		dialog.setOnResultListener(listener);
		dialog.show();
	}

	/** The OK button's text. */
	protected String onOkText() {
		return okLabel != null ? okLabel : "确定";
	}

	/** How to answer yes, as spoken. */
	public String optOkText() {
		return TtsSupport.isSimpleMode() ? onOkText() : "右划" + onOkText();
	}

	/** How to answer no, as spoken. */
	public String optCancelText() {
		return TtsSupport.isSimpleMode() ? "取消" : "左划取消";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, which builds the buttons from the OK text; set
		// afterwards, the button would keep the default label.
		setOkText(onOkText());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getSpeakText() {
		// Prompt, then the yes hint, then the no hint. In simple mode the swipe directions are
		// left out, as in "…，确定，取消".
		return mPrompt + "，" + optOkText() + "，" + optCancelText();
	}
}
