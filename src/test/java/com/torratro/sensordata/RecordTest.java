/*
 * Exercises the Record screen and the background SensorService on the simulated phone. Tests tick
 * sensors by writing OptionsPref keys, launch through MainTest, press the floating button to start
 * and stop a trial, and push samples to the registered listeners through the shadow SensorManager.
 * The clock moves only when the main looper is idled, so later drives the timer, the chart and
 * run-time stopping. Results are read back from RecyclerView rows, EditText errors, dialogs and
 * the recording counters in OptionsPref.
 */
package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.torratro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Record screen: a timed trial from the chosen sensors, auto-stop, the next trial; the sensor service. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torratro.sensordata")
public class RecordTest {

	@Before
	public void setUp() {
		Phone.setUp();
	}

	static SensorManager sensors() {
		return (SensorManager) Phone.context().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Opens Record after the first launch with these sensors ticked as the Settings tab stores them. */
	static SensorDataMain launchWith(String... sensorKeys) {
		// Keys are the names Settings stores, such as "Accelerometer" or "Six DOF"; launchLater
		// then skips the first-launch Settings screen.
		SharedPreferences.Editor editor = MainTest.prefs("OptionsPref").edit();
		for (String key : sensorKeys) editor.putBoolean(key, true);
		editor.commit();
		return MainTest.launchLater();
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void fab(SensorDataMain main) {
		// The same button starts, stops or moves to the next trial depending on state; 100 ms of
		// idling lets the posted updates run.
		main.findViewById(R.id.fab).performClick();
		later(100);
	}

	/** One sample from the phone's sensor of this type, as the sensor would deliver it. */
	static void feed(int type, float... values) {
		// The sample reaches only listeners registered on the phone's default sensor of that type,
		// and every sample carries timestamp 0.
		Sensor sensor = sensors().getDefaultSensor(type);
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(0).build(), sensor);
	}

	/** Records a trial of n accelerometer samples 100 ms apart and stops it. */
	static SensorDataMain recordTrial(int n, String... sensorKeys) {
		SensorDataMain main = launchWith(sensorKeys);
		fab(main);
		// Sample i carries (i, 2i, 3i), for example (3, 6, 9) for the third; the trial lasts about
		// n × 100 ms.
		for (int i = 1; i <= n; i++) {
			feed(Sensor.TYPE_ACCELEROMETER, i, 2 * i, 3 * i);
			// The gyroscope is fed whenever more than one key is passed, whichever keys they are.
			if (sensorKeys.length > 1) feed(Sensor.TYPE_GYROSCOPE, -i, 0, i);
			later(100);
		}
		fab(main);
		return main;
	}

	static View row(SensorDataMain main, int position) {
		RecyclerView list = main.findViewById(R.id.record_recyclerView);
		// findViewHolderForAdapterPosition gives null for a row not laid out, so callers scroll
		// first, as stopsAfterRunTime does for row 2.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void waitFor(BooleanSupplier done) {
		// Polls up to 1000 times with a 10 ms sleep and a looper idle each time, about 10 s, for
		// work done on other threads.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			Phone.idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The FAB starts a trial on the chosen sensors, samples show in their rows, the FAB stops it. */
	@Test
	public void recordsChosenSensorsUntilStopped() {
		SensorDataMain main = launchWith("Accelerometer", "Gyroscope");
		recordFragment record = (recordFragment) MainTest.shown(main);
		fab(main);
		// Only the ticked sensors get listeners; the phone has a light sensor, but it is not
		// ticked.
		assertTrue(shadowOf(sensors()).hasListener(record, sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(shadowOf(sensors()).hasListener(record, sensors().getDefaultSensor(Sensor.TYPE_GYROSCOPE)));
		assertFalse(shadowOf(sensors()).hasListener(record, sensors().getDefaultSensor(Sensor.TYPE_LIGHT)));
		// While recording the information panel is hidden and the ID field is locked.
		assertEquals(View.GONE, main.findViewById(R.id.LL_information).getVisibility());
		assertFalse(main.findViewById(R.id.enterID).isEnabled());
		for (int i = 1; i <= 6; i++) {
			feed(Sensor.TYPE_ACCELEROMETER, i, 2 * i, 3 * i);
			later(100);
		}
		View accel = row(main, 0);
		assertEquals("Accelerometer", text(accel, R.id.record_sensor_title));
		assertEquals("Gyroscope", text(row(main, 1), R.id.record_sensor_title));
		assertTrue(text(accel, R.id.record_sensor_info).startsWith("Freq: "));
		// The last of six samples has x = 6, so the row shows its most recent value.
		assertTrue(text(accel, R.id.record_sensor_info).contains("x: 6.0m/s\u00b2"));
		// Saving is hidden while the trial is still running.
		assertEquals(View.GONE, accel.findViewById(R.id.record_saveButton).getVisibility());

		feed(Sensor.TYPE_ACCELEROMETER, 7, 14, 21);
		fab(main);
		// Stopping removes every listener the fragment registered.
		assertFalse(shadowOf(sensors()).hasListener(record));
		// The seventh sample, sent just before the stop, still reaches the row: z = 3 × 7 = 21.
		assertTrue(text(row(main, 0), R.id.record_sensor_info).contains("z: 21.0m/s\u00b2"));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.record_saveButton).getVisibility());
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.record_driveButton).getVisibility());
		// One stopped trial adds one to numberRecords.
		assertEquals(1, MainTest.prefs("OptionsPref").getInt("numberRecords", 0));
	}

	/** Start needs a subject ID and a trial number that fits an int; with no sensor chosen it takes the phone's first. */
	@Test
	public void startChecksFieldsAndPicksASensor() {
		SensorDataMain main = MainTest.launchLater();
		recordFragment record = (recordFragment) MainTest.shown(main);
		// No key was written, yet Accelerometer is ticked after launch, so launching stores it
		// when no sensor was chosen.
		assertTrue(MainTest.prefs("OptionsPref").getBoolean("Accelerometer", false));
		EditText id = main.findViewById(R.id.enterID);
		EditText trial = main.findViewById(R.id.enterTrialNum);
		id.setText("");
		fab(main);
		assertEquals("User ID is required.", id.getError().toString());
		id.setText("S1");
		trial.setText("");
		fab(main);
		assertEquals("A valid trial number is required.", trial.getError().toString());
		// 2147483648 is Integer.MAX_VALUE + 1 and is rejected; 2147483647 below is accepted.
		trial.setText("2147483648");
		fab(main);
		assertEquals("Maximimum integer value is: 2147483647", trial.getError().toString());
		// A failed check registers no sensor.
		assertFalse(shadowOf(sensors()).hasListener(record));
		trial.setText("2147483647");
		fab(main);
		assertTrue(shadowOf(sensors()).hasListener(record, sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertEquals("Accelerometer", text(row(main, 0), R.id.record_sensor_title));
	}

	/** With the realtime graph on, each row's chart holds the samples as they come. */
	@Test
	public void realtimeGraphPlotsSamples() {
		MainTest.prefs("OptionsPref").edit().putBoolean("realtimeGraph", true).commit();
		SensorDataMain main = launchWith("Accelerometer");
		fab(main);
		for (int i = 1; i <= 4; i++) {
			// Four samples 300 ms apart with x = i and zeros elsewhere.
			feed(Sensor.TYPE_ACCELEROMETER, i, 0, 0);
			later(300);
		}
		View accel = row(main, 0);
		assertEquals(View.VISIBLE, accel.findViewById(R.id.record_chart_view).getVisibility());
		LineChart chart = accel.findViewById(R.id.record_linechart);
		// One data set per axis, each holding all four samples.
		assertEquals(3, chart.getLineData().getDataSetCount());
		assertEquals(4, chart.getLineData().getDataSetByIndex(0).getEntryCount());
		// The largest y is the last x value, 4.
		assertEquals(4f, chart.getLineData().getYMax(), 0f);
		// X is time in seconds: the first sample comes 100 ms after start and the fourth 0.1 + 3 ×
		// 0.3 = 1.0 s.
		assertEquals(1f, chart.getLineData().getXMax(), 0.1f);
	}

	/** With a run time set, the timer shows ms and the trial stops once on the samples past it, each sensor counted under its own keys. */
	@Test
	public void stopsAfterRunTime() throws InterruptedException {
		// Adding a pose sensor lets "Six DOF" be ticked and recorded.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_POSE_6DOF));
		// A run time of "2", stored as a string, stops the trial after two seconds.
		MainTest.prefs("OptionsPref").edit().putBoolean("runtimeRecord", true).putString("runTime", "2").commit();
		SensorDataMain main = launchWith("Accelerometer", "Gyroscope", "Six DOF");
		recordFragment record = (recordFragment) MainTest.shown(main);
		fab(main);
		// The pose sample carries 15 values; the row below shows the ninth (9) as the delta
		// rotation y*sin(θ/2) and the eleventh (11) as its cos(θ/2).
		feed(Sensor.TYPE_POSE_6DOF, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		later(1000);
		String shown = text(main, R.id.timeElapsed); // the last 100 ms tick, just past 1 s
		assertTrue(shown, shown.matches("0:01\\.0\\d\\d"));
		// At about 1.6 s a sample still arrives before the run time, so recording goes on.
		later(500);
		feed(Sensor.TYPE_ACCELEROMETER, 1, 1, 1);
		assertTrue(shadowOf(sensors()).hasListener(record));
		// At about 2.6 s both samples come after the run time; stopping happens off the main
		// thread, hence waitFor.
		later(1000);
		feed(Sensor.TYPE_ACCELEROMETER, 2, 2, 2);
		feed(Sensor.TYPE_GYROSCOPE, 2, 2, 2);
		waitFor(() -> !shadowOf(sensors()).hasListener(record));
		Thread.sleep(200); // each sample posts its stop from a thread of its own
		Phone.idle();
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.record_saveButton).getVisibility());
		((RecyclerView) main.findViewById(R.id.record_recyclerView)).scrollToPosition(2);
		Phone.idle();
		String pose = text(row(main, 2), R.id.record_sensor_info);
		assertTrue(pose, pose.contains("Delta rotation y*sin(θ/2): 9.0") && pose.contains("Delta rotation cos(θ/2): 11.0"));
		SharedPreferences options = MainTest.prefs("OptionsPref");
		assertEquals(1, options.getInt("numberRecords", 0));
		// timeRecords holds the elapsed time at the stop, about 2.6 s.
		assertEquals(2.6f, options.getFloat("timeRecords", 0), 0.1f);
		assertEquals(1, options.getInt("sixDOFRecordings", 0));
		// The phone has a rotation vector sensor, but it was not ticked, so its counter stays 0.
		assertEquals(0, options.getInt("rotvectRecordings", 0));
	}

	/** A trial goes on through a turn of the phone with its rows, and closing the app lets its sensors go. */
	@Test
	public void trialKeepsItsRowsThroughATurn() {
		MainTest.prefs("OptionsPref").edit().putBoolean("FirstLaunch", false).putBoolean("Accelerometer", true).commit();
		// The controller is kept so the activity can be recreated and later destroyed.
		ActivityController<SensorDataMain> screen = Robolectric.buildActivity(SensorDataMain.class).setup();
		later(500);
		fab(screen.get());
		recordFragment record = (recordFragment) MainTest.shown(screen.get());
		feed(Sensor.TYPE_ACCELEROMETER, 1, 2, 3);
		// The sample sent after the turn reaching row 0 shows the trial went on in the new
		// activity.
		SensorDataMain main = screen.recreate().get(); // the phone turns
		later(500);
		feed(Sensor.TYPE_ACCELEROMETER, 4, 5, 6);
		later(300);
		assertTrue(text(row(main, 0), R.id.record_sensor_info).contains("z: 6.0m/s\u00b2"));
		main.finish();
		// Destroying the activity must unregister the fragment captured before the turn.
		screen.pause().stop().destroy();
		assertFalse(shadowOf(sensors()).hasListener(record));
	}

	/** Next after an unsaved trial warns: No stays on the trial, Yes drops it and numbers the next. */
	@Test
	public void nextWarnsAboutUnsavedData() {
		SensorDataMain main = recordTrial(3, "Accelerometer");
		// With the last trial stopped and unsaved, the button opens a warning listing the sensors
		// with unsaved data.
		fab(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_details)).getText().toString().contains("\u2022 Accelerometer"));
		dialog.findViewById(R.id.buttonNo).performClick();
		assertFalse(dialog.isShowing());
		// No keeps trial 1 and its one row.
		assertEquals("1", text(main, R.id.enterTrialNum));
		assertEquals(1, ((RecyclerView) main.findViewById(R.id.record_recyclerView)).getAdapter().getItemCount());

		fab(main);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.buttonYes).performClick();
		later(100);
		assertFalse(dialog.isShowing());
		// Yes drops the rows, moves the trial number to 2 and shows the information panel again.
		assertEquals("2", text(main, R.id.enterTrialNum));
		assertEquals(0, ((RecyclerView) main.findViewById(R.id.record_recyclerView)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.LL_information).getVisibility());
	}

	/** The background sensor service listens to the chosen sensors and GPS and lets them go when destroyed. */
	@Test
	public void sensorServiceRegistersChosenSensors() {
		MainTest.prefs("OptionsPref").edit().putBoolean("Accelerometer", true).putBoolean("Gyroscope", true).putBoolean("GPS", true).commit();
		// Location updates are expected only with fine location granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Only create runs, so the listeners asserted below are registered at creation, before any
		// start command.
		ServiceController<SensorService> controller = Robolectric.buildService(SensorService.class).create();
		SensorService service = controller.get();
		LocationManager location = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		assertTrue(shadowOf(sensors()).hasListener(service, sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(shadowOf(sensors()).hasListener(service, sensors().getDefaultSensor(Sensor.TYPE_GYROSCOPE)));
		assertFalse(shadowOf(sensors()).hasListener(service, sensors().getDefaultSensor(Sensor.TYPE_LIGHT)));
		// Destroying releases every sensor listener and the location listener.
		controller.destroy();
		assertFalse(shadowOf(sensors()).hasListener(service));
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
	}
}
