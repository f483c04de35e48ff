/*
 * Runs a full-screen picker that lets the user set up to three integers in turn, by vertical drags
 * or up/down keys, and returns them through setResult. Index 0 of each array is a working slot:
 * entering a selector copies its start, end and value from slot 1, 2 or 3 into slot 0, edits
 * change only slot 0, and leaving writes slot 0 back. A right swipe or center/enter goes through
 * nextSelector, which finishes with RESULT_OK after the last selector, while a left swipe or back
 * steps back or cancels. Intent flags add side effects to a value change, such as setting a stream
 * volume with a ringtone preview or speaking a test phrase.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvator.editor.Layout;
import com.elvator.editor.ViewIdRes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class SelectorWidget extends TouchFormActivity {

    /**
     * Callback for each value that announceValue reports; the picker itself does not return
     * through it.
     */
    public interface ValueListener {
        public void onValueChanged(int value);
    }

    /**
     * Samples from one finger-down to finger-up, handed to Logger.recognizeGesture to tell left
     * and right swipes from value drags.
     */
    protected List<TouchSample> touchPoints = new ArrayList<TouchSample>();
    /**
     * Static, so it is shared by every instance and must be set before the activity starts;
     * onDestroy clears it, so each launch needs a new setListener call.
     */
    private static ValueListener listener;
    public static void setListener(ValueListener l) {
        listener = l;
    }

	private TextView displayText;
	private int selectorCount;
	/**
	 * Slot 0 holds the range in use for the current selector, and slots 1 to 3 hold the range of
	 * each selector.
	 */
	private int[] startValues = new int[4];
	private int[] endValues = new int[4];
	private int[] currentValues = new int[4];
	/**
	 * Starts at 1 and stays between 1 and selectorCount while the activity is running.
	 */
	private int currentIndex;
	private String[] counterPrompts = new String[4];
	private String[] promptSuffixes = new String[4];

    /**
     * Flags read from the intent in onCreate; announceValue applies only the first one that is
     * set, in the order they are tested there.
     */
    private boolean voiceSpeed = false;
    private boolean voiceSpeedB = false;
	private boolean voiceSize = false;
	private boolean nextValueWithLimit = false;
	private boolean voiceVolume = false;
	private boolean voicePitch = false;
	private boolean specialDate = false;
	private boolean voiceVolumeInCall = false;

	/**
	 * streamType is the stream whose volume is changed; streamTypeExtra is the raw intent value
	 * that picks the ringtone URI.
	 */
	private int streamType, streamTypeExtra;
	private AudioManager audioManager;
	private Ringtone ringtone;
	private TextToSpeech tts;
	/**
	 * downY is the anchor for drag steps and moves forward after each applied step, so the steps
	 * of one long drag add up.
	 */
	private int downX, downY, moveX, moveY;
	private int delta;

	private void nextSelector() {
		if (currentIndex >= selectorCount) {
			Intent intent = new Intent();
			Logger.log("UtilBug", "currentSelector:" + currentIndex + ", 0:"
					+ currentValues[0] + ", 1:" + currentValues[1]);
			// Saves the working value into the last selector's slot before the results are read
			// from slots 1 to 3.
			currentValues[currentIndex] = currentValues[0];
			intent.putExtra("SelectResult1", currentValues[1]);
			if (selectorCount > 1) {
				intent.putExtra("SelectResult2", currentValues[2]);
			}
			if (selectorCount > 2) {
				intent.putExtra("SelectResult3", currentValues[3]);
			}
			setResult(RESULT_OK, intent);
			finish();
		} else {
			currentValues[currentIndex] = currentValues[0];
			currentIndex++;
			// For date input, the third selector is treated as the day, and its range is capped to
			// the length of the month chosen in slots 1 and 2.
			if (specialDate && currentIndex == 3) {
				Calendar c = Calendar.getInstance();
				// Calendar months start at 0, so the stored month is lowered by one; for example,
				// month 2 of a leap year gives a maximum of 29. Only slot 0 is capped, and
				// endValues[3] keeps its intent value.
				c.set(currentValues[1], currentValues[2] - 1, 1);
				endValues[0] = c.getActualMaximum(Calendar.DATE);
				currentValues[0] = Math.min(currentValues[currentIndex],
						endValues[0]);
				startValues[0] = Math.min(startValues[currentIndex],
						endValues[0]);
			} else {
				currentValues[0] = currentValues[currentIndex];
				startValues[0] = startValues[currentIndex];
				endValues[0] = endValues[currentIndex];
			}
			displayText.setText(currentValues[0]
					+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
							: ""));
			// Re-announces the newly entered selector, with its counter prompt before the number
			// and its suffix after it.
			String speech = "[n2]" + currentValues[0];
			if (counterPrompts[currentIndex] != null) {
				speech = counterPrompts[currentIndex] + speech;
			}
			if (promptSuffixes[currentIndex] != null) {
				speech += promptSuffixes[currentIndex];
			}
			SpeechManager.getInstance().speak(speech);
		}
	}

	private void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	// 语音反馈用户所选值
	private void announceValue() {
		// Captured before the STREAM_MUSIC branch below may raise slot 0 to 1, so the listener
		// gets the value as it was before that change.
		int value = currentValues[0];
		if (voiceSpeed) {
			SpeechManager.getInstance().speak("[s" + value + "]");
		} else if (voiceSpeedB) {
			SpeechManager.getInstance().speak("[s" + value + "]");
		} else if (voiceVolume) {
			SpeechManager.getInstance().speak("[v" + value + "]这是一段语音的测试");
		} else if (voicePitch) {
			SpeechManager.getInstance().speak("[t" + value + "]这是一段语音的测试");
		} else if (voiceSize) {
			Uri notification = null;
			switch (streamTypeExtra) {
			case AudioManager.STREAM_RING:
				notification = Settings.System.DEFAULT_RINGTONE_URI;
				break;
			case AudioManager.STREAM_MUSIC:
				notification = Settings.System.DEFAULT_ALARM_ALERT_URI;
				// For the music stream, a value below 1 is raised to 1 before it is used as the
				// volume.
				if (currentValues[0] < 1) {
					currentValues[0] = 1;
				}
				break;
			case AudioManager.STREAM_ALARM:
				notification = Settings.System.DEFAULT_ALARM_ALERT_URI;
				break;
			case AudioManager.STREAM_NOTIFICATION:
				notification = Settings.System.DEFAULT_NOTIFICATION_URI;
				break;
			}

			Logger.log("Util_", "valuechange:: " + streamType);
			audioManager.setStreamVolume(streamType, currentValues[0], 0);
			// A ringtone is started only if none is playing, so quick changes keep one preview
			// running instead of restarting it.
			if (notification != null
					&& (ringtone == null || !ringtone.isPlaying())) {
				ringtone = RingtoneManager.getRingtone(mContext, notification);
				if (ringtone != null) {
					ringtone.setStreamType(streamType);
					ringtone.play();
				}
			}
		} else if ( voiceVolumeInCall) {
			// Sets the music stream to the chosen level and speaks the test phrase with a fixed
			// tag.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentValues[0], 0);
			SpeechManager.getInstance().speak("[v10]这是一段语音的测试");
		}
		if (listener != null) {
			listener.onValueChanged(value);
		}
	}

	/**
	 * Returns slot 0 moved by delta with wraparound, or -1 when delta is 0; callers skip any
	 * negative result. For example, with range 0..9, 9 plus 1 gives 10, which wraps to 0 + (10 -
	 * 9) - 1 = 0.
	 */
	int stepValue(int delta) {
		this.delta = delta;
		int step = delta;

		if (step != 0) {
			int value = currentValues[0] + step;
			if (step > 0) {
				if (value > endValues[0]) {
					// The final clamps below only take effect when one step is larger than the
					// width of the range.
					value = startValues[0] + (value - endValues[0]) - 1;
					if (value < startValues[0])
						value = startValues[0];
					if (value > endValues[0])
						value = endValues[0];
				}
			} else {
				if (value < startValues[0]) {
					// Mirror of the upward wrap: with range 0..9, 0 minus 1 gives -1, which wraps
					// to 9 + (-1 - 0) + 1 = 9.
					value = endValues[0] + (value - startValues[0]) + 1;
					if (value < startValues[0])
						value = startValues[0];
					if (value > endValues[0])
						value = endValues[0];
				}
			}
			return value;
		}
		return -1;
	}

	/**
	 * Same wraparound as stepValue, but the step comes from the drag: every 80 pixels of vertical
	 * travel since downY is one unit, with a downward drag raising the value.
	 */
	int computeTouchStep() {
		int step;
		final int STEP_DELTA = 80;
		// Integer division truncates toward zero, so 170 px gives 2 steps and -79 px gives 0,
		// which returns -1 and leaves the value unchanged.
		delta = (moveY - downY) / STEP_DELTA;
		step = delta;

		if (step != 0) {
			int value = currentValues[0] + step;
			if (step > 0) {
				if (value > endValues[0]) {
					value = startValues[0] + (value - endValues[0]) - 1;
					if (value < startValues[0])
						value = startValues[0];
					if (value > endValues[0])
						value = endValues[0];
				}
			} else {
				if (value < startValues[0]) {
					value = endValues[0] + (value - startValues[0]) + 1;
					if (value < startValues[0])
						value = startValues[0];
					if (value > endValues[0])
						value = endValues[0];
				}
			}
			return value;
		}
		return -1;
	}

	/**
	 * Like stepValue, but it stops at the range ends instead of wrapping; it is used when
	 * NextValueWithLimit is set.
	 */
	int stepValueNoWrap(int delta) {
		this.delta = delta;
		int step = delta;

		if (step != 0) {
			int value = currentValues[0] + step;
			if (step > 0) {
				if (value > endValues[0]) {
					value = endValues[0];
				}
			} else {
				if (value < startValues[0]) {
					value = startValues[0];
				}
			}
			return value;
		}
		return -1;
	}

	/**
	 * Drag version of stepValueNoWrap, with the same 80-pixel step as computeTouchStep.
	 */
	int computeTouchStepNoWrap() {
		int step;
		final int STEP_DELTA = 80;
		delta = (moveY - downY) / STEP_DELTA;
		step = delta;

		if (step != 0) {
			int value = currentValues[0] + step;
			if (step > 0) {
				if (value > endValues[0]) {
					value = endValues[0];
				}
			} else {
				if (value < startValues[0]) {
					value = startValues[0];
				}
			}
			return value;
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Above the first selector, back steps to the previous one and keeps the edited value in
		// its slot. On the first selector it cancels.
		if (currentIndex > 1) {
			currentValues[currentIndex] = currentValues[0];
			--currentIndex;
			currentValues[0] = currentValues[currentIndex];
			startValues[0] = startValues[currentIndex];
			endValues[0] = endValues[currentIndex];
			displayText.setText(currentValues[0]
					+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
							: ""));
			String speech = "[n2]" + currentValues[0];
			if (counterPrompts[currentIndex] != null) {
				speech = counterPrompts[currentIndex] + speech;
			}
			if (promptSuffixes[currentIndex] != null) {
				speech += promptSuffixes[currentIndex];
			}
			SpeechManager.getInstance().speak(speech);
		} else {
			if (voiceSize) {
				// Slot 1 still holds the starting value unless the user went forward and came
				// back, so this normally puts the volume back to what it was before the picker
				// opened.
				audioManager.setStreamVolume(streamType, currentValues[1], 0);
				stopRingtone();
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.selectwidget);
		Intent intent = getIntent();
		// Each flag defaults to false, so with no extras the picker only sets, speaks and returns
		// numbers.
		voiceSpeed = intent.getBooleanExtra("SpecialForVoiceSpeed", false);
        voiceSpeedB = intent.getBooleanExtra("SpecialForVoiceSpeed_b", false);

		voiceSize = intent.getBooleanExtra("SpecialForVoiceSize", false);
		streamTypeExtra = intent.getIntExtra("SpecialForStreamType", -1);
		nextValueWithLimit = intent.getBooleanExtra("NextValueWithLimit", false);
		voiceVolume = intent.getBooleanExtra("SpecialForVoiceVolume", false);
		voicePitch = intent.getBooleanExtra("SpecialForVoicePitch", false);
		specialDate = intent.getBooleanExtra("SpecialForDate", false);
		voiceVolumeInCall = intent.getBooleanExtra("specialForVoiceVolumeInCall", false);

		// The audio manager is only fetched in these two modes, and announceValue uses it only in
		// those same modes.
		if (voiceSize) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamType = streamTypeExtra;
		} else if(voiceVolumeInCall) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			streamType = AudioManager.STREAM_MUSIC;
		}

		selectorCount = intent.getIntExtra("Selectors", 1);
		currentIndex = 1;
		// The first selector is loaded into both its own slot and the working slot. Selectors 2
		// and 3 are loaded only into their own slots, below.
		startValues[0] = startValues[currentIndex] = intent.getIntExtra(
				"StartValue1", 0);
		endValues[0] = endValues[currentIndex] = intent.getIntExtra(
				"EndValue1", 9);

		// Speech-rate modes replace EndValue1 with 25 or 10, depending on whether the reported
		// version code of that package is above 4230.
		if (voiceSpeed || voiceSpeedB) {
			// 语速上限取决于 com.elvator.phoneapp 的版本
			if (EffectUtil.getVersionCode(this, "com.elvator.phoneapp") > 4230) {
				endValues[0] = 25;
				endValues[1] = 25;
			} else {
				endValues[0] = 10;
				endValues[1] = 10;
			}
		}

		currentValues[0] = currentValues[currentIndex] = intent.getIntExtra(
				"CurrentValue1", startValues[0]);
		counterPrompts[0] = counterPrompts[currentIndex] = intent
				.getStringExtra("CounterPrompt1");
		promptSuffixes[0] = promptSuffixes[currentIndex] = intent
				.getStringExtra("PromptSuffix1");

		// 启动语音播报
		if (counterPrompts[1] != null) {
			// The opening prompt is spoken only when CounterPrompt1 is given; at tip level 2 the
			// drag and swipe hint is added to it.
			StringBuilder speech = new StringBuilder();
			speech.append(counterPrompts[0]);
			speech.append("[n2]");
			speech.append(currentValues[0]);

			if (promptSuffixes[0] != null) {
				speech.append(promptSuffixes[0]);
			}

			if(SpeechManager.getInstance().getInt("ReportOperateTipLevel", 0) == 2) {
				speech.append(",");
				speech.append("单指上下拖动调节，右滑确认保存修改。");
			}

			SpeechManager.getInstance().prompt(speech.toString());
		}

		if (selectorCount > 1) {
			startValues[2] = intent.getIntExtra("StartValue2", 0);
			endValues[2] = intent.getIntExtra("EndValue2", 9);
			currentValues[2] = intent.getIntExtra("CurrentValue2",
					startValues[2]);
			counterPrompts[2] = intent.getStringExtra("CounterPrompt2");
			promptSuffixes[2] = intent.getStringExtra("PromptSuffix2");
		}
		if (selectorCount > 2) {
			startValues[3] = intent.getIntExtra("StartValue3", 0);
			endValues[3] = intent.getIntExtra("EndValue3", 9);
			currentValues[3] = intent.getIntExtra("CurrentValue3",
					startValues[3]);
			counterPrompts[3] = intent.getStringExtra("CounterPrompt3");
			promptSuffixes[3] = intent.getStringExtra("PromptSuffix3");
		}

		displayText = (TextView) findViewById(ViewIdRes.displayedtext);
		// The watcher is added before the first setText below, so the starting value is spoken
		// too. QUEUE_FLUSH cuts off speech of an older value when a new one is shown.
		if (TtsSupport.isEnabled()) {
			tts = new TextToSpeech(this, null);
			displayText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					tts.speak(s.toString(), TextToSpeech.QUEUE_FLUSH, null);
				}
			});
		}

		displayText.setText(currentValues[0]
				+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
						: ""));

		// Taps, drags and swipes are all read from this one view.
		View touchArea = findViewById(ViewIdRes.linearlayout);
		final View.OnTouchListener touchListener = new View.OnTouchListener() {
			// Value at finger-down, used at finger-up to decide whether the drag changed anything
			// worth announcing.
			private int lastValue;

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchPoints.clear();
                    touchPoints.add(new TouchSample((int) event.getX(), (int) event.getY(),
                            event.getEventTime()));
					downX = (int) event.getX();
					downY = (int) event.getY();
                    // A new touch stops any ringtone preview, so the next announcement can start a
                    // new one.
                    lastValue = currentValues[0];
					if (voiceSize) {
						stopRingtone();
					}
					break;
				case MotionEvent.ACTION_UP:
                    touchPoints.add(new TouchSample((int) event.getX(), (int) event.getY(),
                            event.getEventTime()));
					int gesture = Logger.recognizeGesture(touchPoints, null);
					// A left swipe works like back, including the volume restore and cancel on the
					// first selector, and also speaks a spoken return cue.
					if (gesture == Logger.GESTURE_LEFT) {
						// 左划
						if (currentIndex > 1) {
							currentValues[currentIndex] = currentValues[0];
							--currentIndex;
							currentValues[0] = currentValues[currentIndex];
							startValues[0] = startValues[currentIndex];
							endValues[0] = endValues[currentIndex];
							displayText
									.setText(currentValues[0]
											+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
													: ""));
							String speech = "[n2]" + currentValues[0];
							if (counterPrompts[currentIndex] != null) {
								speech = counterPrompts[currentIndex] + speech;
							}
							if (promptSuffixes[currentIndex] != null) {
								speech += promptSuffixes[currentIndex];
							}
							SpeechManager.getInstance().speak(speech);
						} else {
							if (voiceSize) {
								// As the back key does: the stream gets its slot 1 value back.
								audioManager.setStreamVolume(streamType, currentValues[1], 0);
								stopRingtone();
							}
							setResult(RESULT_CANCELED);
							SpeechManager.getInstance().speakNow("返回");
							finish();
						}
					} else if (gesture == Logger.GESTURE_RIGHT) {
						// 右划
						nextSelector();
					} else {
						// Neither a left nor a right swipe: if the drag changed the value,
						// announceValue runs once now with the final value.
						if (lastValue != currentValues[0]) {
							announceValue();
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
                    touchPoints.add(new TouchSample((int) event.getX(), (int) event.getY(),
                            event.getEventTime()));
                    moveX = (int)event.getX();
                    moveY = (int)event.getY();
                    // Only mostly vertical movement changes the value, so horizontal swipes are
                    // left for gesture recognition at finger-up.
                    if (Math.abs(moveY - downY) > Math.abs(moveX - downX)) {
                        int value;
                        if (nextValueWithLimit) {
                            value = computeTouchStepNoWrap();
                        } else {
                            value = computeTouchStep();
                        }
                        // When the value is unchanged or there is no step, downY is not moved, so
                        // the travel keeps adding up until it reaches 80 px.
                        if (value < 0 || value == currentValues[0]) {
                            break;
                        }
                        currentValues[0] = value;
                        displayText.setText(value
                                + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
                                : ""));
                        SpeechManager.getInstance().speak(
                                "[n2]"
                                        + value
                                        + (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
                                        : ""));
                        Logger.onUserAction(mContext);
                        EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
                        // Resets the anchor so that the next step needs another 80 px from here.
                        downY = moveY;
                    }
                    break;
                }
				return true;
			}
		};
		touchArea.setOnTouchListener(touchListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			touchArea.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					// With touch exploration on, hover events are turned into touch events and
					// sent to the same listener. The converted event is recycled afterwards, and
					// hover is consumed either way.
					if (SpeechManager.getInstance().isTouchExplorationEnabled()) {
						MotionEvent e = EventUtil.toTouchEvent(event);
						boolean result = touchListener.onTouch(v, e);
						e.recycle();
						return result;
					}
					return true;
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.shutdown();
		}
		// Clears the static callback so that it does not outlive this screen.
		listener = null;
	}

	/**
	 * The up key lowers and the down key raises the value, by one unit each time. Unlike dragging,
	 * each key step calls announceValue at once.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			nextSelector();
		} else if (keyCode == getUpKeyCode()) {
		    int value;
		    if (nextValueWithLimit) {
		        value = stepValueNoWrap(-1);
		    } else {
		        value = stepValue(-1);
		    }
			// When the value is at its limit without wrapping, nothing is shown or spoken, and the
			// key falls through to the default handling.
			if (value < 0 || value == currentValues[0]) {
				return super.onKeyUp(keyCode, event);
			}
			currentValues[0] = value;
			displayText.setText(value
					+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
							: ""));
			SpeechManager.getInstance().speak(
					"[n2]"
							+ value
							+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
									: ""));
			Logger.onUserAction(mContext);
			EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
			announceValue();
		} else if (keyCode == getDownKeyCode()) {
		    int value;
            if (nextValueWithLimit) {
                value = stepValueNoWrap(1);
            } else {
                value = stepValue(1);
            }
			if (value < 0 || value == currentValues[0]) {
				return super.onKeyUp(keyCode, event);
			}
			currentValues[0] = value;
			displayText.setText(value
					+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
							: ""));
			SpeechManager.getInstance().speak(
					"[n2]"
							+ value
							+ (promptSuffixes[currentIndex] != null ? promptSuffixes[currentIndex]
									: ""));
			Logger.onUserAction(mContext);
			EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);
			announceValue();
		}
		// Handled keys also reach the superclass handler.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Stops a ringtone preview when the screen is no longer visible, the same way stopRingtone
	 * does.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}
}
