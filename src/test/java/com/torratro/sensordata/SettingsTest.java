/*
 * Settings is driven through its Sensors and Options tabs on SensorDataMain, and its effect is
 * read from OptionsPref afterwards. Choices are stored and checked when the user leaves with back:
 * an error keeps the settings fragment shown and moves to the tab at fault, while a pass shows the
 * record fragment. Clicks, tab changes and back are each followed by Phone.idle so posted UI work
 * runs before the next check. Tests that check persistence launch the screen again and return
 * through the drawer.
 */
package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.torratro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Settings: the Sensors and Options tabs, their checks and what they store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() {
		Phone.setUp();
	}

	/** The first launch opens Settings. */
	private static SensorDataMain settings() {
		// With the fresh preferences from Phone.setUp, the first launch starts on Settings.
		SensorDataMain main = MainTest.launch();
		assertTrue(MainTest.shown(main) instanceof settingsFragment);
		return main;
	}

	private static void click(SensorDataMain main, int id) {
		main.findViewById(id).performClick();
		Phone.idle();
	}

	private static void back(SensorDataMain main) {
		main.onBackPressed();
		Phone.idle();
	}

	private static TabLayout tabs(SensorDataMain main) {
		return main.findViewById(R.id.settings_tabs);
	}

	private static void tab(SensorDataMain main, int index) {
		// Clicks the tab's own view as a user would; index 0 is Sensors, 1 is Options.
		tabs(main).getTabAt(index).view.performClick();
		Phone.idle();
	}

	/** Ticked sensors, a vendor one too, are stored under the keys the Record screen and SensorService read, also after a turn, and shown again. */
	@Test
	public void sensorsAreStoredUnderTheirKeys() {
		// The extra sensor makes the vendor box cbSensor available; it is stored as "Device
		// Specific Sensors 0".
		shadowOf(RecordTest.sensors()).addSensor(ShadowSensor.newInstance(0x10001));
		// Built here instead of through MainTest.launch so the controller can recreate the
		// activity below.
		ActivityController<SensorDataMain> screen = Robolectric.buildActivity(SensorDataMain.class).setup();
		SensorDataMain main = screen.get();
		Phone.idle();
		assertFalse(main.findViewById(R.id.cbTempOptions).isEnabled());
		click(main, R.id.cbGyroOptions);
		click(main, R.id.cbAccelUncalOptions);
		click(main, R.id.cbLightOptions);
		// The second click unticks Ambient Light, which must then be stored as false.
		click(main, R.id.cbLightOptions);
		click(main, R.id.cbSensor);
		// The ticks must survive the activity being rebuilt.
		main = screen.recreate().get(); // the phone turns
		Phone.idle();
		assertTrue(((CheckBox) main.findViewById(R.id.cbSensor)).isChecked());
		// Leaving is what stores the choices and shows the record screen.
		back(main);
		assertTrue(MainTest.shown(main) instanceof recordFragment);
		SharedPreferences options = MainTest.prefs("OptionsPref");
		assertTrue(options.getBoolean("Gyroscope", false));
		assertTrue(options.getBoolean("Accelerometer Uncalibrated", false));
		assertFalse(options.getBoolean("Ambient Light", true));
		assertFalse(options.getBoolean("Accelerometer", true));
		assertTrue(options.getBoolean("Device Specific Sensors 0", false));
		// Gyroscope, uncalibrated accelerometer and the vendor sensor make three.
		assertEquals(3, options.getInt("Number of Sensors Recorded", 0));

		SensorDataMain later = MainTest.launch();
		MainTest.drawer(later, R.id.nav_settings);
		assertTrue(((CheckBox) later.findViewById(R.id.cbGyroOptions)).isChecked());
		assertFalse(((CheckBox) later.findViewById(R.id.cbLightOptions)).isChecked());
		assertTrue(((CheckBox) later.findViewById(R.id.cbSensor)).isChecked());
		// Leaving again without changes must keep the stored choices and count.
		back(later);
		assertTrue(options.getBoolean("Device Specific Sensors 0", false));
		assertEquals(3, options.getInt("Number of Sensors Recorded", 0));
	}

	/** Leaving Settings with no sensor ticked shows the no-sensor dialog on the Sensors tab. */
	@Test
	public void noSensorDialogWhenNoneChosen() {
		SensorDataMain main = settings();
		click(main, R.id.cbAccelOptions);
		// Ticking and then unticking the accelerometer leaves no sensor chosen.
		click(main, R.id.cbAccelOptions);
		tab(main, 1);
		// Leaving from the Options tab; the dialog brings the user back to the Sensors tab.
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please select one or more sensors.", shadowOf(dialog).getMessage().toString());
		assertTrue(MainTest.shown(main) instanceof settingsFragment);
		assertEquals(0, tabs(main).getSelectedTabPosition());
		// Dismissing the dialog keeps the user on Settings.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertFalse(dialog.isShowing());

		click(main, R.id.cbAccelOptions);
		// With one sensor ticked, leaving now reaches the record screen.
		back(main);
		assertTrue(MainTest.shown(main) instanceof recordFragment);
	}

	/** The sampling rate chosen on Options is stored as "samplingFreq" and shown again later. */
	@Test
	public void samplingRateIsStored() {
		SensorDataMain main = settings();
		// A sensor is ticked so leaving passes the sensor check.
		click(main, R.id.cbAccelOptions);
		tab(main, 1);
		Spinner spinner = main.findViewById(R.id.spinnerSampling);
		assertEquals(2, spinner.getSelectedItemPosition());
		spinner.setSelection(3);
		Phone.idle();
		back(main);
		// The spinner's position is stored, not a rate; position 2 is the default.
		assertEquals(3, MainTest.prefs("OptionsPref").getInt("samplingFreq", -1));

		SensorDataMain later = MainTest.launch();
		MainTest.drawer(later, R.id.nav_settings);
		assertEquals(3, ((Spinner) later.findViewById(R.id.spinnerSampling)).getSelectedItemPosition());
	}

	/** A run time that is empty or over 86400 s keeps the user on Options with an error; 86400 is stored. */
	@Test
	public void runTimeIsChecked() {
		SensorDataMain main = settings();
		click(main, R.id.cbAccelOptions);
		tab(main, 1);
		EditText runTime = main.findViewById(R.id.textRunTime);
		// The run-time field stays disabled until its box is ticked, and ticking it leaves
		// continuous recording off.
		assertFalse(runTime.isEnabled());
		click(main, R.id.checkboxRuntime);
		assertTrue(runTime.isEnabled());
		assertFalse(((CheckBox) main.findViewById(R.id.checkboxContinuous)).isChecked());
		tab(main, 0);
		// Leaving from the Sensors tab with an empty run time switches to Options and marks the
		// field.
		back(main);
		assertEquals(1, tabs(main).getSelectedTabPosition());
		assertEquals("Enter number of seconds to record.", runTime.getError().toString());
		runTime.setText("86401");
		// Each rejected value keeps Settings shown with its own error.
		back(main);
		assertEquals("Please enter less than 86400 seconds or the length of one day.", runTime.getError().toString());
		assertTrue(MainTest.shown(main) instanceof settingsFragment);
		runTime.setText("0");
		back(main);
		assertEquals("Please enter value greater than 0.", runTime.getError().toString());

		// 86400 itself passes, so the upper bound is inclusive; it is stored as a string.
		runTime.setText("86400");
		back(main);
		assertNull(runTime.getError());
		assertTrue(MainTest.shown(main) instanceof recordFragment);
		SharedPreferences options = MainTest.prefs("OptionsPref");
		assertEquals("86400", options.getString("runTime", ""));
		assertTrue(options.getBoolean("runtimeRecord", false));
		assertFalse(options.getBoolean("continuousRecord", true));
	}

	/** Portrait and landscape exclude each other and set the screen's orientation, also at the next launch. */
	@Test
	public void orientationChoice() {
		SensorDataMain main = settings();
		click(main, R.id.cbAccelOptions);
		tab(main, 1);
		CheckBox portrait = main.findViewById(R.id.checkboxPortrait);
		CheckBox landscape = main.findViewById(R.id.checkboxLandscape);
		assertTrue(portrait.isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		// Each box unticks the other, and the requested orientation changes at once, before
		// leaving.
		click(main, R.id.checkboxLandscape);
		assertFalse(portrait.isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		click(main, R.id.checkboxLandscape);
		assertTrue(portrait.isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		click(main, R.id.checkboxPortrait);
		assertTrue(landscape.isChecked());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());

		back(main);
		// The choice is stored on leaving and applied by the next launch.
		assertTrue(MainTest.prefs("OptionsPref").getBoolean("landscape", false));
		assertFalse(MainTest.prefs("OptionsPref").getBoolean("portrait", true));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, MainTest.launch().getRequestedOrientation());
	}
}
