/*
 * Drives SensorDataMain through Robolectric as a user would and checks the resulting screen,
 * title, started intent, dialog or preference. The static helpers here are shared with
 * DeviceStatsTest and RecordTest: launch builds and settles the activity, drawer and menu pick
 * items, and shown finds the visible content fragment. State passes between the app and the tests
 * through the SharedPreferences files "OptionsPref", "apprater" and "SavePrefs", which tests seed
 * before launching and read afterwards. Started activities are only taken from the shadow's queue
 * and inspected, except where a test builds the help or purchase activity itself from the captured
 * intent.
 */
package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.torratro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: start, drawer, toolbar menus, Back, the rating prompt and the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to backdate the rating
	 * prompt's first-launch time.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Before
	public void setUp() {
		Phone.setUp();
	}

	static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE; tests seed and read the same named files the app uses.
		return Phone.context().getSharedPreferences(name, 0);
	}

	/** Launches SensorDataMain as the user does and lets it settle. */
	static SensorDataMain launch() {
		// setup runs create, start, post-create, resume and makes the window visible, so the
		// returned activity is fully on screen.
		SensorDataMain main = Robolectric.buildActivity(SensorDataMain.class).setup().get();
		// Idling 500 ms on the paused main looper runs delayed posts such as fragment transactions
		// before the caller looks at views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return main;
	}

	/** A launch after the first one. */
	static SensorDataMain launchLater() {
		// FirstLaunch false skips the first-launch path to Settings and help, so the activity
		// opens on Record.
		prefs("OptionsPref").edit().putBoolean("FirstLaunch", false).commit();
		return launch();
	}

	/** The one drawer screen that is showing. */
	static Fragment shown(SensorDataMain main) {
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Only fragments placed in content_frame count as screens; others held by the fragment
			// manager are ignored.
			if (f.getId() == R.id.content_frame && f.isVisible()) {
				// Fails the test if two screens are visible at once; returns null if none is.
				assertNull("two screens showing", visible);
				visible = f;
			}
		}
		return visible;
	}

	/** Picks a drawer item as the user does. */
	static void drawer(SensorDataMain main, int item) {
		NavigationView nav = main.findViewById(R.id.nav_view);
		// performIdentifierAction returns true only when an item with that id was handled, so a
		// wrong id fails here instead of silently doing nothing.
		assertTrue(nav.getMenu().performIdentifierAction(item, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Picks a toolbar menu item as the user does. */
	static void menu(SensorDataMain main, int item) {
		Toolbar toolbar = main.findViewById(R.id.my_toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
		Phone.idle();
	}

	private static void home(SensorDataMain main) {
		Toolbar toolbar = main.findViewById(R.id.my_toolbar);
		// The navigation button is found by type, so every ImageButton child of the toolbar is
		// clicked, not just the first.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		Phone.idle();
	}

	/** Whether the drawer is open once a frame has been drawn (the drawer slides in while drawing). */
	private static boolean drawerOpen(SensorDataMain main) {
		// Idles a full second first so any earlier open or close animation has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = main.getWindow().getDecorView();
		// Drawing the decor into a bitmap of its own size forces the layout and draw pass in which
		// the drawer slides; without it isDrawerOpen would not change.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		Phone.idle();
		return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
	}

	private static String title(SensorDataMain main) {
		return main.getSupportActionBar().getTitle().toString();
	}

	private static String started(SensorDataMain main) {
		// getNextStartedActivity removes the intent from the queue, so each call sees the next
		// started activity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Returns null if nothing started, the class name for an explicit intent, otherwise the
		// action and data joined by a space, for example the VIEW action followed by the URI.
		return intent == null ? null : intent.getComponent() != null
				? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
	}

	/** First launch opens Settings and the help screens; a later launch opens Record. */
	@Test
	public void startOpensSettingsFirstThenRecord() {
		SensorDataMain first = launch();
		assertTrue(shown(first) instanceof settingsFragment);
		assertEquals("Settings", title(first));
		assertEquals(onBoardingActivity.class.getName(), started(first));
		// The default true means a key left unset would fail this check, so the first launch must
		// have written false.
		assertFalse(prefs("OptionsPref").getBoolean("FirstLaunch", true));

		// The same preferences now hold FirstLaunch false, so a plain launch opens Record and
		// starts nothing.
		SensorDataMain later = launch();
		assertTrue(shown(later) instanceof recordFragment);
		assertEquals("Record", title(later));
		assertNull(started(later));
	}

	/** Each drawer item shows its screen under its title. */
	@Test
	public void drawerOpensEachScreen() {
		SensorDataMain main = launchLater();
		int[] items = {R.id.nav_analyze, R.id.nav_settings, R.id.nav_my_device, R.id.nav_about, R.id.nav_statistics,
				R.id.nav_record};
		Class<?>[] screens = {loadFragment.class, settingsFragment.class, myDeviceFragment.class, aboutFragment.class,
				statsFragment.class, recordFragment.class};
		String[] titles = {"Analyze", "Settings", "My Device", "About", "Statistics", "Record"};
		// Items are picked one after another from whatever screen the previous one left, ending
		// back on Record.
		for (int i = 0; i < items.length; i++) {
			drawer(main, items[i]);
			assertEquals(screens[i], shown(main).getClass());
			assertEquals(titles[i], title(main));
		}
	}

	/** About shows the app's name and version; its home button opens the drawer. */
	@Test
	public void aboutShowsNameAndVersion() {
		SensorDataMain main = launchLater();
		drawer(main, R.id.nav_about);
		assertEquals("Sensor Data", ((TextView) main.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.about_version)).getText().toString());
		// drawerOpen draws a frame before asking, so the drawer is checked after its slide.
		assertFalse(drawerOpen(main));
		home(main);
		assertTrue(drawerOpen(main));
	}

	/** Help starts the help screens, which step through their pages and finish. */
	@Test
	public void helpStepsThroughPages() {
		SensorDataMain main = launchLater();
		menu(main, R.id.menu_help);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(onBoardingActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the start, so the help activity is built here from the captured
		// intent.
		onBoardingActivity help = Robolectric.buildActivity(onBoardingActivity.class, intent).setup().get();
		TextView page = help.findViewById(R.id.onboarding_page);
		Button next = help.findViewById(R.id.onboarding_next);
		assertEquals("1 / 4", page.getText().toString());
		// Four pages: the first shows "1 / 4", three Next clicks reach "4 / 4", and none of them
		// finishes.
		for (int i = 2; i <= 4; i++) {
			next.performClick();
			assertEquals(i + " / 4", page.getText().toString());
			assertFalse(help.isFinishing());
		}
		assertEquals("Done", next.getText().toString());
		// The fourth click, on Done, is the one that finishes.
		next.performClick();
		assertTrue(help.isFinishing());

		// A fresh instance checks that Skip finishes from page one.
		onBoardingActivity skipped = Robolectric.buildActivity(onBoardingActivity.class, intent).setup().get();
		skipped.findViewById(R.id.onboarding_skip).performClick();
		assertTrue(skipped.isFinishing());
	}

	/** Overflow items: rate, user guide, gait analyzer and share start the right intents. */
	@Test
	public void overflowItemsStartTheirIntents() {
		SensorDataMain main = launchLater();
		menu(main, R.id.menu_user_guide);
		assertEquals("android.intent.action.VIEW https://www.gaitanalyzer.com/wp-content/uploads/2020/05/"
				+ "Sensor-Data-User-Guide.pdf", started(main));
		menu(main, R.id.menu_gait_analyzer);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.torratro.gaitanalysis",
				store.getDataString());
		// The intent is bound to the store app's package, so it is not offered to other apps.
		assertEquals("com.android.vending", store.getPackage());
		menu(main, R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser under EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.torratro.gaitanalyzer"));
		menu(main, R.id.menu_rate);
		assertEquals("android.intent.action.VIEW market://details?id=com.torratro.gaitanalyzer", started(main));
		// Rating from the menu also turns the prompt off for later launches.
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
	}

	/** Without a store or browser the items say so; gait analyzer falls back to the help screens. */
	@Test
	public void overflowItemsWithoutStore() {
		SensorDataMain main = launchLater();
		// checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
		// nothing resolves, so the app's fallback paths run.
		shadowOf(main.getApplication()).checkActivities(true);
		menu(main, R.id.menu_rate);
		assertEquals("Sorry, unable to open Google Play Store.", ShadowToast.getTextOfLatestToast());
		// When the store can't open, dontshowagain stays false so the prompt can still come.
		assertFalse(prefs("apprater").getBoolean("dontshowagain", false));
		menu(main, R.id.menu_user_guide);
		assertEquals("Sorry, unable to open an appropriate web browser.", ShadowToast.getTextOfLatestToast());
		menu(main, R.id.menu_gait_analyzer);
		// Without a store the gait analyzer item starts the help screens instead.
		assertEquals(onBoardingActivity.class.getName(), started(main));
	}

	/** Back on Record asks before closing: NO stays, YES finishes. */
	@Test
	public void backOnRecordAsksBeforeClosing() {
		SensorDataMain main = launchLater();
		// The launch opens Record, where Back asks before closing.
		main.onBackPressed();
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// NO dismisses the dialog and leaves the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(main.isFinishing());
	}

	/** Back on Settings with valid settings saves them and returns to Record; on another screen it goes to Record. */
	@Test
	public void backOnSettingsSavesAndReturnsToRecord() {
		// A plain first launch opens Settings, so this Back is pressed on Settings.
		SensorDataMain main = launch();
		((CheckBox) main.findViewById(R.id.cbGyroOptions)).performClick();
		main.onBackPressed();
		Phone.idle();
		assertTrue(shown(main) instanceof recordFragment);
		assertEquals("Record", title(main));
		// The default false means only a saved value makes this true.
		assertTrue(prefs("OptionsPref").getBoolean("Gyroscope", false));
		drawer(main, R.id.nav_statistics);
		// From Statistics, Back goes to Record instead of asking to close.
		main.onBackPressed();
		Phone.idle();
		assertTrue(shown(main) instanceof recordFragment);
	}

	/** The rating prompt comes after 3 launches and 3 days, and never once turned off. */
	@Test
	public void ratingPromptRules() {
		long now = System.currentTimeMillis();
		SharedPreferences rater = prefs("apprater");
		// Ten days have passed but launch_count starts at 0; each launch adds one, so one launch
		// is not enough.
		rater.edit().putLong("launch_count", 0).putLong("date_firstlaunch", now - 10 * DAY).commit();
		launchLater();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, rater.getLong("launch_count", 0));

		// The count becomes 3 at this launch, but only two days have passed, so still no prompt.
		rater.edit().putLong("launch_count", 2).putLong("date_firstlaunch", now - 2 * DAY).commit();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Now four days have passed and the count reaches 4, so the prompt shows; showing it
		// resets date_firstlaunch to 0.
		rater.edit().putLong("date_firstlaunch", now - 4 * DAY).commit();
		SensorDataMain main = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.b1Rate));
		assertEquals(0, rater.getLong("date_firstlaunch", -1));
		assertEquals(4, rater.getLong("launch_count", 0));

		// With dontshowagain set, app_launched counts nothing and shows nothing: launch_count
		// stays 4 and the latest dialog is still the earlier one.
		rater.edit().putBoolean("dontshowagain", true).putLong("date_firstlaunch", now - 4 * DAY).commit();
		AppRater.app_launched(main);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, rater.getLong("launch_count", 0));
	}

	/** The prompt's buttons: rate opens the store and stops prompts, not now stops them only when ticked. */
	@Test
	public void ratingPromptButtons() {
		SharedPreferences rater = prefs("apprater");
		long due = System.currentTimeMillis() - 4 * DAY;
		// Count 5 plus this launch makes 6, and four days have passed, so the prompt shows.
		rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", due).commit();
		launchLater();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Not Now with the box unticked closes the prompt without turning it off.
		dialog.findViewById(R.id.b2NotNow).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(rater.getBoolean("dontshowagain", false));

		// The date is restored because showing the prompt set it to 0.
		rater.edit().putLong("date_firstlaunch", due).commit();
		launch();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.cbNotShow)).performClick();
		dialog.findViewById(R.id.b2NotNow).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(rater.getBoolean("dontshowagain", false));

		// clear also removes dontshowagain, so the prompt can show again.
		rater.edit().clear().putLong("launch_count", 5).putLong("date_firstlaunch", due).commit();
		SensorDataMain main = launch();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.b1Rate).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(rater.getBoolean("dontshowagain", false));
		assertEquals("android.intent.action.VIEW market://details?id=com.torratro.gaitanalyzer", started(main));
		// After rating, a later launch hides the toolbar's rate item.
		Toolbar toolbar = launchLater().findViewById(R.id.my_toolbar);
		assertFalse(toolbar.getMenu().findItem(R.id.menu_rate).isVisible());

		rater.edit().clear().putLong("launch_count", 5).putLong("date_firstlaunch", due).commit();
		launch();
		shadowOf(main.getApplication()).checkActivities(true); // no app opens the store link
		// Unlike the menu's rate item, rating from the prompt sets dontshowagain even when the
		// store can't open.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b1Rate).performClick();
		assertTrue(rater.getBoolean("dontshowagain", false));
	}

	/** Saving unpaid opens the purchase screen; billing unavailable leaves every offer open; close finishes. */
	@Test
	public void purchaseScreenUnpaid() {
		SensorDataMain main = launchLater();
		// Saving without any purchase opens the purchase screen.
		menu(main, R.id.action_save);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
		PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		// Idling lets the purchase screen's posted work run before its rows are checked.
		Phone.idle();
		for (int row : new int[] {R.id.save_local_button, R.id.save_drive_button, R.id.save_all_button}) {
			assertEquals(View.VISIBLE, purchase.findViewById(row).getVisibility());
		}
		Button price = purchase.findViewById(R.id.price_save_all);
		// The price stays "-" here; clicking it starts nothing and records no purchase.
		assertEquals("-", price.getText().toString());
		price.performClick();
		assertNull(shadowOf(purchase).getNextStartedActivity());
		assertFalse(prefs("SavePrefs").getBoolean("save_all", false));
		purchase.findViewById(R.id.close_button).performClick();
		assertTrue(purchase.isFinishing());

		// An owned save_local hides its row while the other offers stay.
		prefs("SavePrefs").edit().putBoolean("save_local", true).commit();
		purchase = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		assertEquals(View.GONE, purchase.findViewById(R.id.save_local_button).getVisibility());
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.save_drive_button).getVisibility());
	}
}
