package com.solritro.chevrolet.task;

import android.os.AsyncTask;
import android.os.Bundle;

/** Background task that takes and returns Bundles; the screens only ask for its status. */
public abstract class GenericTask extends AsyncTask<Bundle, Object, Bundle> {
}
