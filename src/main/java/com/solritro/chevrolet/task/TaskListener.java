/*
 * Callbacks follow the AsyncTask stages, and each one gets the GenericTask concerned, with the
 * result Bundle on completion and the progress object on updates.
 */
package com.solritro.chevrolet.task;

import android.os.Bundle;

/**
 * Callbacks of a GenericTask, called on the main thread.
 */
public interface TaskListener {
	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, Bundle result);

	void onProgressUpdate(GenericTask task, Object param);

	void onCancelled(GenericTask task);
}
