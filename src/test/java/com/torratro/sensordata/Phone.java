/*
 * Prepares the simulated device the tests run on and offers small looper and drawing helpers.
 * setUp adds one shadow sensor for each type in SENSORS and a Google-type account to the
 * AccountManager; each test class calls it in @Before so every test starts from the same device.
 * idle runs what is queued on the main looper without moving its clock forward, while screenshot
 * waits for animations, draws the window and writes it as a PNG.
 */
package com.torratro.sensordata;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Sets up the simulated device as a phone would have it: its sensors, a Google account. */
class Phone {
	/**
	 * Thirteen sensor types; any type not here, such as ambient temperature, humidity, heart rate
	 * or pose, shows as missing unless a test adds it.
	 */
	static final int[] SENSORS = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_ROTATION_VECTOR,
			Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
			Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_STEP_COUNTER};
	static final String ACCOUNT = "user@example.com";

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void setUp() {
		SensorManager sensorManager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		for (int type : SENSORS) {
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
		}
		// The account type "com.google" is what makes the account look like a Google account.
		shadowOf(AccountManager.get(context())).addAccount(new Account(ACCOUNT, "com.google"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	static File screenshot(Activity activity, String name) throws IOException {
		// Idling a second lets animations end, so the picture shows the settled screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // let animations end
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs creates target/screens when it is
		// missing.
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
