package com.elvator.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.elvator.notepad.NPAppliction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.dm.speech.ISpeechService;
import remote.service.api.CommercialApi;

/**
 * The app's voice and its settings store. Speech goes to the maker's speech app when it is bound
 * ({@link #bindSpeech}), else to Android's TextToSpeech. Settings live in the app's default
 * SharedPreferences.
 */
public class SpeechManager {
	private static final String TAG = "SpeechManager";
	private static final String SPEAK_ACTION = "com.elvator.phoneapp.SpeakServiceForApp";
	private static final String SPEECH_PACKAGE = "com.elvator.phoneapp";
	/** Speech markup of the maker's engine: [n1] number mode, [s5] speed, [v5] volume, [t5] pitch, [p500] pause. */
	public static final Pattern TAG_PATTERN = Pattern.compile("\\[([a-z])(\\d+)\\]");

	private static SpeechManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> readyRunnables = new ArrayList<Runnable>();
	/** Utterance id to its channel and callback. */
	private final Map<Integer, Pending> callbacks = new HashMap<Integer, Pending>();
	private Context mContext;
	private Engine mEngine;
	private Engine mThirdEngine;
	private boolean ready;
	private int nextId = 1;
	/** The maker's speech app, when bound; absent here. */
	private ISpeechService mService;

	/**
	 * One instance per process, created on first use.
	 */
	public static synchronized SpeechManager getInstance() {
		if (instance == null) {
			instance = new SpeechManager();
		}
		return instance;
	}

	/**
	 * Creates the TextToSpeech once, from the application context, and runs onReady on the main
	 * thread once speech is ready (at once when it already is).
	 */
	public synchronized void init(Context ctx, Runnable onReady) {
		Context app = ctx.getApplicationContext();
		// Compared by identity. A different application context shuts the old voice down and waits
		// for a new init.
		if (mContext != app) {
			// A new application (a new process, or a new test) gets its own voice.
			if (mEngine != null) {
				mEngine.tts.shutdown();
				mEngine = null;
			}
			ready = false;
			mContext = app;
		}
		if (onReady != null) {
			readyRunnables.add(onReady);
		}
		if (mEngine == null) {
			mEngine = new Engine(null);
		}
		// When already ready, the runnable is posted at once rather than waiting for onInit.
		if (ready) {
			runReady();
		}
	}

	/** The application's context (init runs with it when no screen has called init yet). */
	Context context() {
		NPAppliction app = NPAppliction.getInstance();
		// Any call through context() rebinds to the current application when it has changed.
		if (app != null && mContext != app) {
			init(app, null);
		}
		return mContext;
	}

	private synchronized void onEngineReady() {
		ready = true;
		runReady();
	}

	private void runReady() {
		// Copied and cleared so each runnable is posted exactly once. Posting means it never runs
		// inside init.
		final List<Runnable> runs = new ArrayList<Runnable>(readyRunnables);
		readyRunnables.clear();
		for (final Runnable r : runs) {
			mainHandler.post(r);
		}
	}

	/** The intent that reaches the maker's speech app. */
	public static Intent createSpeakIntent() {
		Intent intent = new Intent(SPEAK_ACTION);
		intent.setPackage(SPEECH_PACKAGE);
		return intent;
	}

	/** Binds (or with null, unbinds) the maker's speech app. */
	public void bindSpeech(ISpeechService service, Object owner, ServiceConnection connection) {
		mService = service;
		if (service != null) {
			// Binding the maker's app counts as ready even before TextToSpeech has started.
			// Unbinding does not clear ready.
			onEngineReady();
		}
	}

	public ISpeechService getService() {
		return mService;
	}

	/** The licence interface of the maker's speech app, or null without it. */
	public CommercialApi getCommercialApi() {
		if (mService == null) {
			return null;
		}
		try {
			return mService.getCommercialApi();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A command for the maker's speech app; without it there is no one to take it. */
	public void sendCommand(String cmd, String arg, String extra) {
		if (mService == null) {
			android.util.Log.w(TAG, "no speech app for command " + cmd);
			return;
		}
		try {
			mService.sendCommand(cmd, arg, extra);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// ---- speech ----

	/** Speaks after what is being spoken. */
	public void speak(String text) {
		// The speak family differs only in flush: true interrupts, false queues after what is
		// playing.
		say(text, false, 0, null, defaultEngine());
	}

	/** Interrupts what is being spoken. */
	public void speakNow(String text) {
		say(text, true, 0, null, defaultEngine());
	}

	public void stopAndSpeak(String text) {
		say(text, true, 0, null, defaultEngine());
	}

	/** A warning: interrupts what is being spoken. */
	public void alert(String text) {
		say(text, true, 0, null, defaultEngine());
	}

	/** A screen's prompt, queued. */
	public void speakText(String text) {
		say(text, false, 0, null, defaultEngine());
	}

	public void announce(String text) {
		say(text, false, 0, null, defaultEngine());
	}

	public void prompt(String text) {
		say(text, false, 0, null, defaultEngine());
	}

	/** Speaks, then runs after on the main thread. */
	public void speakAndRun(String text, final Runnable after) {
		// after runs on the main thread whatever the end state, including an interrupted
		// utterance.
		say(text, false, 0, new Pending(0) {
			@Override
			void done(int id, int state) {
				after.run();
			}
		}, defaultEngine());
	}

	/** Speaks, then shows and tells the message's end by running after. */
	public void showMessage(String message, Runnable after) {
		Context ctx = context();
		if (ctx != null) {
			Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		}
		speakAndRun(message, after);
	}

	/** @return the utterance id, passed back to the callback with state 0 when it ends normally */
	public int speakWithCallback(int mode, String text, final SpeakCallback callback) {
		return say(text, false, mode, new Pending(mode) {
			@Override
			void done(int id, int state) {
				callback.onSpeakFinished(id, state);
			}
		}, defaultEngine());
	}

	/** @return the utterance id, passed back to the listener when it ends */
	public int speak(int channel, String text, UtteranceListener listener) {
		return say(text, false, channel, listener(channel, listener), defaultEngine());
	}

	/** Speaks text with the Chinese voice prefix (speech markup of the maker's engine). */
	public int speakWithPrefixes(String cnPrefix, String enPrefix, String text, int channel,
			UtteranceListener listener) {
		// A null prefix adds nothing.
		String prefixed = (cnPrefix != null ? cnPrefix : "") + text;
		return say(prefixed, false, channel, listener(channel, listener), defaultEngine());
	}

	/** Speaks with the TextToSpeech engine of that package (the default one when null or empty). */
	public int speakWithTts(String ttsName, String text, int channel, UtteranceListener listener) {
		Engine engine = defaultEngine();
		if (!TextUtils.isEmpty(ttsName) && context() != null) {
			synchronized (this) {
				// Only one named engine lives at a time. A new name shuts the previous one down.
				if (mThirdEngine == null || !ttsName.equals(mThirdEngine.name)) {
					if (mThirdEngine != null) {
						mThirdEngine.tts.shutdown();
					}
					mThirdEngine = new Engine(ttsName);
				}
				engine = mThirdEngine;
			}
		}
		return say(text, false, channel, listener(channel, listener), engine);
	}

	private Pending listener(int channel, final UtteranceListener listener) {
		if (listener == null) {
			return null;
		}
		return new Pending(channel) {
			@Override
			void done(int id, int state) {
				listener.onUtteranceCompleted(id, state);
			}
		};
	}

	/** Drops the callbacks of the utterances on those channels. */
	public void cancel(int... channels) {
		// Only the callbacks are dropped; the speech itself goes on.
		synchronized (callbacks) {
			Iterator<Pending> it = callbacks.values().iterator();
			while (it.hasNext()) {
				Pending p = it.next();
				for (int c : channels) {
					if (p.channel == c) {
						it.remove();
						break;
					}
				}
			}
		}
	}

	public void stop() {
		Engine engine = defaultEngine();
		if (engine != null) {
			engine.stop();
		}
		if (mThirdEngine != null) {
			mThirdEngine.stop();
		}
	}

	private Engine defaultEngine() {
		context();
		return mEngine;
	}

	/** Strips the markup, speaks, and returns the utterance id. */
	private int say(String text, boolean flush, int channel, Pending pending, Engine engine) {
		final int id;
		synchronized (callbacks) {
			// The id is taken and the callback stored before speaking, so an end reported at once
			// still finds it.
			id = nextId++;
			if (pending != null) {
				callbacks.put(id, pending);
			}
		}
		String plain = text == null ? "" : text;
		long pause = 0;
		Matcher m = TAG_PATTERN.matcher(plain);
		// Pauses add up: "[p500]a[p300]" gives 800 ms and the spoken text "a".
		while (m.find()) {
			if ("p".equals(m.group(1))) {
				pause += Long.parseLong(m.group(2));
			}
		}
		plain = TAG_PATTERN.matcher(plain).replaceAll("").trim();
		if (mService != null) {
			try {
				// The maker's app gets the text with its markup, and its end is not reported. The
				// callback fires after the summed pause. A RemoteException falls through to
				// TextToSpeech.
				mService.speak(text, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD);
				finish(id, 0, pause);
				return id;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// An empty text or a missing engine still gets its callback, after the pause.
		if (plain.length() == 0 || engine == null) {
			// Nothing to say: only a pause, or no voice at all.
			finish(id, 0, pause);
			return id;
		}
		// Its end comes through the Engine's progress callbacks.
		engine.speak(plain, flush, id);
		return id;
	}

	/**
	 * Callbacks always run on the main thread. State 0 is normal, 1 is stopped or flushed, and
	 * anything else is a TextToSpeech error code.
	 */
	private void finish(final int id, final int state, long delay) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				complete(id, state);
			}
		}, delay);
	}

	private void complete(int id, int state) {
		Pending p;
		synchronized (callbacks) {
			// Removed here, so each callback runs at most once even if several ends arrive.
			p = callbacks.remove(id);
		}
		if (p != null) {
			p.done(id, state);
		}
	}

	// ---- device ----

	public int getScreenWidth() {
		return context().getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return context().getResources().getDisplayMetrics().heightPixels;
	}

	/** Whether a screen reader explores the screen by touch (hover events instead of touches). */
	public boolean isTouchExplorationEnabled() {
		Context ctx = context();
		if (ctx == null) {
			return false;
		}
		AccessibilityManager am = (AccessibilityManager) ctx
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
	}

	// ---- settings ----

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/** A callback waiting for the end of an utterance. */
	private abstract static class Pending {
		final int channel;

		Pending(int channel) {
			this.channel = channel;
		}

		abstract void done(int id, int state);
	}

	/**
	 * One TextToSpeech. Text given before the engine is bound is kept and spoken once it is.
	 */
	private class Engine extends UtteranceProgressListener implements TextToSpeech.OnInitListener {
		final String name;
		final TextToSpeech tts;
		/**
		 * Each entry is {text, flush, id}, in the order given.
		 */
		private final List<Object[]> waiting = new ArrayList<Object[]>();
		private boolean bound;

		Engine(String name) {
			this.name = name;
			// mContext is set by init before any Engine is made.
			tts = name == null ? new TextToSpeech(mContext, this) : new TextToSpeech(mContext, this, name);
			tts.setOnUtteranceProgressListener(this);
		}

		@Override
		public void onInit(int status) {
			List<Object[]> queued;
			synchronized (this) {
				// onInit acts only once per engine.
				if (bound) {
					return;
				}
				bound = true;
				queued = new ArrayList<Object[]>(waiting);
				waiting.clear();
			}
			// After a failure the queued texts are still passed on. A failing speak then ends each
			// one with its error code.
			if (status != TextToSpeech.SUCCESS) {
				android.util.Log.w(TAG, "TextToSpeech failed: " + status);
			}
			for (Object[] w : queued) {
				speak((String) w[0], (Boolean) w[1], (Integer) w[2]);
			}
			// Only the default engine marks the manager ready.
			if (name == null) {
				onEngineReady();
			}
		}

		void speak(String text, boolean flush, int id) {
			synchronized (this) {
				if (!bound) {
					// A flush before binding ends the queued texts with state 1, as TextToSpeech
					// would drop them.
					if (flush) {
						for (Object[] w : waiting) {
							finish((Integer) w[2], 1, 0);
						}
						waiting.clear();
					}
					waiting.add(new Object[] {text, flush, id});
					return;
				}
			}
			// The id travels as the utterance id and is parsed back in onDone, onError and onStop.
			int r = tts.speak(text, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null,
					String.valueOf(id));
			// A refused request never reaches the progress callbacks, so it is ended here with its
			// code.
			if (r != TextToSpeech.SUCCESS) {
				finish(id, r, 0);
			}
		}

		void stop() {
			synchronized (this) {
				for (Object[] w : waiting) {
					finish((Integer) w[2], 1, 0);
				}
				waiting.clear();
			}
			tts.stop();
		}

		@Override
		public void onStart(String utteranceId) {
		}

		@Override
		public void onDone(String utteranceId) {
			// Progress callbacks may come on another thread; finish posts to the main thread.
			finish(Integer.parseInt(utteranceId), 0, 0);
		}

		@Override
		public void onError(String utteranceId) {
			finish(Integer.parseInt(utteranceId), TextToSpeech.ERROR, 0);
		}

		@Override
		public void onStop(String utteranceId, boolean interrupted) {
			// A stopped or flushed utterance ends with state 1.
			finish(Integer.parseInt(utteranceId), 1, 0);
		}
	}
}
