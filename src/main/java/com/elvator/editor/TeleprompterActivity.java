/*
 * Reads a list of script lines aloud, either one step per volume-key press or playing on through
 * the list with an optional pause between lines. launch stores the lines and splitter in static
 * fields before starting the activity, and onCreate closes it if they are gone. speakItem speaks
 * the line at currentIndex and records the utterance id; onUtteranceCompleted continues only for
 * that id, through continueReading and, when a delay is set, ReadingHandler. A currentIndex of -1
 * means idle, stopReading resets the session, and phone calls pause and later resume playback.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.device.KeyPressDetector;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechManager;
import com.elvator.common.UtteranceListener;
import com.elvator.common.WeakRefHandler;
import com.elvator.common.gesture.GestureActions;
import com.elvator.common.gesture.GestureTracker;
import com.elvator.support.Fusion;
import com.elvator.support.tts.InVoiceEngine;
import com.elvator.support.tts.InVoiceHelper;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

/**
 * 扫描题词器相关界面
 */
@SuppressLint("NewApi")
public class TeleprompterActivity extends CommonListActivity implements UtteranceListener {
	/**
	 * Static because launch must hand them over before the instance exists; onDestroy clears them
	 * unless the screen is only being recreated.
	 */
	private static TextSplitter textSplitter;	//分段器
	private static List<CmdListItem> commandItems;		//稿单内容
	private boolean settingsChanged = false;	//设置项是否被更改（如果会话过程中发生设置项更改，则需要重新创建分段器及文字前缀对象）
	/**记录用于朗读的文字前缀对象*/
	private String prefix, cnPrefix, enPrefix;
	private ReadingHandler handler = new ReadingHandler(this);
	private int currentIndex = -1;	//当前朗读到的稿单索引
	private boolean playing = false;//是否播放模式
	/**
	 * Set by each speak call; -1 matches no real callback, so resetting it makes any pending
	 * completion be ignored.
	 */
	private int utteranceId = -1;	//用于记录朗读的onUtteranceCompleted回调会话标识符
	private int initialFocusIndex = -1;//初始焦点索引
	private final KeyPressDetector keyHandler = new KeyPressDetector();
	private TelephonyManager telephonyManager = null;
	/* 功能：设置电话监听，通话时暂停朗读，挂断后继续 */
	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String number) {
			// Only an active play session is touched. On ringing or off-hook it stops but
			// currentIndex and playing are put back, so isReading stays true and the later idle
			// state passes this test again and resumes the same line.
			if (isReading() && playing) {
				int currentIndex = TeleprompterActivity.this.currentIndex;
				stopReading();
				playing = true;				//确保播放模式状态仍为播放
				TeleprompterActivity.this.currentIndex = currentIndex;//恢复朗读索引
				if (state == TelephonyManager.CALL_STATE_IDLE) {//如果通话挂断，则继续朗读
					selectAndSpeak(true, false);
				}
			}
		}
	};
	
	/* 功能：进入稿单列表
	 * 参数：position(聚焦位置)
	 * 返回值：无 */
	private void enterListAt(final int position) {
		enter(new CommonListFragment(this) {
			@Override
			public void fillListView(List<ListItem> items) {
				items.addAll(commandItems);
			}

			@Override
			public String getPromptText() {
				return "题词器界面";
			}

			@Override
			public void onRightFling() {
				selectAndSpeak(true, true);// 播放选择项
			}
		});
		
		// The focus is applied after one second and only if the user is still on this list level.
		if (position != -1) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mCurrentLevel == 1) { // 仍处于点明题词器界面，则选中按键中心焦点
						mListView.focusItem(position);
					}
				}
			}, 1000);
		}
	}

	/**
	 * 显示扫描题词器界面
	 */
	public static void launch(Activity activity, TextSplitter textSplitter, 
			List<CmdListItem> commandItems, int focusIndex, int requestCode) {
		TeleprompterActivity.textSplitter = textSplitter;
		TeleprompterActivity.commandItems = commandItems;
		Intent intent = new Intent(activity, TeleprompterActivity.class);
		// Without a focus index no result is wanted; with one, onBackPressed returns the line the
		// user ended on.
		if (focusIndex == -1) {
			activity.startActivity(intent);
		} else {
			intent.putExtra("focusIndex", focusIndex);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进程被回收后重建时稿单已不在，无法显示
		if (commandItems == null) {
			finish();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮

		reloadPrefixes();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);		
		
		// 监听音量键
		keyHandler.setListener(new KeyPressDetector.KeyPressListener() {
			@Override
			public boolean onKeyTap(int keyCode) {
				// A short press speaks one neighbouring line, down forward and up back; a long
				// down press starts play mode from the selected line.
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				        || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					selectAndSpeak(false, keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
				}
				return false;
			}

			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					selectAndSpeak(true, true);
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				    SpeechManager.getInstance().sendCommand("SWITCH_ONOFF_SCREEN_FREEZE", null, null);
				}
				return false;
			}
		});
		
		// Items are shared with the caller, so they are made unclickable here and clickable again
		// in onDestroy.
		setItemsClickable(false);// 不允许点击，进入列表前设置
		initialFocusIndex = getIntent().getIntExtra("focusIndex", -1);
		enterListAt(initialFocusIndex);

		// 设置手势的行为
		mListView.setTouchAction(-13, new GestureActions.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureTracker.Actor actor) {
				if (!isReading()) {
					settingsChanged = true;
					DMEditorSettings.launch(TeleprompterActivity.this, true);
				}
			}
		});
		mListView.setTouchAction(-14, new GestureActions.OnTouchActionListener() {
			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureTracker.Actor actor) {
				if (!isReading()) {
					// Jumps to the first line, or to the last if the first is already selected.
					if (mListView.getSelectedPosition() != 0) {
						mListView.focusItem(0);
					} else {
						mListView.focusItem(commandItems.size() - 1);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops speech and pending delayed messages before the static list is released; a screen
		// recreated for a configuration change keeps the list.
		stopReading();
		setItemsClickable(true);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (!isChangingConfigurations()) {
			commandItems = null;
			textSplitter = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (settingsChanged) {// 如果有更改设置项，则需要重新创建分段对象
			textSplitter = new TextSplitter(false);
			reloadPrefixes();
			settingsChanged = false;
		}
	}

	@Override
	public void onBackPressed() {
		// While reading, back only stops speech. Otherwise, if the focused line differs from the
		// one passed in, its cmdStrId is returned as "focusIndex".
		if (!stopReading()) {
			int focusedIndex = mListView.getSelectedPosition();
			if (focusedIndex != -1 && focusedIndex != initialFocusIndex) {
				Intent intent = new Intent();
				ListItem item = mListView.getSelectedListItem();
				if (item instanceof CmdListItem) {
					CmdListItem commandItem = (CmdListItem) item;
					intent.putExtra("focusIndex", commandItem.cmdStrId);
					setResult(Activity.RESULT_OK, intent);
				}
			}
			Fusion.syncForceTTS("返回");
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key but back is consumed and handed to the detector, which drives the tap and
		// long-press callbacks set in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			keyHandler.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		} else {
			keyHandler.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * 点明题词器的自动朗读<br/>
	 * 利用弱引用消息句柄实现自动朗读延迟
	 */
	private static final class ReadingHandler extends WeakRefHandler<TeleprompterActivity> {
		public ReadingHandler(TeleprompterActivity object) {
			super(object);
		}

		@Override
		protected void handleMessage(Message msg, TeleprompterActivity object) {
			object.speakItem(false);
		}
	}

	/**
	 * 朗读当前索引的选中项
	 * 
	 * @param isStart
	 *            为true时直接朗读当前索引项，否则按模式前进到下一条或停止
	 */
	private void speakItem(boolean isStart) {
		// A start call speaks the index the caller set; a continuation moves one line on in play
		// mode, or sets -1 in single-line mode so reading ends after one line.
		if (!isStart) {
			if (playing) currentIndex++;
			else currentIndex = -1;
		}
		// After the last of 10 lines, index 10 fails this check and the session ends quietly at
		// -1.
		if (commandItems == null || currentIndex >= commandItems.size()
		        || currentIndex < 0) {// 朗读结束或索引无效
			currentIndex = -1;
			return;
		}
		
		mListView.selectItem(currentIndex, false, !playing);
		mListView.scrollToItem(currentIndex);
		// Clears any pending delayed step and current speech so a manual step cannot overlap an
		// automatic one.
		handler.removeMessages(1);
		SpeechManager.getInstance().stop();
		CmdListItem item = commandItems.get(currentIndex);

		String text = item.cmdStr;
		InVoiceEngine voiceEngine = TextSplitter.preference.getInVoiceEngine();
		switch (voiceEngine) {
			case FollowDMVoice:
				utteranceId = SpeechManager.getInstance().speakWithPrefixes(null, null, text, 2, this);
				break;
			case DoubleVoice:
				utteranceId = SpeechManager.getInstance().speakWithPrefixes(cnPrefix, enPrefix,
						text, 2, this);
				break;
			case SingleVoice:
				utteranceId = SpeechManager.getInstance().speak(1, prefix + text, this);
				break;
			case ThirdVoice:
				utteranceId = SpeechManager.getInstance().speakWithTts(TextSplitter.preference.getThirdTtsName(), text, 2, this);
				break;
			case Off: utteranceId = SpeechManager.getInstance().speak(0, text, this); break;
		}
	}

	/**
	 * 选中并且开始朗读（只在扫描题词器中使用）
	 * 
	 * @param playing
	 *            是否播放模式
	 * @param forward
	 *            是否向前，否则向后
	 */
	private void selectAndSpeak(boolean playing, boolean forward) {
		utteranceId = -1;
		this.playing = playing;
		int index = mListView.getSelectedPosition();
		currentIndex = playing ? index : index + (forward ? 1 : -1);
		if (forward && index == -1)currentIndex = 0;
		speakItem(true);
	}

	/**
	 * 设置列表中的每一项是否允许点击
	 */
	private void setItemsClickable(boolean clickable) {
		if (commandItems == null) return;
		for (CmdListItem item : commandItems) {
			item.setClickable(clickable);
		}
	}

	/**
	 * 重新获取文字前缀
	 */
	private void reloadPrefixes() {
		// 重新加载前缀相关配置项
		InVoiceHelper.reloadPrefix(TextSplitter.preference);
		// 重新生成文字前缀
		prefix = InVoiceHelper.getPrefix();
		cnPrefix = InVoiceHelper.getCNPrefix();
		enPrefix = InVoiceHelper.getENPrefix();
	}

	/**
	 * 是否正在朗读
	 */
	private boolean isReading() {
		return currentIndex != -1;
	}

	/**
	 * 根据模式及设置的延时时间决定自动朗读节奏
	 */
	private void continueReading() {
		int delayMillis = textSplitter.getDelayMillis();
		// Only play mode with a positive delay waits on the handler; otherwise speakItem(false)
		// runs at once, which in single-line mode ends the session.
		if (playing && delayMillis > 0)// 播放，并且设置了延时：
			handler.sendEmptyMessageDelayed(1, delayMillis);// 发送延时朗读消息
		else speakItem(false);// 否则直接朗读下一条
	}

	/**
	 * 停止朗读
	 * 
	 * @return 如果正在朗读返回true
	 */
	private boolean stopReading() {
		// The return value lets one back press stop reading and the next one leave.
		if (isReading()) {
			currentIndex = -1;
			utteranceId = -1;
			playing = false;
			handler.removeMessages(1);
			SpeechManager.getInstance().cancel(1, 2);
			SpeechManager.getInstance().stop();
			return true;
		}
		return false;
	}

	@Override
	public void onUtteranceCompleted(int utteranceId, int errid) {
		// Completions from a stopped or superseded utterance carry an older id and are dropped.
		if (utteranceId == this.utteranceId) continueReading();
	}
}
