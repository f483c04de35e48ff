/*
 * Checks how Notepad starts. Launched from the package's launcher intent, it shows and speaks its
 * main menu of seven items. When storage permission is refused, it explains this and, after ok,
 * sends the app-details settings intent.
 */
package com.elvator.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.elvator.runner.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotepadStartTest {

	@Test
	public void launcherStartsNotepadWithItsSpokenMainMenu() throws Exception {
		Host host = new Host(null);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(Host.PACKAGE);
		host.start(launch);
		host.settle();
		host.report();

		assertTrue(host.current() instanceof Notepad);
		assertTrue(host.spoken.contains("示例笔记主界面"));
		ListView list = host.current().findViewById(R.id.list);
		// The main menu list holds seven rows.
		assertEquals(7, list.getCount());
	}

	@Test
	public void refusedStoragePermissionLeadsToTheSettings() throws Exception {
		Host host = new Host(null);
		// Permission denial is set before the start, so the check runs at launch.
		host.setDenyPermissions(true);
		host.exec("start Notepad");
		assertTrue(host.takeLog().contains("检测到未正确配置读写储存卡权限"));
		host.exec("ok");
		// The last intent sent after ok must open this app's details in Settings.
		Intent sent = host.sent.get(host.sent.size() - 1);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, sent.getAction());
	}
}
