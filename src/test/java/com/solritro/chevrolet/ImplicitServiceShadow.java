/*
 * Lets Robolectric accept an implicit service intent when this app's target SDK is below Lollipop.
 * For a target of Lollipop or later, the usual check of the parent shadow still runs.
 */
package com.solritro.chevrolet;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix: Android takes an implicit service intent from an app that targets an SDK before 21,
 * as this app does; Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl")
public class ImplicitServiceShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target is read from the running application's info, so the same shadow passes or
		// checks depending on the manifest under test.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
