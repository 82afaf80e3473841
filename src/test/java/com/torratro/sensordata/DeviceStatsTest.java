/*
 * Checks the Statistics and My Device screens of the main activity under Robolectric, on the
 * simulated phone that Phone.setUp prepares before each test. Each test seeds or relies on device
 * state, opens a screen through the navigation drawer with screen, then reads each row's text out
 * of a LinearLayout with rows and compares the whole list in order. The device test also drives
 * the detail dialogs by clicking a row's information button and reading the latest AlertDialog
 * that Robolectric recorded.
 */
package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Sensor;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Statistics and My Device screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatsTest {
	@Before
	public void setUp() {
		// The expected available and missing sensor lists below depend on the sensors this adds,
		// so it has to run before any launch.
		Phone.setUp();
	}

	/**
	 * MainTest.launch on an empty preference store is a first launch that shows Settings, so the
	 * drawer item is picked afterwards and the same activity is returned showing it.
	 */
	private static SensorDataMain screen(int item) {
		SensorDataMain main = MainTest.launch();
		MainTest.drawer(main, item);
		return main;
	}

	/** The text of each row of a list, taken from the row's TextView with the given id (0: the row itself). */
	private static List<String> rows(SensorDataMain main, int list, int textId) {
		LinearLayout layout = main.findViewById(list);
		List<String> rows = new ArrayList<>();
		// Row i is child i of the layout, so the list keeps on-screen order and a reordered layout
		// fails the comparison.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View row = layout.getChildAt(i);
			// With textId 0 the row view itself must be a TextView, otherwise the cast throws
			// ClassCastException.
			rows.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
		}
		return rows;
	}

	/** Statistics shows the stored recordings per sensor, the composites under their own names and keys. */
	@Test
	public void statisticsShowStoredRecordings() {
		// The extra pose sensor makes the Pose 6DOF row appear among composite statistics; without
		// it, My Device lists "Six DOF" as unavailable.
		shadowOf(RecordTest.sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_POSE_6DOF));
		// Counts and times go under OptionsPref keys; a sensor with no key shows "0 recordings,
		// 0.0 s", and floats print with one decimal, so 2f reads "2.0". commit writes
		// synchronously, so the values are stored before the launch reads them.
		MainTest.prefs("OptionsPref").edit().putInt("numberRecords", 6).putFloat("timeRecords", 12.5f)
				.putInt("sixDOFRecordings", 1).putFloat("sixDOFTime", 2f)
				.putInt("rotvectRecordings", 3).putFloat("rotvectTime", 4f)
				.putInt("accelRecordings", 2).putFloat("accelTime", 3.5f)
				.putInt("accelUnRecordings", 4).putFloat("accelUnTime", 1.5f)
				.putInt("gyroUnRecordings", 5).putFloat("gyroUnTime", 2f)
				.putInt("stepCountRecordings", 1).putFloat("stepCountTime", 9f).commit();
		SensorDataMain main = screen(R.id.nav_statistics);
		assertTrue(MainTest.shown(main) instanceof statsFragment);
		assertEquals("Number of recordings: 6", ((TextView) main.findViewById(R.id.tvNumRecords)).getText().toString());
		// Every plain sensor gets a row even with nothing recorded; only Accelerometer has stored
		// values here.
		assertEquals(Arrays.asList("Accelerometer: 2 recordings, 3.5 s", "Gyroscope: 0 recordings, 0.0 s",
				"Light: 0 recordings, 0.0 s", "Magnetometer: 0 recordings, 0.0 s", "Pressure: 0 recordings, 0.0 s",
				"Proximity: 0 recordings, 0.0 s"), rows(main, R.id.sensor_stats_LL, 0));
		// Key prefixes map to display names: sixDOF to Pose 6DOF, rotvect to Rotation Vector,
		// accelUn and gyroUn to the uncalibrated sensors, stepCount to Step Counter.
		assertEquals(Arrays.asList("Pose 6DOF: 1 recordings, 2.0 s", "Rotation Vector: 3 recordings, 4.0 s", "Game Rotation Vector: 0 recordings, 0.0 s",
				"Gravity: 0 recordings, 0.0 s", "Linear Acceleration: 0 recordings, 0.0 s",
				"Accelerometer Uncalibrated: 4 recordings, 1.5 s", "Gyroscope Uncalibrated: 5 recordings, 2.0 s",
				"Step Counter: 1 recordings, 9.0 s"), rows(main, R.id.comp_sensor_stats_LL, 0));
	}

	/** My Device lists available and missing sensors; more information opens the sensor's dialog, OK closes it. */
	@Test
	public void myDeviceListsSensorsAndDetails() {
		SensorDataMain main = screen(R.id.nav_my_device);
		assertTrue(MainTest.shown(main) instanceof myDeviceFragment);
		// This order differs from Phone.SENSORS, where the magnetic field comes before light, so
		// the list follows the screen and not the order the sensors were added.
		assertEquals(Arrays.asList("Accelerometer", "Gyroscope", "Ambient Light", "Magnetic Field",
				"Atmospheric Pressure", "Proximity"), rows(main, R.id.devices, R.id.sensor_type));
		// These three types are not in Phone.SENSORS, so they are the ones listed as missing.
		assertEquals(Arrays.asList("Ambient Temperature", "Relative Humidity", "Heartrate"),
				rows(main, R.id.devices_unavailable, R.id.sensor_notfound_type));
		assertEquals(Arrays.asList("Rotation Vector", "Game Rotation Vector", "Gravity", "Linear Acceleration",
				"Accelerometer Uncalibrated", "Gyroscope Uncalibrated", "Step Counter"),
				rows(main, R.id.compsensors_available, R.id.sensor_type));
		assertEquals(Arrays.asList("Six DOF", "Geomagnetic Rotation Vector", "Magnetometer Uncalibrated", "Step Detector"),
				rows(main, R.id.compsensors_unavailable, R.id.sensor_notfound_type));

		LinearLayout devices = main.findViewById(R.id.devices);
		// Row 0 of the available list is Accelerometer, so its button opens the Accelerometer
		// dialog.
		devices.getChildAt(0).findViewById(R.id.sensor_more_information).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Accelerometer", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The description resource is passed through Html.fromHtml so its markup is stripped and
		// only plain text is compared.
		assertEquals(Html.fromHtml(main.getString(R.string.accelerometer_desc)).toString(),
				((TextView) dialog.findViewById(R.id.dialog_details)).getText().toString());
		dialog.findViewById(R.id.buttonOk).performClick();
		// Idling the looper runs the posted dismissal; without it isShowing may still be true.
		Phone.idle();
		assertFalse(dialog.isShowing());

		LinearLayout missing = main.findViewById(R.id.devices_unavailable);
		// Missing rows have their own information button id, distinct from the available rows'
		// one.
		missing.getChildAt(0).findViewById(R.id.sensor_notfound_more_information).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ambient Temperature", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
	}
}
