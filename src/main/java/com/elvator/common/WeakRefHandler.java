package com.elvator.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly; messages for a collected owner are dropped.
 */
public abstract class WeakRefHandler<T> extends Handler {
	private final WeakReference<T> ref;

	public WeakRefHandler(T object) {
		// Always bound to the main looper, so handleMessage runs on the UI thread whichever thread
		// built the handler.
		super(Looper.getMainLooper());
		ref = new WeakReference<T>(object);
	}

	@Override
	public final void handleMessage(Message msg) {
		T object = ref.get();
		if (object != null) {
			handleMessage(msg, object);
		}
	}

	protected abstract void handleMessage(Message msg, T object);
}
