package com.elvator.support.app;

/**
 * Work of an AsyncTaskDialog.
 */
public interface IAsyncTask {
	/** The user cancelled the dialog; the result of the work is dropped. */
	void onCanceled();

	/** Runs off the UI thread. @return 200 for success, else a failure code */
	Integer doInBackground(AsyncTaskDialog dialog);

	/** @return true when it told the user itself, else the dialog says "...失败" */
	boolean onFail(int code);

	/** @return true when it told the user itself, else the dialog says "...成功" */
	boolean onSuccess();
}
