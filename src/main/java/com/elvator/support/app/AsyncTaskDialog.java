package com.elvator.support.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.elvator.common.SpeechManager;

/**
 * Says "正在<message>", runs the task's doInBackground off the UI thread, then calls onSuccess for
 * 200 or onFail with the code; when those return false it says "<message>成功" or "<message>失败".
 * Back or the cancel button drops the work.
 */
public class AsyncTaskDialog extends FullScreenDialog {
	private final String message;
	private IAsyncTask task;
	private boolean canceled;

	public AsyncTaskDialog(Context context, String title, String message) {
		super(context, "正在" + message);
		this.message = message;
		mTitle = title;
		setOkText(null);
	}

	/** @param title shown above the message, or null */
	public static void open(Context context, String title, String message, IAsyncTask task) {
		new AsyncTaskDialog(context, title, message).execute(task);
	}

	@Override
	protected View onCreateContent(Context context) {
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		return progress;
	}

	protected void execute(final IAsyncTask task) {
		this.task = task;
		show();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Integer result;
				try {
					result = task.doInBackground(AsyncTaskDialog.this);
				} catch (RuntimeException e) {
					e.printStackTrace();
					result = -1;
				}
				// A null result counts as a failure, like a thrown exception.
				final int code = result != null ? result : -1;
				// finish runs on the main thread because it works on the dialog and calls the
				// task's UI callbacks.
				main.post(new Runnable() {
					@Override
					public void run() {
						finish(code);
					}
				});
			}
		}, "AsyncTaskDialog").start();
	}

	private void finish(int code) {
		// After a cancel, the finished background result is ignored. The thread itself is never
		// stopped.
		if (canceled) {
			return;
		}
		answer(code == 200);
		if (code == 200) {
			// The callback returns true when it has spoken for itself, which suppresses the
			// generic "成功" message.
			if (!task.onSuccess()) {
				SpeechManager.getInstance().speak(message + "成功");
			}
		} else if (!task.onFail(code)) {
			SpeechManager.getInstance().speak(message + "失败");
		}
	}

	@Override
	protected void onCancel() {
		// Back and the cancel button may both arrive. Only the first one answers and calls
		// onCanceled.
		if (canceled) {
			return;
		}
		canceled = true;
		answer(false);
		task.onCanceled();
		SpeechManager.getInstance().stopAndSpeak("已取消" + message);
	}
}
