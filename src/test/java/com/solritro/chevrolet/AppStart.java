/*
 * Smoke test: a fresh AppDriver launches the app and runs it for 3 s of its time. It checks that a
 * screen is on top and prints where the screenshot went.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from its launcher under Robolectric and saves the screen it ends on
 * as target/start.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// The constructor resets the app's statics, so the run starts as a fresh process.
		AppDriver driver = new AppDriver();
		Activity screen = driver.start();
		assertNotNull(screen);
		System.out.println("App started; showing " + screen.getClass().getSimpleName() + ", screenshot "
				+ driver.screenshot("start").getAbsolutePath());
	}
}
