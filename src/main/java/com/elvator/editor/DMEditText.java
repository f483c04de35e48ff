/*
 * An EditText that reports itself as not editable by default and drops key events unless its input
 * type is the text class, and that keeps a saved selection so scrolling and redraws cannot move
 * the cursor. setSelection and onSelectionChanged write selectionStartSaved and selectionEndSaved.
 * bringPointIntoView and onPreDraw restore that selection whenever the live one differs from it.
 * setInputType switches between editing and finished states and opens a 500 ms window in which
 * selection changes are neither saved nor reported. In text mode, text and selection changes are
 * forwarded to an EditActionListener.
 */
package com.elvator.editor;

import android.content.Context;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.support.Fusion;

public class DMEditText extends EditText {
	private EditActionListener editActionListener;
	/**
	 * Set by onSaveInstanceState; while it stays set, a collapsed caret at the end of the text is
	 * not saved, so the earlier saved selection survives.
	 */
	private boolean ignoreSelectionSave = false;
	private int selectionStartSaved, selectionEndSaved;
	/**
	 * elapsedRealtime of the last setInputType call; onSelectionChanged ignores changes that
	 * arrive within 500 ms of it.
	 */
	private long lastInputTypeChangeTime;

	public interface EditActionListener {
		public void onTextChanged2(CharSequence s, int start, int before, int count);
		public void onSelectionChanged2(int selStart, int selEnd);
		public void onEditFinished();
	}

	public DMEditText(Context context) {
		super(context);
	}

	public DMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isTextInputMode() {
		// Compares only the class bits, so TYPE_CLASS_TEXT with a multi-line flag still counts as
		// text mode, while TYPE_NULL does not.
		return (getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public boolean bringPointIntoView(int offset) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		// If the live selection has drifted from the saved one, the saved range is put back
		// instead of scrolling, unless that range is collapsed, reversed or longer than the text.
		if (start != selectionStartSaved || end != selectionEndSaved) {
			if (length() < selectionEndSaved || selectionEndSaved <= selectionStartSaved) {
				return super.bringPointIntoView(offset);
			}
			setSelection(selectionStartSaved, selectionEndSaved);
			return false;
		}
		return super.bringPointIntoView(offset);
	}

	@Override
	protected boolean getDefaultEditable() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isTextInputMode()) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isTextInputMode()) {
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onPreDraw() {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		// Returning false cancels this drawing pass, so the next pass draws the restored
		// selection.
		if (start == selectionStartSaved && end == selectionEndSaved) {
			return super.onPreDraw();
		}
		setSelection(selectionStartSaved, selectionEndSaved);
		return false;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		ignoreSelectionSave = true;
		return super.onSaveInstanceState();
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (isTextInputMode()) {
			// 切换输入类型后的短时间内忽略选区变化
			long elapsed = Math.abs(SystemClock.elapsedRealtime() -
					lastInputTypeChangeTime);
			// For example, a change 300 ms after setInputType is dropped, while one 600 ms after
			// is saved and reported.
			if (elapsed > 500) {
				// For example, (12,12) in a 12-character text is skipped here and the flag stays
				// set; the first other selection clears the flag and is saved.
				if (ignoreSelectionSave && selStart == selEnd &&
						selEnd == getText().length()) {
					return;
				}
				ignoreSelectionSave = false;
				selectionStartSaved = selStart;
				selectionEndSaved = selEnd;
				if (editActionListener != null) {
					editActionListener.onSelectionChanged2(selStart, selEnd);
				}
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (isTextInputMode() &&
				editActionListener != null) {
			editActionListener.onTextChanged2(text, start, lengthBefore, lengthAfter);
		}
	}

	public void setEditActionListener(EditActionListener editActionListener) {
		this.editActionListener = editActionListener;
	}

	@Override
	public void setInputType(int type) {
		// Read before the type change so the caret can go back to the old selection end
		// afterwards; the one-argument setSelection also collapses the saved range to it.
		int selectionEnd = getSelectionEnd();
		lastInputTypeChangeTime = SystemClock.elapsedRealtime();
		// A length filter of its own keeps the platform from giving a single-line type its
		// 5,000-character filter, which would cut the text before setSingleLine(false) below.
		if (getFilters().length == 0) {
			setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.MAX_VALUE)});
		}
		super.setInputType(type);
		setSingleLine(false);
		// Only the exact value TYPE_CLASS_TEXT starts editing. Any other value, including text
		// with extra flags, ends editing: it speaks a notice, drops focus and calls
		// onEditFinished.
		if (type == InputType.TYPE_CLASS_TEXT) {
			requestFocus();
		} else {
			Fusion.syncForceTTS("编辑完成");
			clearFocus();
			if (editActionListener != null) {
				editActionListener.onEditFinished();
			}
		}
		setSelection(selectionEnd);
	}

	@Override
	public void setSelection(int index) {
		super.setSelection(index);
		selectionStartSaved = index;
		selectionEndSaved = index;
	}

	@Override
	public void setSelection(int start, int stop) {
		// start is clamped into [0, length] and stop is capped only from above; for example, (-3,
		// 50) on 20 characters becomes (0, 20).
		start = Math.max(0, Math.min(start, getText().length()));
		stop = Math.min(stop, getText().length());
		super.setSelection(start, stop);
		selectionStartSaved = start;
		selectionEndSaved = stop;
	}
}
