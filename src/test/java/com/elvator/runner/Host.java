package com.elvator.runner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.common.ListItem;
import com.elvator.common.gesture.GestureActions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Plays the phone for the app inside Robolectric: starts its activities as another app or the launcher
 * would, hands results back, answers speech and permission requests, and after each command prints what a
 * blind user would meet. Used by the runner (./run) and by the tests.
 */
public class Host {
	public static final String PACKAGE = "com.elvator.notepad";
	/**
	 * These are normal permissions only. The rest reach the app through its requests, which
	 * answerPermissions answers.
	 */
	private static final List<String> INSTALL_GRANTED = Arrays.asList(Manifest.permission.VIBRATE,
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH);

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		/**
		 * -1 means not started for a result: launch sets no calling activity, and popFinished
		 * hands back no result.
		 */
		int requestCode = -1;
		/**
		 * Set when launch has paused and stopped this screen, so it is not stopped twice.
		 */
		boolean stopped;
	}

	/**
	 * The top of the stack is peek(). A copy as a list runs top first, so in popFinished index i +
	 * 1 is the screen under i.
	 */
	private final Deque<Screen> stack = new ArrayDeque<>();
	private final PrintStream out;
	private final StringBuilder log = new StringBuilder();
	private final List<TextToSpeech> engines = new ArrayList<>();
	/**
	 * Runs parallel to engines: entry e counts how many of engine e's spoken texts report has
	 * printed.
	 */
	private final List<Integer> spokenSeen = new ArrayList<>();
	private int toastsSeen;
	private boolean denyPermissions;
	/**
	 * Compared by identity, so a request stays answered across settle rounds and only a new one
	 * gets an answer.
	 */
	private ShadowActivity.PermissionsRequest answeredRequest;
	/** Every intent the app sent outside itself, in order. */
	public final List<Intent> sent = new ArrayList<>();
	/** What the app spoke, in order. */
	public final List<String> spoken = new ArrayList<>();
	/** What the app toasted, in order. */
	public final List<String> toasts = new ArrayList<>();

	public Host(PrintStream out) {
		this.out = out;
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A phone has been up a while when its user comes: timers that measure from boot see that.
		elapse(10_000);
		// The storage card: the folder RUNNER_STORAGE names (files put there for a try), else Robolectric's own.
		String card = System.getenv("RUNNER_STORAGE");
		if (card != null && !card.isEmpty()) {
			ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(card));
		}
		// The package's signing certificate, as an install gives it.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE);
		// The resource must be on the test classpath. Without it the stream is null and
		// construction fails.
		try (InputStream in = Host.class.getResourceAsStream("/signing-cert.der")) {
			info.signatures = new Signature[] { new Signature(in.readAllBytes()) };
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// The normal permissions that the manifest asks for, which a phone grants at install.
		for (String permission : info.requestedPermissions) {
			if (INSTALL_GRANTED.contains(permission)) {
				shadowOf(app).grantPermissions(permission);
			}
		}
	}

	/** Refuse the app's permission requests from now on (a user who says no). */
	public void setDenyPermissions(boolean deny) {
		denyPermissions = deny;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().activity;
	}

	/** What was printed since the last call. */
	public String takeLog() {
		String s = log.toString();
		log.setLength(0);
		return s;
	}

	private void print(String s) {
		log.append(s).append('\n');
		if (out != null) {
			out.println(s);
		}
	}

	// ---------------------------------------------------------------- commands

	/** Runs one command line and prints the state after it. */
	public void exec(String line) throws Exception {
		// $STORAGE is replaced in the raw line before splitting, inside quotes as well.
		List<String> words = Words.split(line.replace("$STORAGE", Environment.getExternalStorageDirectory().getAbsolutePath()));
		if (words.isEmpty() || words.get(0).startsWith("#")) {
			return;
		}
		String cmd = words.get(0);
		switch (cmd) {
		case "start":
			start(Words.intent(words.subList(1, words.size())));
			break;
		case "query":
		case "insert":
		case "update":
		case "delete":
			provider(cmd, words.subList(1, words.size()));
			break;
		case "sql":
			sql(words.get(1), words.get(2));
			break;
		case "tap":
			tap(Integer.parseInt(words.get(1)));
			break;
		case "touch":
			touch(Float.parseFloat(words.get(1)), Float.parseFloat(words.get(2)));
			break;
		case "long":
			longPress(Integer.parseInt(words.get(1)));
			break;
		case "fling":
			touchAction("left".equals(words.get(1)) ? GestureActions.FLING_LEFT : GestureActions.FLING_RIGHT);
			break;
		case "gesture":
			touchAction(Integer.parseInt(words.get(1)));
			break;
		case "drag":
			drag(Float.parseFloat(words.get(1)), Float.parseFloat(words.get(2)));
			break;
		case "key":
			key(words.get(1), words.size() > 2 && "long".equals(words.get(2)));
			break;
		case "text":
			// Takes the raw line, not the split words, so quotes and inner spacing reach the input
			// as typed.
			text(line.trim().substring(4).trim());
			break;
		case "ok":
			button(true);
			break;
		case "cancel":
			button(false);
			break;
		case "back":
			back();
			break;
		case "wait":
			waitFor(Long.parseLong(words.get(1)));
			break;
		case "shot":
			shot(words.get(1));
			break;
		case "put":
			put(words.get(1), words.size() > 2 ? words.get(2) : "");
			break;
		case "deny":
			// "deny" alone or followed by any word but "off" turns refusing on. Only "deny off"
			// turns it off.
			denyPermissions = !"off".equals(words.size() > 1 ? words.get(1) : "");
			break;
		case "share-app":
			installShareApp(words.get(1), words.size() > 2 ? words.get(2) : words.get(1));
			break;
		case "file":
			showFile(words.size() > 1 ? words.get(1) : "");
			// file, like an unknown command, returns without settling or a report.
			return;
		default:
			print("? unknown command: " + cmd);
			return;
		}
		// Settling first lets the report show the screens, dialogs and results the command led to.
		settle();
		report();
	}

	public void start(Intent intent) {
		// An implicit intent that does not resolve to this package goes out as a sent intent.
		if (intent.getComponent() == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (ri == null || !PACKAGE.equals(ri.activityInfo.packageName)) {
				send(intent);
				return;
			}
			intent.setComponent(new ComponentName(PACKAGE, ri.activityInfo.name));
		}
		// Another app may start only what the manifest exports, as on a phone.
		try {
			// Checked only here, for starts from outside. The app's own starts through
			// routeIntents are not checked.
			if (!RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).exported) {
				print("! refused: " + intent.getComponent().getClassName() + " is not exported, another app may not start it");
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// launch says there is no such activity
		}
		launch(intent, -1);
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			print("! no such activity: " + intent.getComponent().getClassName());
			return;
		}
		Screen parent = stack.peek();
		// A finishing parent is not paused here; popFinished takes care of it.
		if (parent != null && !parent.activity.isFinishing()) {
			parent.controller.pause().stop();
			parent.stopped = true;
		}
		Screen s = new Screen();
		s.requestCode = requestCode;
		s.controller = Robolectric.buildActivity(cls, intent);
		s.activity = s.controller.get();
		stack.push(s);
		// Only a start for a result gets a calling activity, and it is set before setup so
		// onCreate can read it.
		if (parent != null && requestCode >= 0) {
			shadowOf(s.activity).setCallingActivity(parent.activity.getComponentName());
		}
		s.controller.setup();
	}

	private void provider(String cmd, List<String> words) {
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse(words.get(0));
		ContentValues cv = new ContentValues();
		String where = null;
		for (String w : words.subList(1, words.size())) {
			int eq = w.indexOf('=');
			// "where:" words become the selection, and "key=value" words become values, always as
			// strings. Other words, and ones starting with "=", are ignored.
			if (w.startsWith("where:")) {
				where = w.substring(6);
			} else if (eq > 0) {
				cv.put(w.substring(0, eq), w.substring(eq + 1));
			}
		}
		switch (cmd) {
		case "query":
			// A null projection asks for every column.
			Cursor c = cr.query(uri, null, where, null, null);
			if (c == null) {
				print("query: null");
				break;
			}
			print("query: " + c.getCount() + " rows");
			while (c.moveToNext()) {
				StringBuilder sb = new StringBuilder("  ");
				for (int i = 0; i < c.getColumnCount(); i++) {
					sb.append(i == 0 ? "" : ", ").append(c.getColumnName(i)).append('=').append(c.getString(i));
				}
				print(sb.toString());
			}
			c.close();
			break;
		case "insert":
			print("insert: " + cr.insert(uri, cv));
			break;
		case "update":
			print("update: " + cr.update(uri, cv, where, null) + " rows");
			break;
		default:
			print("delete: " + cr.delete(uri, where, null) + " rows");
		}
	}

	/** Runs one SQL statement on the app's database file NAME, as a shell's sqlite3 would (data left by an older app). */
	private void sql(String name, String statement) {
		// openOrCreate makes the database file when the app has none yet.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(name), null);
		try {
			db.execSQL(statement);
			print("sql: done");
		} finally {
			db.close();
		}
	}

	private ListView shownList() {
		View root = window();
		return root == null ? null : find(root, ListView.class);
	}

	public void tap(int n) {
		ListView lv = shownList();
		if (lv == null || n < 0 || n >= lv.getCount()) {
			print("! no row " + n);
			return;
		}
		// The row is selected first so the list's selection matches the click. The view handed
		// over is a new row from the adapter, not the shown one.
		lv.setSelection(n);
		lv.performItemClick(lv.getAdapter().getView(n, null, lv), n, lv.getItemIdAtPosition(n));
	}

	public void longPress(int n) throws Exception {
		ListView lv = shownList();
		if (lv == null || n < 0 || n >= lv.getCount()) {
			print("! no row " + n);
			return;
		}
		lv.setSelection(n);
		AdapterView.OnItemLongClickListener l = lv.getOnItemLongClickListener();
		if (l != null) {
			l.onItemLongClick(lv, lv.getAdapter().getView(n, null, lv), n, lv.getItemIdAtPosition(n));
		} else {
			// Without a long-click listener, the long press goes to the gesture handling.
			touchAction(GestureActions.LONG_PRESS);
		}
	}

	/** A finger on the shown window at (x, y) pixels, lifted 100 ms later (a drawn keypad's key). */
	public void touch(float x, float y) {
		View root = window();
		if (root == null) {
			print("! nothing shown");
			return;
		}
		// A phone has drawn what it shows before a finger lands on it (a view may measure its keys as it draws).
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888)));
		// The clock does not move here; the 100 ms exists only in the up event's time.
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** Hands one of the app's touch-action codes to the shown window, as its gesture recognition would. */
	public void touchAction(int code) throws Exception {
		View root = window();
		// The target is searched in this order: a shown view with a public
		// performTouchAction(int), then the activity, then a shown view whose touch listener has
		// one.
		Object target = root == null ? null : findWithMethod(root, "performTouchAction");
		if (target == null) {
			Activity act = current();
			if (act != null && method(act.getClass(), "performTouchAction") != null) {
				target = act;
			}
		}
		View gv = target == null && root != null ? gestureView(root) : null;
		if (gv != null) {
			target = shadowOf(gv).getOnTouchListener();
		}
		if (target == null) {
			print("! nothing here takes gestures");
			return;
		}
		method(target.getClass(), "performTouchAction").invoke(target, code);
	}

	/** A slow finger drag by (dx, dy) pixels over the view that takes gestures, in ten moves over 0.6 s. */
	public void drag(float dx, float dy) {
		View root = window();
		View v = root == null ? null : gestureView(root);
		if (v == null) {
			print("! nothing here takes drags");
			return;
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 1; i <= 10; i++) {
			elapse(60);
			// Moves are relative to the down at (0, 0). With dx = 100 they go 10, 20, ... 100,
			// each 60 ms later on the clock.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, MotionEvent.ACTION_MOVE, dx * i / 10, dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, dx, dy, 0));
	}

	public void key(String name, boolean longPress) {
		// "back" becomes KEYCODE_BACK, while a name already starting with KEYCODE_ is used as
		// given.
		int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name.toUpperCase());
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			print("! unknown key " + name);
			return;
		}
		// The phone's clock runs while the key is held (a tap 50 ms, a long press 1.2 s), so timers see it.
		// The window that took the key down gets its up; when another window took the focus meanwhile (a
		// dialog the key opened), that up comes canceled, as the system sends it.
		long t = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
		// The window is taken before the down so its up goes to that same window.
		Object window = keyWindow();
		dispatch(window, down);
		KeyEvent up;
		if (longPress) {
			elapse(600);
			if (keyWindow() == window) {
				dispatch(window, KeyEvent.changeTimeRepeat(down, t + 600, 1, KeyEvent.FLAG_LONG_PRESS));
			}
			elapse(600);
			up = new KeyEvent(t, t + 1200, KeyEvent.ACTION_UP, code, 0, 0, -1, 0, KeyEvent.FLAG_CANCELED_LONG_PRESS);
		} else {
			elapse(50);
			up = new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0);
		}
		dispatch(window, keyWindow() == window ? up : KeyEvent.changeFlags(up, up.getFlags() | KeyEvent.FLAG_CANCELED));
	}

	/** The window that has the key focus: the shown dialog, else the activity. */
	private Object keyWindow() {
		Dialog d = dialog();
		return d != null ? d : current();
	}

	private static void dispatch(Object window, KeyEvent e) {
		// With no window, the key is dropped.
		if (window instanceof Dialog) {
			((Dialog) window).dispatchKeyEvent(e);
		} else if (window instanceof Activity) {
			((Activity) window).dispatchKeyEvent(e);
		}
	}


	public void text(String words) {
		Dialog d = dialog();
		View root = window();
		EditText et = null;
		// Without a dialog, the focused EditText wins, else the first shown one. With a dialog,
		// the dialog's first shown input is used.
		if (d == null && current() != null && current().getCurrentFocus() instanceof EditText) {
			et = (EditText) current().getCurrentFocus();
		}
		if (et == null && root != null) {
			et = find(root, EditText.class);
		}
		if (et == null) {
			print("! no input shown");
			return;
		}
		if (d != null) {
			// In a dialog the words replace the whole input, with the caret at the end.
			et.setText(words);
			et.setSelection(et.length());
		} else {
			// Without a dialog, the words replace the selection or go in at the caret. A selection
			// of 3..7 loses those four characters, and a caret at 5 inserts at 5. Min and max
			// allow a selection made backwards, and 0 is used when there is none (-1).
			int s = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
			int e = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
			et.getText().replace(s, e, words);
		}
	}

	public void button(boolean ok) {
		Dialog d = dialog();
		if (d == null) {
			print("! no dialog shown");
			return;
		}
		if (d instanceof android.app.AlertDialog) {
			Button b = ((android.app.AlertDialog) d).getButton(ok ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				b.performClick();
				return;
			}
		}
		// Without an AlertDialog button, ok presses the first visible button in view order and
		// cancel the last one. With only one button, both press it.
		List<Button> buttons = new ArrayList<>();
		collect(d.getWindow().getDecorView(), Button.class, buttons);
		buttons.removeIf(b -> b.getVisibility() != View.VISIBLE || !b.isShown());
		if (buttons.isEmpty()) {
			print("! no button shown");
			return;
		}
		(ok ? buttons.get(0) : buttons.get(buttons.size() - 1)).performClick();
	}

	public void back() {
		Dialog d = dialog();
		if (d != null) {
			// Back goes to the dialog when one is shown, not to the activity under it.
			d.onBackPressed();
		} else if (current() != null) {
			current().onBackPressed();
		}
	}

	/** Copies a file of this machine into the phone's external storage (into its folder DIR). */
	public void put(String file, String dir) throws IOException {
		File src = new File(file);
		// An empty DIR puts the file at the storage root, and an existing file is replaced.
		File dest = new File(new File(Environment.getExternalStorageDirectory(), dir), src.getName());
		dest.getParentFile().mkdirs();
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		print("put: " + dest);
	}

	/** Lets MS go by, on the app's clock (delayed work falls due) and for its background threads. */
	public void waitFor(long ms) throws InterruptedException {
		// the main looper's clock moves only when told: by ms in all, as real time passes
		for (long step, t = 0; t < ms; t += step) {
			// The wait runs in 20 ms steps, each also slept in real time, so 50 ms runs as 20, 20
			// and 10.
			step = Math.min(20, ms - t);
			Thread.sleep(step);
			elapse(step);
		}
	}

	/** Lets the phone's clock run: what is due in that time on the main thread runs. */
	private static void elapse(long ms) {
		// idleFor moves the main looper's clock and runs what falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	public void shot(String file) throws Exception {
		View root = window();
		if (root == null) {
			print("! nothing shown");
			return;
		}
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream fo = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		print("shot: " + file);
	}

	/** Installs another app, PKG, whose activity PKG.ShareActivity takes shared text (ACTION_SEND text/plain). */
	public void installShareApp(String pkg, String label) throws Exception {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		spm.installPackage(pi);
		ComponentName cn = new ComponentName(pkg, pkg + ".ShareActivity");
		spm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("text/plain");
		spm.addIntentFilterForActivity(cn, f);
		print("installed: " + cn.flattenToShortString() + " takes " + Intent.ACTION_SEND + " text/plain");
	}

	/** Lists a directory or prints a file; a relative path is taken from the external storage directory. */
	public void showFile(String path) throws IOException {
		File f = new File(path);
		if (!f.isAbsolute()) {
			f = new File(Environment.getExternalStorageDirectory(), path);
		}
		if (f.isDirectory()) {
			String[] names = f.list();
			Arrays.sort(names);
			print("dir " + f + ": " + String.join(", ", names));
		} else if (f.isFile()) {
			print("file " + f + ": " + clip(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		} else {
			print("! no file " + f);
		}
	}

	// ---------------------------------------------------------------- the phone's side

	/** Runs what is due on the main thread and does what the system would do in answer, until nothing moves. */
	public void settle() throws InterruptedException {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A single | makes all four answers run in every round. With || the first one that
			// moved would skip the rest until the next round.
			boolean moved = answerSpeech() | answerPermissions() | routeIntents() | popFinished();
			if (!moved) {
				// The first three rounds go on even when nothing moved, sleeping 30 ms each so
				// background threads can post their work. After that the first still round ends
				// it, and 50 rounds is the cap.
				if (round > 2) {
					break;
				}
				Thread.sleep(30);
			}
		}
	}

	/** The speech engine binds: each new TextToSpeech hears that it is ready. */
	private boolean answerSpeech() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Only the newest instance is looked at, and each instance is answered once.
		if (tts == null || engines.contains(tts)) {
			return false;
		}
		engines.add(tts);
		spokenSeen.add(0);
		TextToSpeech.OnInitListener l = shadowOf(tts).getOnInitListener();
		if (l != null) {
			l.onInit(TextToSpeech.SUCCESS);
		}
		return true;
	}

	private boolean answerPermissions() {
		Activity act = current();
		if (act == null) {
			return false;
		}
		ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
		if (req == null || req == answeredRequest) {
			return false;
		}
		answeredRequest = req;
		int[] results = new int[req.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			if (denyPermissions) {
				results[i] = PackageManager.PERMISSION_DENIED;
				// The app's permission state follows the answer, so its later checks see the same
				// result.
				shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(req.requestedPermissions[i]);
			} else {
				results[i] = PackageManager.PERMISSION_GRANTED;
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions[i]);
			}
		}
		act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
		return true;
	}

	private boolean routeIntents() {
		Activity act = current();
		boolean moved = false;
		if (act != null) {
			ShadowActivity.IntentForResult r;
			// Activities the current one started are routed here. A permission request is left to
			// answerPermissions.
			while ((r = shadowOf(act).getNextStartedActivityForResult()) != null) {
				moved = true;
				Intent i = r.intent;
				ComponentName cn = i.getComponent();
				if (cn == null) {
					ResolveInfo ri = act.getPackageManager().resolveActivity(i, 0);
					if (ri != null && PACKAGE.equals(ri.activityInfo.packageName)) {
						cn = new ComponentName(PACKAGE, ri.activityInfo.name);
					}
				}
				if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
					continue; // the system's permission question: answerPermissions gives the user's answer
				}
				// A chooser is sent out even when it names this package.
				if (cn != null && PACKAGE.equals(cn.getPackageName()) && !Intent.ACTION_CHOOSER.equals(i.getAction())) {
					i.setComponent(cn);
					print("open: " + cn.getClassName().replace(PACKAGE + ".", "") + describe(i));
					launch(i, r.requestCode);
				} else {
					send(i);
				}
			}
		}
		// Every started service counts as sent outside.
		Intent svc;
		while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			moved = true;
			send(svc);
		}
		return moved;
	}

	private void send(Intent i) {
		sent.add(i);
		print("sent:" + describe(i));
	}

	/** Destroys the topmost finished activity, also one under the top (it started another, then finished). */
	private boolean popFinished() {
		List<Screen> screens = new ArrayList<>(stack);
		int i = 0;
		// Index 0 is the top. The first finishing screen from the top is removed, one per call,
		// and settle calls again.
		while (i < screens.size() && !screens.get(i).activity.isFinishing()) {
			i++;
		}
		if (i == screens.size()) {
			return false;
		}
		// A screen already stopped when it started another is destroyed directly. Otherwise it is
		// paused and stopped first, so each lifecycle step runs once.
		Screen s = screens.get(i);
		stack.remove(s);
		ShadowActivity sa = shadowOf(s.activity);
		Intent data = sa.getResultIntent();
		print("finished: " + s.activity.getClass().getSimpleName() + " result=" + sa.getResultCode()
				+ (data == null ? "" : describe(data)));
		(s.stopped ? s.controller : s.controller.pause().stop()).destroy();
		Screen parent = i + 1 < screens.size() ? screens.get(i + 1) : null;
		if (parent != null) {
			// A result goes back only to a screen that was started for one.
			if (s.requestCode >= 0) {
				shadowOf(parent.activity).callOnActivityResult(s.requestCode, sa.getResultCode(), data);
			}
			// The screen beneath comes back to the front only when the removed screen was the top.
			if (i == 0 && !parent.activity.isFinishing()) {
				parent.controller.restart().resume();
				parent.stopped = false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- what the user meets

	public Dialog dialog() {
		// Returns the latest dialog that is still showing and whose activity is not destroyed.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !ownerDestroyed(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** A destroyed activity's windows go with it, as on a phone: its dialogs are no longer shown. */
	private static boolean ownerDestroyed(Dialog d) {
		Context c = d.getContext();
		// Unwraps wrappers such as a themed context until it reaches the activity, if there is
		// one.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity && ((Activity) c).isDestroyed();
	}

	private View window() {
		Dialog d = dialog();
		if (d != null) {
			return d.getWindow().getDecorView();
		}
		Activity act = current();
		return act == null ? null : act.getWindow().getDecorView();
	}

	/** Prints the screen, the shown dialog, and what was spoken, toasted and sent since the last report. */
	public void report() {
		Activity act = current();
		print("[" + (act == null ? "no activity" : act.getClass().getSimpleName()) + "]");
		if (act != null) {
			describeWindow(act.getWindow().getDecorView(), "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			print("  dialog " + d.getClass().getSimpleName() + ":");
			describeWindow(d.getWindow().getDecorView(), "    ");
		}
		for (int e = 0; e < engines.size(); e++) {
			List<String> all = shadowOf(engines.get(e)).getSpokenTextList();
			// Only texts spoken since the last report are printed and kept.
			for (int i = spokenSeen.get(e); i < all.size(); i++) {
				spoken.add(all.get(i));
				print("  spoke: " + all.get(i));
			}
			spokenSeen.set(e, all.size());
		}
		List<android.widget.Toast> ts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toastsSeen; i < ts.size(); i++) {
			// A toast with its own TextView shows that text; otherwise the latest toast's text is
			// used.
			String t = String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			View v = ts.get(i).getView();
			TextView tv = v == null ? null : find(v, TextView.class);
			if (tv != null) {
				t = tv.getText().toString();
			}
			toasts.add(t);
			print("  toast: " + t);
		}
		toastsSeen = ts.size();
	}

	private void describeWindow(View root, String indent) {
		ListView lv = find(root, ListView.class);
		List<TextView> texts = new ArrayList<>();
		collect(root, TextView.class, texts);
		for (TextView tv : texts) {
			// Texts inside the list are skipped because its rows are printed below. Buttons come
			// after the other texts.
			if (lv != null && isInside(tv, lv) || !tv.isShown() || tv instanceof Button) {
				continue;
			}
			CharSequence t = tv.getText();
			// An input is shown even when empty, as [].
			if (tv instanceof EditText) {
				print(indent + "input: [" + clip(t) + "]");
			} else if (t != null && t.length() > 0) {
				print(indent + clip(t));
			}
		}
		for (TextView tv : texts) {
			if (tv instanceof Button && tv.isShown()) {
				print(indent + "button: " + tv.getText());
			}
		}
		if (lv != null && lv.isShown()) {
			Adapter ad = lv.getAdapter();
			// the app's own focus where its list keeps one
			int sel = lv instanceof com.elvator.common.view.CommonGestureListView
					? ((com.elvator.common.view.CommonGestureListView) lv).getSelectedPosition() : lv.getSelectedItemPosition();
			// Rows come from the adapter, so every row prints, not only the ones on screen. "> "
			// marks the selected one.
			for (int i = 0; ad != null && i < ad.getCount(); i++) {
				Object item = ad.getItem(i);
				// a row of a multi-select list shows whether it is marked
				String mark = item instanceof ListItem && ((ListItem) item).isSelectable()
						? (((ListItem) item).isSelected() ? "[x] " : "[ ] ") : "";
				print(indent + (i == sel ? "> " : "  ") + i + " " + mark + rowText(ad.getView(i, null, lv)));
			}
		}
	}

	private static String rowText(View row) {
		List<TextView> tvs = new ArrayList<>();
		collect(row, TextView.class, tvs);
		StringBuilder sb = new StringBuilder();
		for (TextView tv : tvs) {
			if (tv.getVisibility() == View.VISIBLE && tv.getText().length() > 0) {
				sb.append(sb.length() == 0 ? "" : " | ").append(tv.getText());
			}
		}
		return sb.toString();
	}

	private static String clip(CharSequence t) {
		String s = String.valueOf(t).replace("\n", "\\n");
		// Newlines become \n before counting, so a 450-character text prints its first 300 and
		// "...(450 chars)".
		return s.length() > 300 ? s.substring(0, 300) + "...(" + s.length() + " chars)" : s;
	}

	static String describe(Intent i) {
		StringBuilder sb = new StringBuilder();
		if (i.getAction() != null) {
			sb.append(" action=").append(i.getAction());
		}
		if (i.getComponent() != null) {
			sb.append(" component=").append(i.getComponent().flattenToShortString());
		}
		if (i.getData() != null) {
			sb.append(" data=").append(i.getData());
		}
		if (i.getType() != null) {
			sb.append(" type=").append(i.getType());
		}
		Bundle b = i.getExtras();
		if (b != null) {
			for (String k : b.keySet()) {
				Object v = b.get(k);
				// An Intent extra prints nested in braces.
				sb.append(" ").append(k).append('=').append(v instanceof Intent ? "{" + describe((Intent) v).trim() + "}" : clip(String.valueOf(v)));
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- view helpers

	static <T extends View> T find(View v, Class<T> cls) {
		List<T> l = new ArrayList<>();
		collect(v, cls, l);
		// Returns the first shown match in depth-first order, else the first match even if hidden,
		// else null.
		for (T t : l) {
			if (t.isShown()) {
				return t;
			}
		}
		return l.isEmpty() ? null : l.get(0);
	}

	static <T extends View> void collect(View v, Class<T> cls, List<T> into) {
		if (cls.isInstance(v)) {
			into.add(cls.cast(v));
		}
		// The search does not go into an AdapterView, since its rows are read from the adapter.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), cls, into);
			}
		}
	}

	private static boolean isInside(View v, View parent) {
		for (Object p = v.getParent(); p != null; p = ((android.view.ViewParent) p).getParent()) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}

	private static Object findWithMethod(View v, String name) {
		// A hidden view that has the method is passed over, but its children are still searched.
		if (method(v.getClass(), name) != null && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				Object o = findWithMethod(g.getChildAt(i), name);
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	/** A shown view whose touch listener takes the app's touch-action codes (a gesture listener). */
	private static View gestureView(View v) {
		View.OnTouchListener l = shadowOf(v).getOnTouchListener();
		if (l != null && method(l.getClass(), "performTouchAction") != null && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View o = gestureView(g.getChildAt(i));
				if (o != null) {
					return o;
				}
			}
		}
		return null;
	}

	private static Method method(Class<?> c, String name) {
		for (Method m : c.getMethods()) {
			// Looks only at public methods, inherited ones included, with one int parameter.
			if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) {
				return m;
			}
		}
		return null;
	}
}
