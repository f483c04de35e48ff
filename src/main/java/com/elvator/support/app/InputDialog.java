package com.elvator.support.app;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.elvator.common.SpeechManager;

/**
 * A spoken text input: the prompt and the validator's limits are spoken, OK checks the input
 * with the validator (and speaks what is wrong), back or cancel leaves.
 * The input field has the id {@code android.R.id.edit}.
 */
public class InputDialog extends FullScreenDialog {

	public interface IInputHandler {
		void onInput(String input);
	}

	/** Accepts any input on one line. */
	public static final Validator DefaultValidator = new Validator() {
		@Override
		public String getLimitString() {
			return null;
		}

		@Override
		public int getMaxLength() {
			return -1;
		}

		@Override
		public String isValid(String input) {
			return null;
		}

		@Override
		public boolean isMultiLine() {
			return false;
		}
	};

	/**
	 * Read only by the constructor. A change affects later dialogs, not ones already made.
	 */
	private static boolean backConfirm;

	private final boolean confirmBack;
	private EditText editText;
	private String input = "";
	/**
	 * What back compares the text against. setInput resets it.
	 */
	private String initialInput = "";
	private Validator validator = DefaultValidator;
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private boolean numberFirst;

	public InputDialog(Context context, String prompt) {
		super(context, prompt);
		confirmBack = backConfirm;
	}

	/** Whether the dialogs made from now on ask before back drops a changed input. */
	public static void setBackConfirm(boolean confirm) {
		backConfirm = confirm;
	}

	/**
	 * Asks for a text; handler gets it once it is valid. returnPrompt, when not null, is spoken
	 * when the user cancels.
	 */
	public static void openInput(Context context, String title, final String returnPrompt,
			String initial, int inputType, Validator validator, final IInputHandler handler) {
		final InputDialog dialog = new InputDialog(context, title);
		dialog.setInput(initial);
		dialog.setInputType(inputType);
		dialog.setValidator(validator);
		dialog.setOnResultListener(new onResultListener() {
			@Override
			public void onResult(boolean confirm) {
				if (confirm) {
					// Read after dismiss; the field still holds what the user typed.
					handler.onInput(dialog.getInput());
				} else if (returnPrompt != null) {
					SpeechManager.getInstance().speak(returnPrompt);
				}
			}
		});
		dialog.show();
	}

	public void setInput(String text) {
		input = text == null ? "" : text;
		initialInput = input;
		if (editText != null) {
			editText.setText(input);
			editText.setSelection(input.length());
		}
	}

	public String getInput() {
		// Before onCreate there is no field, so the stored text is returned.
		return editText != null ? editText.getText().toString() : input;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	/** An android.text.InputType class, such as TYPE_CLASS_TEXT or TYPE_CLASS_NUMBER. */
	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/** Asks the suite's input method to open on its number keys. */
	public void setInputNumberFirst(boolean numberFirst) {
		this.numberFirst = numberFirst;
	}

	@Override
	protected View onCreateContent(Context context) {
		editText = new EditText(context);
		editText.setId(android.R.id.edit);
		int type = inputType;
		if ((type & InputType.TYPE_MASK_CLASS) == 0) {
			// A variation alone (such as TYPE_TEXT_VARIATION_EMAIL_ADDRESS) is one of text.
			type |= InputType.TYPE_CLASS_TEXT;
		}
		// One line unless the validator asks for several.
		if (validator.isMultiLine()) {
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else {
			editText.setSingleLine(true);
		}
		editText.setInputType(type);
		editText.setGravity(Gravity.TOP | Gravity.START);
		// Zero or less sets no length filter, as with DefaultValidator's -1.
		if (validator.getMaxLength() > 0) {
			editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(validator.getMaxLength())});
		}
		if (numberFirst) {
			editText.setPrivateImeOptions("com.elvator.inputmethod.numberFirst");
		}
		// setInput may have run before the field existed, so the stored text is put in here, with
		// the cursor at the end.
		editText.setText(input);
		editText.setSelection(editText.getText().length());
		return editText;
	}

	@Override
	protected String getSpeakText() {
		String limit = validator.getLimitString();
		if (limit == null || limit.length() == 0) {
			return mPrompt;
		}
		return mPrompt + "，" + limit;
	}

	@Override
	protected void onOk() {
		// An invalid input keeps the dialog open and speaks the reason. The listener is not
		// called.
		String error = validator.isValid(getInput());
		if (error != null) {
			SpeechManager.getInstance().stopAndSpeak(error);
			return;
		}
		answer(true);
	}

	@Override
	public void onBackPressed() {
		// Asks only when the text differs from where it started. Yes in the nested dialog cancels
		// this one; no leaves it open with the text kept.
		if (confirmBack && !getInput().equals(initialInput)) {
			ConfirmDialog.open(getContext(), "输入的内容已经修改，确定放弃吗？", new onResultListener() {
				@Override
				public void onResult(boolean confirm) {
					if (confirm) {
						onCancel();
					}
				}
			});
			return;
		}
		super.onBackPressed();
	}
}
