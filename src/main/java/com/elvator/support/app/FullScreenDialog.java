package com.elvator.support.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvator.common.SpeechManager;

/**
 * A full-screen dialog that speaks its prompt when shown. The user answers with the OK button or
 * a fling right, or cancels with the cancel button, a fling left or back.
 * Views (framework ids): title {@code android.R.id.title}, prompt {@code android.R.id.message},
 * OK {@code android.R.id.button1}, cancel {@code android.R.id.button2}.
 */
public class FullScreenDialog extends Dialog {

	public interface onResultListener {
		/**
		 * True for the OK button or a right fling; false for cancel, a left fling or back.
		 */
		void onResult(boolean confirm);
	}

	protected String mTitle;
	protected String mPrompt;
	private String okText = "确定";
	private String cancelText = "取消";
	private onResultListener resultListener;
	/**
	 * Set by the first answer so the listener fires only once per show. show() clears it.
	 */
	private boolean answered;
	private GestureDetector flingDetector;

	public FullScreenDialog(Context context, String prompt) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		mPrompt = prompt;
	}

	public void setOnResultListener(onResultListener listener) {
		resultListener = listener;
	}

	protected void setOkText(String text) {
		okText = text;
	}

	/** The cancel button's text; null hides it (back still cancels). */
	public void setCancelText(String text) {
		cancelText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(16);
		root.setPadding(pad, pad, pad, pad);

		if (mTitle != null) {
			TextView title = new TextView(context);
			title.setId(android.R.id.title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			title.setText(mTitle);
			root.addView(title);
		}
		TextView prompt = new TextView(context);
		prompt.setId(android.R.id.message);
		prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		// Shown without the speech markup, as it is spoken.
		prompt.setText(mPrompt == null ? null : SpeechManager.TAG_PATTERN.matcher(mPrompt).replaceAll(""));
		root.addView(prompt);

		View content = onCreateContent(context);
		if (content != null) {
			// Height 0 with weight 1 lets the content take the spare height and keeps the button
			// row on screen.
			root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		addButton(buttons, android.R.id.button1, okText, true);
		addButton(buttons, android.R.id.button2, cancelText, false);
		root.addView(buttons);

		// A weighted child has no spare height inside a ScrollView, so only a column without
		// content is wrapped to scroll a long prompt.
		if (content == null) {
			ScrollView scroll = new ScrollView(context);
			scroll.addView(root);
			setContentView(scroll);
		} else {
			setContentView(root);
		}

		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The framework may pass a null start event. No fling is taken then.
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// A fling must travel at least 60dp sideways, and at least twice as far sideways
				// as up or down. For example, dx 200px with dy 120px is refused, since 200 < 240.
				if (Math.abs(dx) < dp(60) || Math.abs(dx) < 2 * Math.abs(dy)) {
					return false;
				}
				if (dx > 0) {
					onOk();
				} else {
					onCancel();
				}
				return true;
			}
		});
	}

	/** A button of the row with its text (none when the text is null): ok or cancel. */
	private void addButton(LinearLayout buttons, int id, String text, final boolean ok) {
		if (text == null) {
			return;
		}
		Button b = new Button(getContext());
		b.setId(id);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ok) {
					onOk();
				} else {
					onCancel();
				}
			}
		});
		buttons.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 16dp at density 1.33 is 21.28, plus 0.5 gives 21.78, cut to
		// 21.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Seen before the child views, so a swipe over a button or the field still answers. A
		// taken fling goes no further. The detector is null until onCreate.
		if (flingDetector != null && flingDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The view between the prompt and the buttons, or null. */
	protected View onCreateContent(Context context) {
		return null;
	}

	/** What is spoken when the dialog shows. */
	protected String getSpeakText() {
		return mPrompt;
	}

	@Override
	public void show() {
		// Cleared so a dialog shown again can answer again.
		answered = false;
		super.show();
		String text = getSpeakText();
		if (text != null) {
			SpeechManager.getInstance().stopAndSpeak(text);
		}
	}

	/** OK: answers true. */
	protected void onOk() {
		answer(true);
	}

	/** Cancel: answers false. */
	protected void onCancel() {
		answer(false);
	}

	@Override
	public void onBackPressed() {
		// Goes through onCancel, so subclasses that override onCancel see back too.
		onCancel();
	}

	/** Closes the dialog and tells the listener, once. */
	protected void answer(boolean confirm) {
		if (answered) {
			return;
		}
		answered = true;
		// Dismissed before the listener runs, so a listener can open the next dialog with this one
		// already closed.
		dismiss();
		if (resultListener != null) {
			resultListener.onResult(confirm);
		}
	}
}
