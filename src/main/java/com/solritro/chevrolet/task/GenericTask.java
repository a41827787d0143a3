package com.solritro.chevrolet.task;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Background task that takes and returns Bundles and reports each stage to its TaskListener
 * (if one is set). Subclasses do the work in doInBackground.
 */
public abstract class GenericTask extends AsyncTask<Bundle, Object, Bundle> {
	private TaskListener mListener = null;

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(Bundle result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
