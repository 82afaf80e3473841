package com.torratro.sensordata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's host: starts SensorDataMain on a set-up phone and writes pictures of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.setUp();
		SensorDataMain main = Robolectric.buildActivity(SensorDataMain.class).setup().get();
		System.out.println("Screen: " + Phone.screenshot(main, "main").getAbsolutePath());
		main.openDrawer();
		System.out.println("Drawer: " + Phone.screenshot(main, "drawer").getAbsolutePath());
	}
}
