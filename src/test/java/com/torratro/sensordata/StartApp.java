package com.torratro.sensordata;

import android.content.Context;

import com.torratro.sensordata.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import documentsstub.FolderDocumentsProvider;
import drivestub.DriveServer;

/**
 * The app's host: sets up a phone (sensors, a Google account, its storage over target/phone-storage and
 * the Drive replacement on this machine), starts SensorDataMain and writes pictures of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.setUp();
		FolderDocumentsProvider.install(new File("target/phone-storage/Sensor Data"));
		DriveServer drive = new DriveServer();
		drive.start();
		Phone.context().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constants.DRIVE_ROOT_URL, drive.getRootUrl()).commit();
		SensorDataMain main = Robolectric.buildActivity(SensorDataMain.class).setup().get();
		System.out.println("Screen: " + Phone.screenshot(main, "main").getAbsolutePath());
		main.openDrawer();
		System.out.println("Drawer: " + Phone.screenshot(main, "drawer").getAbsolutePath());
		drive.stop();
	}
}
