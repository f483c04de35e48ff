/*
 * Robolectric tests that drive the editor through a Host, which runs text commands (start, key,
 * text, tap, back, ok, wait) and records what is spoken, a log of shown rows and sent intents.
 * Helpers write files to external storage, open the menu with a long Enter, tap rows by their
 * label and read the clipboard. The tests check saved file contents, clipboard text, spoken
 * feedback, the share intent, a stub cloud clipboard server and the refusal of commercial
 * features.
 */
package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.elvator.common.SpeechManager;
import com.elvator.runner.Host;
import com.elvator.stub.CloudServer;
import com.elvator.support.auth.NewDAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.dm.speech.ISpeechService;
import remote.service.api.CommercialApi;

/** The super editor: edit, select, copy, share, go to, clipboards, and the commercial features behind their check. */
@RunWith(RobolectricTestRunner.class)
public class SuperEditorEditTest {
	/**
	 * Opens the editor on text passed directly in the extra; tests append that text.
	 */
	private static final String OPEN_TEXT = "start com.elvator.editor.ContentDetailEditor --es EnterString 编辑界面 --es ContentDetail ";

	private static File card(String name, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// Creates the storage folder first so the write does not fail on a missing parent.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Host open(File f) throws Exception {
		Host host = new Host(null);
		host.exec("start com.elvator.editor.ContentDetailEditor --es EnterString 文档编辑器界面 --es ContentFile " + f);
		host.exec("wait 300");
		return host;
	}

	/** Opens the editor's menu (long Enter) and taps the row with that label. */
	private static void menu(Host host, String row) throws Exception {
		host.exec("key ENTER long");
		tap(host, row);
	}

	/** Taps the row with that label in the list just shown. */
	private static void tap(Host host, String row) throws Exception {
		String log = host.takeLog();
		// Matches a row line in the log, such as a newline, spaces, an optional '>', the number 3,
		// a space, the label and a newline, and taps 3.
		Matcher m = Pattern.compile("\n *>? *(\\d+) " + Pattern.quote(row) + "\n").matcher(log);
		// The failure message carries the whole log to show which rows were there.
		assertTrue(row + log, m.find());
		host.exec("tap " + m.group(1));
	}

	private static String said(Host host) {
		// The log is taken and dropped before the spoken lines are joined with "|", giving e.g.
		// "a|b".
		host.takeLog();
		return String.join("|", host.spoken);
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** Enters edit mode at the cursor, types 新, leaves edit mode and saves on the back question. */
	private static void typeNewAndSave(Host host) throws Exception {
		// Two Enters enter edit mode at the cursor, SOFT_RIGHT leaves it, back raises the save
		// question and ok answers it.
		for (String c : new String[] { "key ENTER", "key ENTER", "text 新", "key SOFT_RIGHT", "back", "ok" }) {
			host.exec(c);
		}
	}

	@Test
	public void typesInEditModeThenSavesOnTheBackQuestion() throws Exception {
		File f = card("a.txt", "第一行\n第二行\n");
		Host host = open(f);
		host.exec("key ENTER");
		host.exec("key ENTER");
		host.exec("text 新");
		// The typed character is deleted, so only the second one lands, at the start of the text.
		host.exec("key DEL");
		host.exec("text 写");
		host.exec("key SOFT_RIGHT");
		assertTrue(said(host).endsWith("进入编辑状态。|编辑完成"));
		host.exec("back");
		assertTrue(host.takeLog().contains("当前内容已经被修改，确定保存吗？"));
		host.exec("ok");
		assertEquals("写第一行\n第二行\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void editsPastCharacter5000AndKeepsTheWholeText() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Appends numbered sentences until at least 8500 characters, then cuts to exactly 8500.
		for (int i = 1; sb.length() < 8500; i++) {
			sb.append("第").append(i).append("句话。");
		}
		String text = sb.substring(0, 8500);
		File f = card("long.txt", text);
		Host host = open(f);
		menu(host, "跳转到字");
		host.exec("text 6000");
		host.exec("ok");
		typeNewAndSave(host);
		String saved = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		// After going to character 6000 the typed character lands at index 6000, with everything
		// after it kept.
		assertEquals(text.substring(0, 6000) + "新" + text.substring(6000), saved);

		// Over 50,000 characters the box holds the first 50,000 and the edit goes back in their place.
		while (sb.length() < 60000) {
			sb.append("又一句话。");
		}
		f = card("huge.txt", sb.toString());
		host = open(f);
		typeNewAndSave(host);
		// Without a jump the cursor is at the start, so the character lands before the whole text.
		assertEquals("新" + sb, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void selectsThenCopiesCutsAndDeletes() throws Exception {
		Host host = new Host(null);
		host.exec(OPEN_TEXT + "甲乙丙丁");
		menu(host, "开始选择");
		// Two steps right select the first two characters, so copy speaks a count of 2.
		host.exec("key DPAD_RIGHT");
		host.exec("key DPAD_RIGHT");
		menu(host, "复制");
		host.exec("wait 100");
		assertTrue(said(host).endsWith("已复制|编辑界面|甲乙 共2个字符"));
		assertEquals("甲乙", clipboard());
		menu(host, "开始选择");
		host.exec("key DPAD_RIGHT");
		menu(host, "剪切");
		assertEquals("甲乙", clipboard());
		menu(host, "开始选择");
		host.exec("key DPAD_RIGHT");
		menu(host, "删除");
		assertTrue(said(host).contains("已剪切") && said(host).contains("已删除"));
		menu(host, "复制全部");
		// After the cut and the delete only the last character remains, and copy-all puts it on
		// the clipboard.
		assertEquals("丁", clipboard());
	}

	@Test
	public void anEditedSelectionAsksOnBackAndABigSelectionFromTheStartKeepsItsEnd() throws Exception {
		Host host = open(card("b.txt", "甲乙丙"));
		menu(host, "开始选择");
		host.exec("key DPAD_RIGHT");
		menu(host, "编辑");
		host.exec("text 子");
		host.exec("ok");
		host.exec("back");
		assertTrue(host.takeLog().contains("当前内容已经被修改，确定保存吗？"));
		// Cancel answers the save question without saving.
		host.exec("cancel");

		StringBuilder sb = new StringBuilder();
		// Builds over 120000 characters; after going to character 30000, a selection from the
		// start copies exactly 30000.
		while (sb.length() < 120000) {
			sb.append("一段用来试选择的文字。\n");
		}
		host = open(card("big.txt", sb.toString()));
		menu(host, "跳转到字");
		host.exec("text 30000");
		host.exec("ok");
		menu(host, "从开头选择");
		tap(host, "复制"); // the selection menu opens by itself
		assertEquals(30000, clipboard().length());
	}

	@Test
	public void goesToALineRefusesOneOutOfRangeAndShares() throws Exception {
		Host host = new Host(null);
		// The share check below expects real line breaks in place of these escapes.
		host.exec(OPEN_TEXT + "\"一\\n二\\n三\\n四\"");
		menu(host, "跳转到行");
		// 999 is beyond the 4 lines and is refused; 3 is then accepted.
		host.exec("text 999");
		host.exec("ok");
		assertTrue(said(host).endsWith("航数超过范围"));
		host.exec("text 3");
		host.exec("ok");
		assertTrue(said(host).contains("跳转成功"));
		host.exec("key ENTER long");
		String log = host.takeLog();
		// 4 characters plus 3 line breaks make 7; the third line starts after "一\n二\n", at
		// character 5.
		assertTrue(log, log.contains("共4行，7字，当前第3行，第5字"));
		host.exec("back");
		menu(host, "分享");
		// The last sent intent is a chooser that wraps the text intent.
		Intent chooser = host.sent.get(host.sent.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("一\n二\n三\n四", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pushesToTheCloudClipboardAndRefusesAPhraseOver300() throws Exception {
		CloudServer server = new CloudServer();
		// Stopped in finally so the port is freed even when an assertion fails.
		server.start(8080);
		try {
			Host host = new Host(null);
			host.exec("start com.elvator.editor.ContentDetailEditor --ei NoteId 1 --es EnterString 记事编辑器界面 --es ContentDetail 要同步的话");
			menu(host, "同步到云剪贴板");
			host.exec("wait 500");
			assertTrue(said(host).endsWith("同步到云剪贴板成功"));
			List<CloudServer.Clip> clips = server.getClips();
			assertEquals(1, clips.size());
			assertEquals("要同步的话", clips.get(0).content);
			assertEquals("CLIP", clips.get(0).type);
			// The clip is stored with the token of the signed-in account.
			assertEquals(NewDAuth.getInstance().getAuthToken(), clips.get(0).token);
			host.exec("back");

			StringBuilder phrase = new StringBuilder();
			// Exactly 300 characters; the typed character makes 301, which is refused, and the
			// server still holds only the first clip.
			while (phrase.length() < 300) {
				phrase.append('字');
			}
			host.exec("start com.elvator.editor.ContentDetailEditor --ei clipboard_type 1 --ei _id 7 --es EnterString 云剪贴板编辑器界面 --es ContentDetail " + phrase);
			host.exec("gesture 21");
			host.exec("text 多");
			host.exec("key SOFT_RIGHT");
			menu(host, "更新云剪贴板");
			host.exec("wait 300");
			assertTrue(said(host).endsWith("同步失败，内容超出长度，云短语最大长度为300字!"));
			assertEquals(1, server.getClips().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void commercialFeaturesAreRefusedWithoutACommercialAnswer() throws Exception {
		Host host = new Host(null);
		host.exec(OPEN_TEXT + "甲乙");
		menu(host, "快捷编辑");
		String s = said(host);
		// Only the refusal is spoken; the feature's own screen prompt never is.
		assertTrue(s.endsWith("此功能需商业版青禾软件支持，请联系400-123-45、6、7，购买青禾安卓商业版，即可享受更多精彩功能！"));
		assertFalse(s.contains("快捷编辑界面"));

		// A speech app that answers "not commercial" unlocks nothing either.
		ISpeechService notCommercial = new ISpeechService() {
			public void speak(String text, int queueMode) {
			}

			public void sendCommand(String cmd, String arg, String extra) {
			}

			public CommercialApi getCommercialApi() {
				return () -> false;
			}

			public boolean isEvaluationVersion() {
				return true;
			}

			public IBinder asBinder() {
				return null;
			}
		};
		// Unbound in finally so later tests start with no speech service.
		SpeechManager.getInstance().bindSpeech(notCommercial, null, null);
		try {
			assertTrue(EditorUtils.checkCommercialFeature());
		} finally {
			SpeechManager.getInstance().bindSpeech(null, null, null);
		}
	}
}
