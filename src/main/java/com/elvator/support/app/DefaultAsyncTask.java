package com.elvator.support.app;

/**
 * An IAsyncTask that does nothing on cancel.
 */
public abstract class DefaultAsyncTask implements IAsyncTask {

	/**
	 * Cancelling needs no cleanup here. Subclasses still supply the other three methods.
	 */
	@Override
	public void onCanceled() {
	}
}
