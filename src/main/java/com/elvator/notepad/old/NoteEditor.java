/*
 * Activity for editing one piece of note text, opened in one of four modes chosen by the
 * "note_edit_type" extra. onCreate fills the LinedEditText from the extra that matches the mode
 * and keeps the starting text in textPre. onBackPressed compares the current text against textPre
 * to decide whether to ask, through DialogActivity, before leaving, and onActivityResult acts on
 * that answer. Releasing soft-right or D-pad down writes new notes through
 * NoteSQLiteOpenHelper.noteSaveNew and file notes back to notePathName, with spoken feedback
 * through SpeechManager.
 */
package com.elvator.notepad.old;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elvator.common.DialogActivity;
import com.elvator.common.SpeechManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.notepad.R;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class NoteEditor extends TouchFormActivity {
	private LinedEditText noteEdit;
	private int note_edit_type;// 区分编辑新建、编辑旧笔记、编辑标题、编辑文件;
	private String notePathName;// 当从文件编辑时，传递文件完整路径， 保存时利用这个路径直接覆盖写入文件

	private String textPre;// 记录进入界面时的内容

	public static final int NOTE_EDIT_NEW = 1;
	public static final int NOTE_EDIT_EDITOR = 2;
	public static final int NOTE_EDIT_TITLE = 3;
	public static final int NOTE_FROM_FILE = 4;

	/**
	 * Request code that ties the dialog started in onBackPressed to the branch in
	 * onActivityResult.
	 */
	private static final int GET_NOTE_SAVEEDIT_CONFIRM_RESULT = 0;

	// A subclass of EditText that draws a line under each line of text.
	public static class LinedEditText extends EditText {

		/**
		 * Reused for every line's bounds in onDraw, so no Rect is allocated per frame.
		 */
		private Rect mRect;
		private Paint mPaint;

		public LinedEditText(Context context, AttributeSet attrs) {
			super(context, attrs);

			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			// ARGB colour: blue at about half opacity.
			mPaint.setColor(0x800000FF);

		}

		@Override
		protected void onDraw(Canvas canvas) {

			int count = getLineCount();
			Rect r = mRect;
			Paint paint = mPaint;

			// 保持屏幕常亮;
			setKeepScreenOn(true);

			for (int i = 0; i < count; i++) {

				// getLineBounds fills r with line i's rectangle and returns its baseline y, so
				// each rule sits one pixel below the text.
				int baseline = getLineBounds(i, r);

				float startX = r.left;
				float startY = baseline + 1;
				float stopX = r.right;
				float stopY = baseline + 1;
				canvas.drawLine(startX, startY, stopX, stopY, paint);
			}

			// The rules are drawn first so the text paints over them.
			super.onDraw(canvas);
		}
	}

	/**
	 * Needs notePathName, which onCreate sets only in NOTE_FROM_FILE mode. On an IOException it
	 * speaks the failure message and returns before the success message.
	 */
	private void saveNoteFromFile(String content_from_file) {
		// 保存到原文件
		// FileWriter truncates and overwrites the whole file with the edited text, in the
		// platform default charset.
		try (BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(notePathName))) {
			bufferedwriter.write(content_from_file);
			bufferedwriter.flush();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			SpeechManager.getInstance().speak("保存失败");
			return;
		}
		SpeechManager.getInstance().speak("保存成功");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 关闭程序
		if (requestCode == NoteEditor.GET_NOTE_SAVEEDIT_CONFIRM_RESULT) {
			// RESULT_OK means the user confirmed leaving without saving, so the activity closes
			// and the text is dropped.
			if (resultCode == RESULT_OK)// 确认关闭
			{
				SpeechManager.getInstance().speak("返回");
				this.finish();
			} else {// 点击取消关闭，语音播报当前界面
				// mEnterString is set in onCreate, so cancelling repeats the screen's welcome
				// prompt.
				SpeechManager.getInstance().speak(mEnterString);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 若布局的信息改变了，返回前，提示是否保存
		if (textPre.equals(noteEdit.getText().toString())) {
			super.onBackPressed();
		} else {
			Intent dialogIntent = new Intent(this, DialogActivity.class);
			dialogIntent.putExtra("PromptString", "您确定不保存编辑吗?");
			startActivityForResult(dialogIntent, GET_NOTE_SAVEEDIT_CONFIRM_RESULT);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_editor);

		// The cast needs the layout's R.id.note view to be a LinedEditText.
		noteEdit = (LinedEditText) this.findViewById(R.id.note);

		noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);// 输入法动作键设为完成
		noteEdit.setOnEditorActionListener(this.onEditorActionListener);

		Intent intent = getIntent();
		// A missing extra defaults to 1, NOTE_EDIT_NEW. A value outside 1–4 matches no case and
		// leaves the field empty.
		note_edit_type = intent.getIntExtra("note_edit_type", 1);

		switch (note_edit_type) {
			case NOTE_EDIT_NEW:
				break;
			case NOTE_EDIT_EDITOR:
				noteEdit.setText(intent.getStringExtra("note_body"));
				break;
			case NOTE_EDIT_TITLE:
				noteEdit.setText(intent.getStringExtra("note_title"));
				break;
			case NOTE_FROM_FILE:
				noteEdit.setText(intent.getStringExtra("content_from_file"));
				// 得到原文件全路径
				notePathName = intent.getStringExtra("note_path_name");
				break;
		}

		mEnterString = getString(R.string.wel_note_edit);
		SpeechManager.getInstance().stopAndSpeak(mEnterString);

		mContextHelpString = getString(R.string.wel_note_edit) + "，该界面是个文本编辑界面，编辑完成后，右划，进行相应的保存操作";

		// 记录初始内容，并把光标移到末尾
		textPre = noteEdit.getText().toString();
		if (textPre.length() != 0)
			noteEdit.setSelection(textPre.length());

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Switches on the event's own key code rather than the keyCode parameter.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_SOFT_LEFT:
			// Closes at once, without the unsaved-changes prompt that onBackPressed gives.
			case KeyEvent.KEYCODE_DPAD_UP:// 返回
				this.finish();
				break;
			case KeyEvent.KEYCODE_SOFT_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN: {// 保存
				// Empty text is never saved in any mode. The screen just closes.
				if (noteEdit.getText().length() <= 0) {
					SpeechManager.getInstance().speak("内容为空，返回");
					this.finish();
				} else {
					switch (note_edit_type) {
						case NOTE_EDIT_NEW:
							NoteSQLiteOpenHelper.noteSaveNew(this, noteEdit.getText().toString());
							SpeechManager.getInstance().stopAndSpeak(this.getString(R.string.noteopsave));
							this.finish();
							break;
						case NOTE_EDIT_EDITOR:
							break;
						case NOTE_EDIT_TITLE:
							break;
						case NOTE_FROM_FILE:
							saveNoteFromFile(noteEdit.getText().toString());
							SpeechManager.getInstance().stopAndSpeak(this.getString(R.string.noteopsave));
							finish();
							break;
					}

				}

			}
				break;
			default:
				break;
		}

		// The event is still passed to the superclass after handling, even when finish() has been
		// called.
		return super.onKeyUp(keyCode, event);
	}
}
