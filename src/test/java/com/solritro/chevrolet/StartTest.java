/*
 * Robolectric tests of the app's start. A fresh start lands on the link-type choice; its WiFi and
 * Bluetooth choices open the guide, and skip leads home. Back on the splash, the choice, the guide
 * or home must leave no activity on top. A second AppDriver stands for a later start that sees the
 * link type saved by the first.
 */
package com.solritro.chevrolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import com.solritro.chevrolet.view.ChoseConnectTypeForGuide;
import com.solritro.chevrolet.view.GuideLineActivity;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1 and 2: the start and the first-run link choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppDriver driver = new AppDriver();

	@Test
	public void freshStartAsksForTheLinkAndSkipGoesHome() {
		assertTrue(driver.start() instanceof ChoseConnectTypeForGuide);
		driver.click(R.id.btn_tiaoguo);
		assertTrue(driver.top() instanceof HomeActivity);
	}

	@Test
	public void wifiChoiceShowsTheGuideWhoseSkipGoesHome() {
		driver.start();
		driver.click(R.id.btn_choseWiFi);
		assertTrue(driver.top() instanceof GuideLineActivity);
		// The WiFi guide's connect button offers to turn on the hotspot, the same text as the WiFi
		// connect row in settings.
		assertEquals("开启热点", ((Button) driver.top().findViewById(R.id.btn_lianjie)).getText().toString());
		driver.click(R.id.btn_tiaoguo);
		assertTrue(driver.top() instanceof HomeActivity);
		// quitting home leaves no splash behind
		for (int i = 0; i < 2; i++)
			driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The two back presses from home must end the app, so no splash is left under home.
		driver.settle();
		assertNull(driver.top());
	}

	@Test
	public void backTwiceOnTheBluetoothGuideLeavesTheAppWhileItsSkipGoesHome() {
		driver.start();
		driver.click(R.id.btn_choseBT);
		assertTrue(driver.top() instanceof GuideLineActivity);
		// Two back presses on the Bluetooth guide end the app instead of returning to the link
		// choice.
		for (int i = 0; i < 2; i++)
			driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.settle();
		assertNull(driver.top());

		// a later start with the Bluetooth type and no saved unit shows the guide again
		AppDriver again = new AppDriver();
		assertTrue(again.start() instanceof GuideLineActivity);
		again.click(R.id.btn_tiaoguo);
		assertTrue(again.top() instanceof HomeActivity);
	}

	@Test
	public void backOnTheSplashLeavesTheAppForGood() {
		// With start(0) the splash is still on top. A full back press, key down and then key up,
		// must end the app.
		assertTrue(driver.start(0) instanceof SplashScreenActivity);
		driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		driver.settle();
		assertNull(driver.top());
	}

	@Test
	public void backOnTheLinkChoiceLeavesTheApp() {
		driver.start();
		// Back on the first-run link choice ends the app, with no splash left behind it.
		driver.top().onBackPressed();
		driver.settle();
		assertNull(driver.top());
	}
}
