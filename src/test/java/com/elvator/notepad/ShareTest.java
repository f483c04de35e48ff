/*
 * Opens a stored note's screen through Host and checks its share option from both sides. With
 * another app installed, the SEND intent goes to that app with the note's title as subject and its
 * content as text. With no activity taking text/plain, the app toasts. Each test gets a fresh Host
 * from openNote.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 分享 of a note (ShareFusion, ShareList). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static Host openNote() throws Exception {
		Host host = new Host(null);
		host.exec("insert content://dmnote/note title=甲 content=内容甲 category=工作 del=0 cdate=1 mdate=1");
		// These four commands go from the main menu through the group list to the note's screen.
		for (String c : new String[] { "start Notepad", "tap 0", "tap 0", "tap 0" }) {
			host.exec(c);
		}
		return host;
	}

	@Test
	public void sharesTitleAndTextWithTheChosenApp() throws Exception {
		Host host = openNote();
		// Installs a second app whose ShareActivity takes SEND text/plain, so tap 4 and then row 1
		// can pick it.
		host.exec("share-app com.example.chat 聊天");
		host.exec("tap 4");
		host.exec("tap 1");
		// Host records in sent each intent it routes outside the package, so the last entry is the
		// share.
		Intent sent = host.sent.get(host.sent.size() - 1);
		assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareActivity"), sent.getComponent());
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("甲", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("内容甲", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void noAppTakingSharedTextIsToasted() throws Exception {
		Host host = openNote();
		// the app's own NotepadShare takes shared text too: a phone without it
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.clearIntentFilterForActivity(new ComponentName(Host.PACKAGE, Host.PACKAGE + ".NotepadShare"));
		host.exec("tap 4");
		// toasts is filled by Host's report after each command.
		assertTrue(host.toasts.contains("无法调用系统的分享功能"));
	}
}
