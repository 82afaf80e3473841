/*
 * Each test gets a trial onto disk or Drive by driving the app's screens under Robolectric, then
 * reads back what was written. Recording runs through RecordTest, the save screens (saveToLocal,
 * saveToDrive) are built by hand from the intent the caller started, and their result is passed
 * back through answer() so the caller can update its rows and menu. A test prepares its shared
 * state before the save starts: the served "Sensor Data" folder, the paid flags in SavePrefs, and
 * for Drive a local DriveServer whose root URL goes into OptionsPref. Files are checked through
 * lines() and table(), and Drive uploads through the server's stored files.
 */
package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torratro.R;
import com.torratro.sensordata.saving.saveToDrive;
import com.torratro.sensordata.saving.saveToLocal;
import com.torratro.sensordata.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import documentsstub.FolderDocumentsProvider;
import drivestub.DriveServer;

/** Saving a recorded trial to the chosen folder and to Drive, and saving analysed series locally. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/**
	 * The name both save screens give the recorded accelerometer trial; lines() and the Drive
	 * lookups find the file by it.
	 */
	private static final String FILE = "test_Accelerometer_t1.txt";
	/**
	 * Header of the recorded table; table() returns the rows below it. Analysed series saved
	 * locally use "Time\tX\tY\tZ" instead, but their Drive copy keeps this header.
	 */
	private static final String TABLE = "Unix Time (ms since Jan 1, 1970)\tX\tY\tZ";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	/**
	 * Stays null unless a test starts a Drive server, so tearDown only stops one that exists.
	 */
	private DriveServer drive;

	@Before
	public void setUp() {
		Phone.setUp();
		// Only the path is set here; each test gets a fresh one, and it is served only once a test
		// installs it.
		folder = new File(tmp.getRoot(), "Sensor Data");
	}

	@After
	public void tearDown() {
		if (drive != null) drive.stop();
	}

	/** Serves the folder and stores it as the one the user picked before. */
	private void folderChosen() {
		Uri tree = FolderDocumentsProvider.install(folder);
		// Storing the tree under SAVE_FOLDER_URI_KEY and taking its permission lets the tests that
		// call this go from the save screen straight to the file, with no folder picker as in
		// savesTrialToChosenFolder.
		MainTest.prefs("OptionsPref").edit().putString(Constants.SAVE_FOLDER_URI_KEY, tree.toString()).commit();
		Phone.context().getContentResolver().takePersistableUriPermission(tree,
				Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	private static void paid(String sku) {
		// The sku is "save_local" or "save_drive"; each test marks it bought before its save is
		// started.
		MainTest.prefs("SavePrefs").edit().putBoolean(sku, true).commit();
	}

	/** Runs the save screen started with this intent until it finishes. */
	private static <T extends Activity> T run(Class<T> type, Intent intent) {
		return finish(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** Signs in on a Drive save screen, then waits until the save screen finishes. */
	private static <T extends Activity> T finish(T activity) {
		// saveToDrive first starts a sign-in screen for a result; answering RESULT_OK with the
		// same intent as data lets it go on to upload. Local saves have no such step.
		if (activity instanceof saveToDrive) {
			Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
		}
		// The file or upload is checked only after this, so the save's work must be done by the
		// time the screen finishes.
		RecordTest.waitFor(activity::isFinishing);
		return activity;
	}

	/** Hands a finished save screen's result back to the screen that started it. */
	private static void answer(Activity caller, ShadowActivity.IntentForResult started, Activity done) {
		assertEquals("Saved", shadowOf(done).getResultIntent().getStringExtra("saveResult"));
		// Passing the started intent keeps the request code the caller expects; the short wait
		// lets it hide the row's buttons and the save item before the test checks them.
		shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		RecordTest.later(100);
	}

	private List<String> lines(String name) throws IOException {
		return Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8);
	}

	private static List<String> table(List<String> lines, String header) {
		int at = lines.indexOf(header);
		// The header is never the first line, as the "Trial:" line comes before it; on failure the
		// message shows every line read.
		assertTrue(lines.toString(), at > 0);
		return lines.subList(at + 1, lines.size());
	}

	private static boolean shown(SensorDataMain main, int item) {
		// The save item is hidden once the current trial is saved, which savesTrialToChosenFolder
		// checks.
		return ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(item).isVisible();
	}

	/** Save on a recorded trial asks for storage and a folder, then writes the file. */
	@Test
	public void savesTrialToChosenFolder() throws IOException {
		SensorDataMain main = RecordTest.recordTrial(3, "Accelerometer");
		// The folder is served but not stored as chosen, so the save screen must ask for it
		// through the picker.
		Uri tree = FolderDocumentsProvider.install(folder);
		assertTrue(shown(main, R.id.action_save));
		paid("save_local");
		MainTest.menu(main, R.id.action_save);
		ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(ask.requestedPermissions));
		// The permission request shows as a started activity; the null check below proves no save
		// screen was started before the grant.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// Granting through the callback, not the shadow, is what starts the save screen here.
		main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		saveToLocal save = Robolectric.buildActivity(saveToLocal.class, started.intent).setup().get();
		// The save screen shows a dialog before the picker, and it may appear a little later,
		// hence the wait.
		RecordTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
		Intent picker = shadowOf(save).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		// Nothing is written before a folder is picked.
		assertEquals(0, folder.list().length);
		shadowOf(save).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
		RecordTest.waitFor(save::isFinishing);

		List<String> lines = lines(FILE);
		assertEquals("Trial:\t" + FILE, lines.get(0));
		assertTrue(lines.contains("Sensor Information"));
		List<String> rows = table(lines, TABLE);
		assertEquals(3, rows.size());
		// Last of the three rows: a whole-number stamp, then the third sample's X, Y and Z.
		assertTrue(rows.get(2), rows.get(2).matches("\\d+\t3\\.0\t6\\.0\t9\\.0"));
		answer(main, started, save);
		// Once the result reaches the caller, the row's save button and the toolbar item are
		// hidden and the savedLocal count goes up by one.
		assertEquals(View.INVISIBLE, RecordTest.row(main, 0).findViewById(R.id.record_saveButton).getVisibility());
		assertFalse(shown(main, R.id.action_save));
		assertEquals(1, MainTest.prefs("OptionsPref").getInt("savedLocal", 0));
		RecordTest.fab(main);
		// The next trial's number moves on to 2 after trial 1 was saved.
		assertEquals("2", RecordTest.text(main, R.id.enterTrialNum));
	}

	/** A row's save button asks for the storage permission, then saves the row's trial into the chosen folder. */
	@Test
	public void rowSaveAsksForStorageThenSaves() throws IOException {
		folderChosen();
		paid("save_local");
		SensorDataMain main = RecordTest.recordTrial(2, "Accelerometer");
		RecordTest.row(main, 0).findViewById(R.id.record_saveButton).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
		// The first click only asks for the permission; no save screen starts.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Granting on the shadow instead of through the callback starts nothing, so the button
		// must be clicked again.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		RecordTest.row(main, 0).findViewById(R.id.record_saveButton).performClick();
		run(saveToLocal.class, shadowOf(main).getNextStartedActivity());
		assertEquals(2, table(lines(FILE), TABLE).size());
		// Without answer(), the row still hides its button once the save screen has finished and a
		// short wait has passed.
		RecordTest.later(100);
		assertEquals(View.INVISIBLE, RecordTest.row(main, 0).findViewById(R.id.record_saveButton).getVisibility());
	}

	/** A row's Drive button asks for the accounts permission, then uploads into one "SensorData" folder. */
	@Test
	public void savesRowsToDrive() throws IOException {
		drive = new DriveServer();
		drive.start();
		// saveToDrive sends its requests to this local server instead of the real Drive.
		MainTest.prefs("OptionsPref").edit().putString(Constants.DRIVE_ROOT_URL, drive.getRootUrl()).commit();
		paid("save_drive");
		// Two sensors give two rows: row 0 for the accelerometer, row 1 for the gyroscope.
		SensorDataMain main = RecordTest.recordTrial(3, "Accelerometer", "Gyroscope");
		RecordTest.row(main, 0).findViewById(R.id.record_driveButton).performClick();
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		RecordTest.row(main, 0).findViewById(R.id.record_driveButton).performClick();
		// Backing out of the Drive screen returns no intent, and the row stays unsaved.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// With no result intent the row stays unsaved and its button visible.
		assertEquals(View.VISIBLE, RecordTest.row(main, 0).findViewById(R.id.record_driveButton).getVisibility());

		for (int i = 0; i < 2; i++) {
			RecordTest.row(main, i).findViewById(R.id.record_driveButton).performClick();
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			ActivityController<saveToDrive> save = Robolectric.buildActivity(saveToDrive.class, started.intent).setup();
			if (i == 1) save.recreate(); // the phone turns while sign-in is open
			answer(main, started, finish(save.get()));
			assertEquals(View.INVISIBLE, RecordTest.row(main, i).findViewById(R.id.record_driveButton).getVisibility());
		}
		DriveServer.DriveFile dir = drive.findByName("SensorData");
		assertEquals("application/vnd.google-apps.folder", dir.mimeType);
		// Three files, the folder and the two trials, so the second upload reused the "SensorData"
		// folder instead of making another.
		assertEquals(3, drive.getFiles().size());
		DriveServer.DriveFile accel = drive.findByName(FILE);
		assertEquals(Arrays.asList(dir.id), accel.parents);
		assertEquals(Arrays.asList(dir.id), drive.findByName("test_Gyroscope_t1.txt").parents);
		List<String> lines = Arrays.asList(accel.getText().split("\n"));
		assertEquals("Trial:\t" + FILE, lines.get(0));
		assertTrue(lines.contains("Recorded with the Sensor Data app for Android, version 1.0"));
		List<String> rows = table(lines, TABLE);
		assertEquals(3, rows.size());
		// First row: a whole-number stamp and the first sample's 1.0, 2.0, 3.0.
		assertTrue(rows.get(0), rows.get(0).matches("\\d+\t1\\.0\t2\\.0\t3\\.0"));
	}

	/** An analysed series with time and X only is saved under a "Time\tX" header, one X per row. */
	@Test
	public void savesXOnlySeries() throws IOException {
		folderChosen();
		paid("save_local");
		dataObject series = new dataObject(Arrays.asList(0f, 0.5f), Arrays.asList(7f, 8f));
		// Data is cleared so the save writes only the series set next.
		DataHolder.getInstance().setData(null);
		DataHolder.getInstance().setDataObject(series);
		// FileName sets the written file's name; the other extras fill the file's header lines.
		Intent intent = new Intent(Phone.context(), saveToLocal.class)
				.putExtra("PhoneData", helperMethods.getTrialInfo("test_Light_t1.txt"))
				.putExtra("SensorType", "Sensor Information\nRaw Data at 2.0Hz")
				.putExtra("FileName", "test_Light_t1.txt")
				.putExtra("Info", "Record Time: 0.5 sec");
		run(saveToLocal.class, intent);
		// One row per sample, time and X each with one decimal.
		assertEquals(Arrays.asList("0.0\t7.0", "0.5\t8.0"), table(lines("test_Light_t1.txt"), "Time\tX"));
	}

	/** After a recorded trial was saved, saving a trimmed series from Analyze writes that series, locally and to Drive. */
	@Test
	public void analyzeRowSavesItsSeriesAfterARecording() throws IOException {
		folderChosen();
		paid("save_local");
		// With the permission already granted, the save item starts the save screen at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SensorDataMain main = RecordTest.recordTrial(4, "Accelerometer");
		MainTest.menu(main, R.id.action_save);
		// Backing out of the save screen leaves the trial unsaved, so save starts it again.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		MainTest.menu(main, R.id.action_save);
		// This first save takes the name FILE.
		run(saveToLocal.class, shadowOf(main).getNextStartedActivityForResult().intent);

		MainTest.drawer(main, R.id.nav_analyze);
		RecyclerView files = main.findViewById(R.id.recycler_view);
		files.findViewHolderForAdapterPosition(0).itemView.performClick();
		// Opening the file in Analyze runs its loading first, so the test waits until analyzeData
		// is the next activity started.
		RecordTest.waitFor(() -> analyzeData.class.getName().equals(
				shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
		analyzeData analyze = Robolectric.buildActivity(analyzeData.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		analyze.findViewById(R.id.button_trim).performClick();
		Phone.idle();
		AlertDialog trim = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) trim.findViewById(R.id.trim_minValue)).setText("1");
		((EditText) trim.findViewById(R.id.trim_maxValue)).setText("3");
		// Trimming between 1 and 3 leaves the two-row series checked below.
		trim.findViewById(R.id.trim_ok).performClick();
		Phone.idle();
		RecyclerView rows = analyze.findViewById(R.id.analyzeView);
		// The trim adds a second row; row 0 holds the trimmed series, as its two saved rows show.
		assertEquals(2, rows.getAdapter().getItemCount());
		rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.analyze_saveButton).performClick();
		run(saveToLocal.class, shadowOf(analyze).getNextStartedActivity());

		// FILE is already taken by the first save, so the analysed series lands under " (1)".
		List<String> lines = lines("test_Accelerometer_t1 (1).txt");
		assertEquals("Trial Information:", lines.get(1));
		List<String> table = table(lines, "Time\tX\tY\tZ");
		assertEquals(2, table.size());
		assertTrue(table.get(0), table.get(0).endsWith("\t2.0\t4.0\t6.0"));
		// The analysed file carries its own header, not the recorded table's.
		assertFalse(lines.contains(TABLE));

		drive = new DriveServer();
		drive.start();
		MainTest.prefs("OptionsPref").edit().putString(Constants.DRIVE_ROOT_URL, drive.getRootUrl()).commit();
		paid("save_drive");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.analyze_driveButton).performClick();
		run(saveToDrive.class, shadowOf(analyze).getNextStartedActivity());
		// The Drive holds nothing yet, so the upload keeps the name FILE and goes into a
		// "SensorData" folder; its rows match the local copy.
		DriveServer.DriveFile sent = drive.findByName(FILE);
		assertEquals(Arrays.asList(drive.findByName("SensorData").id), sent.parents);
		assertEquals(table, table(Arrays.asList(sent.getText().split("\n")), TABLE));
	}
}
