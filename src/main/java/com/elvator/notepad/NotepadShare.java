/*
 * Receives text shared from another app, turns it into a new note and opens it in the note editor;
 * a share with no extras or no text is announced by speech and the activity closes at once.
 */
package com.elvator.notepad;

import app.analytics.page.PageTracker;

import android.content.Intent;
import android.os.Bundle;

import com.elvator.support.Fusion;
import com.elvator.support.auth.sync.NoteBean;
import com.elvator.support.ui.CommonListActivity;

public class NotepadShare extends CommonListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEnterString = "分享到晨光笔记 ";
		
		String text = null;
		String title = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			text = bundle.getString(Intent.EXTRA_TEXT);
			title = bundle.getString(Intent.EXTRA_SUBJECT);
		} else {
			Fusion.syncForceTTS("您要分享的内容为空或者不是文本内容");
			finish();
			return;
		}

		if (Fusion.isEmpty(text)) {
			Fusion.syncForceTTS("您要分享的内容为空或者不是文本内容");
			finish();
			return;
		}

		// Shared text longer than 1500 characters is cut to its first 1500, so a 2000-character
		// share keeps characters 0 to 1499.
		if (text.length() > 1500) {
			text = text.substring(0, 1500);
		}

		// 没有title
		if (Fusion.isEmpty(title)) {
			title = "来自分享内容";
		}

		// The note gets the shared subject as its title, or a default title when none was sent,
		// and a fixed category marking it as shared.
		NoteBean bean = new NoteBean();
		bean.setTitle(title);
		bean.setCategory("来自分享");
		bean.setContent(text);
		enter(new NoteEditLevel(this, bean));
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.pageEnd(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.pageStart(this);
	}
}
