/*
 * Draws a 3-by-4 password keypad below a strip that shows the entered digits, and drives it by
 * touch with spoken feedback. Touching or sliding over a cell speaks its label, and lifting the
 * finger enters that cell through doCmd; touching above the keypad reads back the entry. Each
 * onDraw recomputes the layout fields, and getArea uses them to map a touch to a cell index from 0
 * to 11, which also indexes setpadContent. The handler from setInputHandler receives the entry at
 * four characters, so it must be set before input starts.
 */
package com.elvator.notepad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvator.common.EffectUtil;
import com.elvator.common.EventUtil;
import com.elvator.common.Logger;
import com.elvator.common.SpeechManager;
import com.elvator.common.TouchSample;
import com.elvator.support.app.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class PasswordInputView extends View {
	/**
	 * Cells are in row-major order; index 9 is blank and index 11 deletes.
	 */
	private static final String setpadContent[] = new String[] {
			"1", "2","3", "4", "5", 
			"6", "7", "8", "9", 
			"", "0","删除",};
	private Paint paint = new Paint();
	private Context mContext;
	private StringBuffer monitorDisplay = new StringBuffer();
	private InputDialog.IInputHandler inputHandler;
	

	private int screenWidth, screenHeight, padHeight, padWidth, monitorHeight, monitorWidth;

	private boolean isDown;
	/**
	 * Holds the cell under the finger at the last touch, or -1 above the keypad; a move is spoken
	 * only when this value changes.
	 */
	private int lastCmd; // 上一次的代号
	private float xSplit;
	private float ySplit;
	private float startX, startY, endX, endY;
	private long startTime, endTime;
	private List<TouchSample> points = new ArrayList<TouchSample>();
	private List<TouchSample> point2s = new ArrayList<TouchSample>();
	/**
	 * Set after a very short tap, so that a touch-down arriving within 50 ms of that tap is
	 * dropped.
	 */
	private boolean toIgnoreNextActionDown = false;

	private Rect mKbdBGRect = null, mBGRect = null;

	public PasswordInputView(Context context) {
		super(context);
		init(context);
	}

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private int getArea(float x, float y) {
		// The cell is the column plus three times the row: with xSplit 200, ySplit 200 and
		// monitorHeight 200, a touch at x 300, y 650 gives 1 + 2 * 3 = 7, the "8" cell.
		if (y > monitorHeight) {
			return (int) (x / xSplit) + (int) ((y - monitorHeight) / ySplit)
					* 3;
		} else {
			return -1;
		}
	}

	private void init(Context context) {
		this.mContext = context;
		isDown = false;
		lastCmd = -1;
	}
	
	private void speakPwd(Context context, String text) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		// Entered characters are spoken only when the app setting allows it or a wired headset is
		// plugged in; otherwise nothing is said.
		if(Notepad.isSpeakPwdEnable(context) || am.isWiredHeadsetOn()){
			SpeechManager.getInstance().speak(text);
		}
	}

	/** 保存轨迹 **/
	protected void addForGesture(MotionEvent event, boolean isUp) {
		endX = event.getX(0);
		endY = event.getY(0);
		endTime = event.getEventTime();
		if (event.getPointerCount() == 1) {
			points.add(new TouchSample((int) endX, (int) endY, endTime));
		} else if (event.getPointerCount() >= 2) {
			points.add(new TouchSample((int) endX, (int) endY, endTime));
			point2s.add(new TouchSample((int) event.getX(1),
					(int) event.getY(1), event.getEventTime()));
		}
	}

	public void doCmd(int cmd) {
		if (cmd < 0 || cmd > 11) {
			return;
		}
		String text = setpadContent[cmd];
		// Delete removes and speaks the last character; on an empty entry it only plays the click
		// effect.
		if (text.equalsIgnoreCase("删除")) {
			if (monitorDisplay.length() > 0) {
				char ch = monitorDisplay.charAt(monitorDisplay.length() - 1);
				monitorDisplay.deleteCharAt(monitorDisplay.length() - 1);
				speakPwd(mContext, "删除" + ch);
			}
			Logger.onUserAction(mContext);
			EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_CLICK_OR_DOUBLE_CLICK);
		} else {
			Logger.onUserAction(mContext);
			EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_TB_COMPLETE);
			monitorDisplay.append(text);
			// Exactly four characters complete the entry and trigger the handler.
			if (monitorDisplay.length() == 4) {
				inputHandler.onInput(monitorDisplay.toString());
			}
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// 设置表盘总宽高
		padHeight = (int) (screenHeight * 0.8);
		padWidth = screenWidth;
		monitorHeight = screenHeight - padHeight;
		monitorWidth = screenWidth;
		xSplit = padWidth / 3;
		ySplit = padHeight / 4;

		paint.setColor(Color.WHITE);
		// Both background rectangles are built once, from the sizes seen at the first draw, and
		// are reused afterwards.
		if (mBGRect == null) {
			mBGRect = new Rect(0, 0, SpeechManager.getInstance().getScreenWidth(), SpeechManager.getInstance()
					.getScreenHeight());
		}
		canvas.drawRect(mBGRect, paint);

		paint.setColor(Color.BLACK);
		if (mKbdBGRect == null) {
			mKbdBGRect = new Rect(0, monitorHeight, this.padWidth, monitorHeight
					+ padHeight);
		}
		canvas.drawRect(mKbdBGRect, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);

		float x = 0.0f, y = monitorHeight;
		float startY, endY;
		startY = y;
		endY = y + padHeight;
		for (int i = 0; i < 2; i++) {
			x += xSplit;
			canvas.drawLine(x, startY, x, endY, paint);
		}

		float endX = padWidth;
		y = monitorHeight;
		for (int i = 0; i < 3; i++) {
			y += ySplit;
			canvas.drawLine(0, y, endX, y, paint);
		}
		
		y = monitorHeight;
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		for (int row = 0; row < 4; row++) {
			y += ySplit;
			x = -xSplit;
			for (int col = 0; col < 3; col++) {
				x += xSplit;
				String tempText = setpadContent[row * 3 + col];
				float textWidth = paint.measureText(tempText);
				float xx = (xSplit - textWidth) / 2;
				if (xx < 0) {
					xx = 10;
				}
				// The baseline sits (ySplit - 40) / 2 above the cell's bottom edge, so 40-pixel
				// text is roughly centered; text wider than a cell starts 10 pixels in.
				canvas.drawText(tempText, xx + x, y - (ySplit - 40) / 2, paint);
			}
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(50);
		paint.setTypeface(Typeface.MONOSPACE);
		String display = monitorDisplay.toString();
		canvas.drawText(display,
				monitorWidth - (int) paint.measureText(display) - 10,
				monitorHeight - (int) ((monitorHeight * 0.6 - 50) / 2), paint);
	}
	
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Under touch exploration, hover events are converted to touch events so that exploring
		// the keypad acts like touching it; the converted copy is recycled after use.
		if (SpeechManager.getInstance().isTouchExplorationEnabled()) {
			MotionEvent newEvent = EventUtil.toTouchEvent(event);
			boolean result = onTouchEvent(newEvent);
			newEvent.recycle();
			return result;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			prepareForGesture(event);
			// Drops a touch-down that comes less than 50 ms after a too-short tap ended; the flag
			// is cleared in both branches.
			if (toIgnoreNextActionDown
					&& startTime >= endTime
					&& (startTime - endTime) < 50) {
				toIgnoreNextActionDown = false;
				return true;
			} else {
				toIgnoreNextActionDown = false;
			}
			isDown = true;
			int area = getArea(event.getX(), event.getY());
			lastCmd = area;
			speak(area);

			break;
		case MotionEvent.ACTION_MOVE:
			addForGesture(event, false);
			if (!isDown) {
				return true;
			}

			int temp = getArea(event.getX(), event.getY());
			if (temp == lastCmd) {
				return true;
			}
			lastCmd = temp;

			Logger.onUserAction(mContext);
			EffectUtil.playEffect(EffectUtil.EffectType.EFFECT_TYPE_LINE_SWITCH);

			speak(temp);
			break;
		case MotionEvent.ACTION_UP:
			addForGesture(event, true);
			// Fewer than 10 samples in under 50 ms counts as an accidental tap: nothing is
			// entered, and the next quick touch-down is ignored.
			if (points.size() < 10 && (endTime - startTime < 50)) {
				toIgnoreNextActionDown = true;
				return true;
			}
			int gestureResult = Logger.recognizeGesture(points, point2s);
			if (gestureResult == Logger.GESTURE_LEFT) {
				// 左划时不执行ACTION_UP的处理
				return true;
			}

			isDown = false;

			// The cell entered is the one where the finger lifts, not where it went down; lifting
			// above the keypad gives -1, which doCmd ignores.
			doCmd(getArea(event.getX(), event.getY()));

			break;
		default:
			return true;
		}
		postInvalidate();
		return true;
	}

	/**
	 * Clears both traces and seeds them with the down position; addForGesture extends them and
	 * recognizeGesture reads them on lift.
	 */
	protected void prepareForGesture(MotionEvent event) {
		startX = event.getX(0);
		startY = event.getY(0);
		startTime = event.getEventTime();
		points.clear();
		points.add(new TouchSample((int) startX, (int) startY, startTime));
		point2s.clear();
		if (event.getPointerCount() > 1) {
			point2s.add(new TouchSample((int) event.getX(1),
					(int) event.getY(1), startTime));
		}
	}
	
	public void refreshView() {
		this.monitorDisplay.setLength(0);
		this.postInvalidate();
	}

	public void setInputHandler(InputDialog.IInputHandler inputHandler) {
		this.inputHandler = inputHandler;
	}

	/**
	 * 直接播报点击cmd代号的内容
	 * 
	 * @param cmd
	 */
	public void speak(int cmd) {
		// A negative cell means a touch above the keypad, which reads back the entry or says
		// nothing has been entered; the second message is spoken even when speakPwd would stay
		// silent.
		if (cmd <= -1) {
			if (monitorDisplay.length() > 0) {
				speakPwd(getContext(), "您已输入:" + monitorDisplay.toString());
			} else {
				SpeechManager.getInstance().speak("您尚未输入任何内容!");
			}
		} else if (cmd <= 11) {
			String s = setpadContent[cmd];
			if (!TextUtils.isEmpty(s)) {
				speakPwd(getContext(), s);
			}
		}
	}
}
