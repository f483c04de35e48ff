/*
 * Turns raw key-down and key-up events into tap and long-press callbacks, using one Handler bound
 * to the looper of the thread that creates the detector. A new press in onKeyDown arms two timers:
 * a posted Runnable that fires the long press, and an empty message whose what is the key code and
 * which marks the tap window. onKeyUp cancels the long press and reports a tap only if that
 * message is still queued. Both methods share pendingKeyCode, downTime and longPressTask, and lock
 * guards the task handoff.
 */
package app.device;

import android.os.Handler;
import android.view.KeyEvent;

public class KeyPressDetector {

    /**
     * Tap window in milliseconds: a release within 230 ms of the press counts as a tap.
     */
    public static int tapDelay = 230;
    public static int longPressDelay = 1000;

    protected int pendingKeyCode = -1;
    protected long downTime;

    protected Runnable longPressTask;
    protected Object lock = new byte[0];

    protected KeyPressListener listener;

    protected Handler handler = new Handler();

    private void cancelLongPress() {
        synchronized (lock) {
            if (longPressTask != null) {
                handler.removeCallbacks(longPressTask);
                longPressTask = null;
            }
        }
    }

    public void setListener(KeyPressListener listener) {
        this.listener = listener;
    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Auto-repeated key-down events for a held key carry the same down time, so only the first
        // event of a press arms the timers.
        if (pendingKeyCode != keyCode || downTime != event.getDownTime()) {
            downTime = event.getDownTime();
            cancelLongPress();
            pendingKeyCode = keyCode;
            if (listener != null) {
                longPressTask = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // A task that was cancelled or replaced after posting no longer
                            // matches longPressTask, so it does nothing if it runs late.
                            if (longPressTask == this) {  
                                if (listener != null) {
                                    listener.onKeyLongPress(keyCode, event);
                                }
                                longPressTask = null;
                            }
                        }
                    }
                };
                handler.postDelayed(longPressTask, longPressDelay);
                // A key held past 230 ms loses this message, so a release after 1000 ms yields
                // only the long press and never a tap.
                handler.sendEmptyMessageDelayed(keyCode, tapDelay);
            }
        }
        // Always returns false, so the event is never consumed here.
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        cancelLongPress();
        pendingKeyCode = -1;
        // The message is present only while the tap window is open, so removing it here prevents
        // any later tap for the same press.
        if (handler.hasMessages(keyCode)) {
            handler.removeMessages(keyCode);
            return listener.onKeyTap(keyCode);
        }
        return false;
    }

    public interface KeyPressListener {
        boolean onKeyTap(int keyCode);
        boolean onKeyLongPress(int keyCode, KeyEvent event);
    }
}
