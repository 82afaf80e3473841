/*
 * Robolectric tests that drive the Analyze flow through the real UI. A trial file is written into
 * a temporary folder exposed as a document tree, and the folder is stored as the save folder. The
 * drawer then opens Analyze, a row click starts analyzeData, and its buttons' dialogs are filled
 * in and confirmed. Helpers share the folder and tree set up in setUp, and settle is called after
 * each click so posted work and dialogs finish before the asserts. Expected numbers follow from
 * the generated signals; for example, 101 rows at 50 Hz span 2.0 s.
 */
package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.navigation.NavigationView;
import com.torratro.R;
import com.torratro.sensordata.saving.saveToLocal;
import com.torratro.sensordata.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.DoubleUnaryOperator;

import documentsstub.FolderDocumentsProvider;

/** Analyze: the chosen folder's trials listed, one opened in analyzeData, and its trim, PSD, resample, filter and delete. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {
	/**
	 * Base Unix time in ms, to which each row's offset is added, so every run writes the same
	 * timestamps.
	 */
	private static final long START = 1700000000000L;
	/**
	 * Follows the S1_<sensor>_t1.txt pattern. The saved name S1_Accelerometer_interpolated_t1.txt
	 * checked later is derived from it.
	 */
	private static final String ACCEL = "S1_Accelerometer_t1.txt";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private Uri tree;

	@Before
	public void setUp() throws IOException {
		Phone.setUp();
		// Runs AsyncTasks inline on the calling thread, so loading work finishes within the test's
		// own flow and settle only has to drain the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		folder = tmp.newFolder("Sensor Data");
		// The returned tree Uri is what the app reads the folder through; tests hand it to
		// chooseFolder.
		tree = FolderDocumentsProvider.install(folder);
	}

	static void settle() {
		// Advances the paused main looper by 500 ms, running posted and delayed callbacks. Without
		// this, dialogs, list layouts and started activities would not be up to date when
		// asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static SharedPreferences prefs(String name) {
		return Phone.context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A recorded 3-axis trial as saveToLocal writes it: x = signal(t), y = -x, z = 9.81, n rows at fs Hz. */
	private void trial(String name, int n, double fs, DoubleUnaryOperator signal) throws IOException {
		Context c = Phone.context();
		// Header written in the same order as a saved trial: name, device model, sensor info, the
		// citations with version "1.0", then the tab-separated column header.
		StringBuilder s = new StringBuilder("Trial:\t" + name + "\nPhone/Tablet Model:\t" + helperMethods.getDeviceName()
				+ "\n\nSensor Information\nName:\tAOSP Accelerometer\nMaximum Range:\t19.6m/s\u00B2\nResolution:\t0.01m/s\u00B2\n\n"
				+ c.getString(R.string.product_citation) + "1.0\n" + c.getString(R.string.creator_citation)
				+ "\n\nUnix Time (ms since Jan 1, 1970)\tX\tY\tZ\n");
		for (int i = 0; i < n; i++) {
			// Row i is sampled at t = i/fs seconds. At 50 Hz, row 10 is at 0.2 s.
			double x = signal.applyAsDouble(i / fs);
			// Timestamp offset is i*1000/fs ms rounded; at 50 Hz, row 10 gets START + 200. Y is
			// the negated X, and Z is the constant 9.81.
			s.append(START + Math.round(i * 1000 / fs)).append('\t').append(x).append('\t').append(-x).append("\t9.81\n");
		}
		Files.write(new File(folder, name).toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The folder picked as the save folder, as saveToLocal stores it. */
	static void chooseFolder(Uri tree) {
		// Grants the persistable read/write permission as a folder picker would, then stores the
		// tree under the key the app reads the save folder from.
		Phone.context().getContentResolver().takePersistableUriPermission(tree,
				Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		prefs(Constants.PREFS_NAME).edit().putString(Constants.SAVE_FOLDER_URI_KEY, tree.toString()).commit();
	}

	static SensorDataMain analyzeScreen() {
		// FirstLaunch is stored as false before the activity is built, so it starts as on a later
		// launch.
		prefs(Constants.PREFS_NAME).edit().putBoolean("FirstLaunch", false).commit();
		SensorDataMain main = Robolectric.buildActivity(SensorDataMain.class).setup().get();
		settle();
		NavigationView nav = main.findViewById(R.id.nav_view);
		// performIdentifierAction returns true only when the item's action ran, so this fails
		// early if Analyze could not be selected.
		assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_analyze, 0));
		settle();
		return main;
	}

	static View row(RecyclerView list, String title) {
		// Only rows that are laid out as children are searched, so the wanted row must be on
		// screen; otherwise the AssertionError names the missing title.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (title.equals(text(row, R.id.recycler_textview_title))) return row;
		}
		throw new AssertionError("no row " + title);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static analyzeData analyze(SensorDataMain main) {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// read once.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(analyzeData.class.getName(), intent.getComponent().getClassName());
		// analyzeData is built from the very intent the screen started, so it sees the same extras
		// as it would on a device.
		analyzeData analyze = Robolectric.buildActivity(analyzeData.class, intent).setup().get();
		settle();
		return analyze;
	}

	/** Picks the trial on the phone's Analyze screen and opens what it starts. */
	private analyzeData open(String name) {
		chooseFolder(tree);
		SensorDataMain main = analyzeScreen();
		row(main.findViewById(R.id.recycler_view), name).performClick();
		settle();
		return analyze(main);
	}

	private static RecyclerView rows(analyzeData analyze) {
		return analyze.findViewById(R.id.analyzeView);
	}

	private static View row(analyzeData analyze, int position) {
		// findViewHolderForAdapterPosition gives null for a position that is not laid out, so
		// callers scroll to a row first, as the resample test does for position 1.
		return rows(analyze).findViewHolderForAdapterPosition(position).itemView;
	}

	private static LineData chart(View row) {
		return ((LineChart) row.findViewById(R.id.analyze_recycler_chart)).getData();
	}

	private static Dialog dialog(analyzeData analyze, int button) {
		analyze.findViewById(button).performClick();
		settle();
		// Takes the most recently shown dialog, which is the one opened by the button just
		// clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		settle();
	}

	/**
	 * Opens the resample dialog, types the new rate in Hz and presses OK, which adds a resampled
	 * row.
	 */
	private static void resample(analyzeData analyze, String hz) {
		Dialog dialog = dialog(analyze, R.id.button_resample);
		type(dialog, R.id.resample_ET, hz);
		click(dialog, R.id.resample_ok);
	}

	/** Analyze lists the chosen folder's .txt trials with their tiles; with no folder chosen it says so. */
	@Test
	public void analyzeListsFolderTrials() throws IOException {
		trial(ACCEL, 11, 50, t -> t);
		trial("S1_Gyroscope_t1.txt", 11, 50, t -> t);
		// The .csv file must not be listed, which is why only the two .txt trials are counted.
		Files.write(new File(folder, "notes.csv").toPath(), "x".getBytes(StandardCharsets.UTF_8));
		// No folder has been stored yet, so the screen shows its error text and an empty list.
		SensorDataMain none = analyzeScreen();
		TextView error = none.findViewById(R.id.load_fragment_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(none.getString(R.string.load_fragment_error), error.getText().toString());
		assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

		chooseFolder(tree);
		SensorDataMain main = analyzeScreen();
		assertEquals(View.GONE, main.findViewById(R.id.load_fragment_error).getVisibility());
		RecyclerView list = main.findViewById(R.id.recycler_view);
		assertEquals(2, list.getAdapter().getItemCount());
		for (String name : new String[] {ACCEL, "S1_Gyroscope_t1.txt"}) {
			View row = row(list, name);
			assertTrue(((ImageView) row.findViewById(R.id.image_view)).getDrawable() instanceof TextDrawable);
			// Each row's info line holds " at ", and each row gets a TextDrawable tile as its
			// image.
			assertTrue(text(row, R.id.recycler_textview_info).contains(" at "));
		}
	}

	/** Picking a trial on a phone loads it with a wait dialog and opens Analyze with its name, points and info. */
	@Test
	public void pickingTrialOpensAnalyze() throws IOException {
		// 101 samples at 50 Hz span 0 to 2 s; entry 10 lies at 0.2 s, where x = sin(0.4π) and y =
		// -sin(0.4π).
		trial(ACCEL, 101, 50, t -> Math.sin(2 * Math.PI * t));
		chooseFolder(tree);
		SensorDataMain main = analyzeScreen();
		row(main.findViewById(R.id.recycler_view), ACCEL).performClick();
		// The wait dialog is read before settle, while loading is still pending; after settle it
		// must be gone.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.please_wait_loading), text(wait.getWindow().getDecorView(), R.id.dialog_textview));
		settle();
		assertFalse(wait.isShowing());
		analyzeData analyze = analyze(main);

		TextView filename = analyze.findViewById(R.id.filename);
		assertEquals(ACCEL, filename.getText().toString());
		assertNotNull(filename.getCompoundDrawables()[0]);
		assertEquals(1, rows(analyze).getAdapter().getItemCount());
		View raw = row(analyze, 0);
		assertEquals("Raw Data: ", text(raw, R.id.analyze_filename));
		// Record time is 100 intervals / 50 Hz = 2.0 sec.
		assertEquals("Record Time: 2.0 sec\nNumber of Samples: 101\nSampling Frequency: 50.0 Hz",
				text(raw, R.id.analyze_fileInfo));
		assertTrue(((ImageView) raw.findViewById(R.id.analyze_image_view)).getDrawable() instanceof TextDrawable);
		// The raw row has no delete button shown.
		assertEquals(View.INVISIBLE, raw.findViewById(R.id.analyze_deleteButton).getVisibility());
		LineData data = chart(raw);
		assertEquals(3, data.getDataSetCount());
		ILineDataSet x = data.getDataSetByIndex(0);
		assertEquals(101, x.getEntryCount());
		assertEquals(0.2f, x.getEntryForIndex(10).getX(), 1e-4f);
		assertEquals(Math.sin(0.4 * Math.PI), x.getEntryForIndex(10).getY(), 1e-5);
		assertEquals(-Math.sin(0.4 * Math.PI), data.getDataSetByIndex(1).getEntryForIndex(10).getY(), 1e-5);
	}

	/** On a large landscape screen the first trial shows in the side panel with its time in s and rate in Hz. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletPanelShowsRecordTimeAndRate() throws IOException {
		// The xlarge-land qualifier selects the layout with a side panel, which shows the first
		// trial without a row click. The last of its 101 entries is at x = 2.0 s.
		trial(ACCEL, 101, 50, t -> t);
		chooseFolder(tree);
		SensorDataMain main = analyzeScreen();
		assertEquals(ACCEL, ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Record Time: 2.0 sec\nNumber of Samples: 101\nSampling Frequency: 50.0 Hz",
				((TextView) main.findViewById(R.id.tvFileinfo)).getText().toString());
		LineData data = ((LineChart) main.findViewById(R.id.load_linechart)).getData();
		assertEquals(3, data.getDataSetCount());
		assertEquals(2.0f, data.getDataSetByIndex(0).getEntryForIndex(100).getX(), 1e-4f);
		main.findViewById(R.id.analyzeFAB).performClick();
		analyzeData analyze = analyze(main);
		assertEquals(ACCEL, ((TextView) analyze.findViewById(R.id.filename)).getText().toString());
	}

	/** Trim offers every untrimmed row, checks min/max against the chosen row's size and adds the shorter row. */
	@Test
	public void trimAddsShorterRow() throws IOException {
		trial(ACCEL, 101, 50, t -> t);
		analyzeData analyze = open(ACCEL);
		// Resampling 2 s of data at 10 Hz gives 2 × 10 + 1 = 21 samples.
		resample(analyze, "10");
		Dialog trim = dialog(analyze, R.id.button_trim);
		Spinner choice = trim.findViewById(R.id.trim_spinnerChoice);
		assertEquals(2, choice.getCount());
		// Of the two offered rows, index 1 is the 21-sample resampled row, as the data size text
		// confirms.
		choice.setSelection(1);
		settle();
		assertEquals("Data size: 21 samples", text(trim.getWindow().getDecorView(), R.id.tv_data_size));
		type(trim, R.id.trim_minValue, "0");
		// 22 is more than the 21 samples, so OK sets an error on the max field.
		type(trim, R.id.trim_maxValue, "22");
		click(trim, R.id.trim_ok);
		assertEquals("Please enter value smaller than data size.",
				((EditText) trim.findViewById(R.id.trim_maxValue)).getError().toString());
		// With min equal to max, OK leaves the dialog open and adds no row, so the count stays at
		// 2.
		type(trim, R.id.trim_minValue, "15");
		type(trim, R.id.trim_maxValue, "15");
		click(trim, R.id.trim_ok);
		assertTrue(trim.isShowing());
		assertEquals(2, rows(analyze).getAdapter().getItemCount());

		// Trimming 5 to 15 keeps 10 samples. The resampled x = t gives 0.5 at sample 5 and 1.4 at
		// sample 14, while the trimmed time axis restarts at 0.
		type(trim, R.id.trim_minValue, "5");
		click(trim, R.id.trim_ok);
		assertFalse(trim.isShowing());
		View trimmed = row(analyze, 0);
		assertEquals("Trimmed Data", text(trimmed, R.id.analyze_filename));
		assertEquals("Applied to: Resampled at 10.0 Hz\nTrimmed from: 5 - 15", text(trimmed, R.id.analyze_fileInfo));
		ILineDataSet x = chart(trimmed).getDataSetByIndex(0);
		assertEquals(10, x.getEntryCount());
		assertEquals(0f, x.getEntryForIndex(0).getX(), 1e-4f);
		assertEquals(0.5f, x.getEntryForIndex(0).getY(), 1e-4f);
		assertEquals(1.4f, x.getEntryForIndex(9).getY(), 1e-4f);
		// The new trimmed row is not offered for trimming, so the choice count stays at 2.
		assertEquals(2, ((Spinner) dialog(analyze, R.id.button_trim).findViewById(R.id.trim_spinnerChoice)).getCount());
	}

	/** PSD adds a power row whose peak sits at the sine's frequency with its power; a range keeps only its bins; other rows keep a time axis. */
	@Test
	public void psdPeaksAtSineFrequency() throws IOException {
		// 100 samples at 50 Hz give 51 bins, 0.5 Hz apart, so the 5 Hz sine lands on bin 10. Its
		// peak power is expected to be 1.0.
		trial(ACCEL, 100, 50, t -> Math.sin(2 * Math.PI * 5 * t));
		analyzeData analyze = open(ACCEL);
		click(dialog(analyze, R.id.button_psd), R.id.psd_ok);
		View power = row(analyze, 0);
		assertEquals("Power Spectral Density: ", text(power, R.id.analyze_filename));
		assertEquals("Applied to: Raw Data at 50.0Hz\nRange: 0 - Nyquist Freq / 2 Hz", text(power, R.id.analyze_fileInfo));
		assertEquals("Frequency (Hz)", text(power, R.id.analyze_xlabel));
		ILineDataSet x = chart(power).getDataSetByIndex(0);
		assertEquals(51, x.getEntryCount());
		int peak = 0;
		for (int i = 1; i < x.getEntryCount(); i++) {
			if (x.getEntryForIndex(i).getY() > x.getEntryForIndex(peak).getY()) peak = i;
		}
		assertEquals(5.0f, x.getEntryForIndex(peak).getX(), 0.01f);
		assertEquals(1.0f, x.getEntryForIndex(peak).getY(), 0.01f);

		Dialog ranged = dialog(analyze, R.id.button_psd);
		// Only one row is offered for the second PSD, so the PSD row just added is not a choice.
		assertEquals(1, ((Spinner) ranged.findViewById(R.id.psd_spinnerChoice)).getCount());
		type(ranged, R.id.psd_minHz, "2");
		type(ranged, R.id.psd_maxHz, "10");
		click(ranged, R.id.psd_ok);
		ILineDataSet band = chart(row(analyze, 0)).getDataSetByIndex(0);
		// With 2 to 10 Hz, the first kept bin lies just above 2 Hz and the last lies within 0.6 Hz
		// below 10 Hz.
		assertTrue(band.getEntryForIndex(0).getX() > 2f && band.getEntryForIndex(0).getX() < 2.6f);
		assertTrue(band.getEntryForIndex(band.getEntryCount() - 1).getX() <= 10f);
		assertTrue(band.getEntryForIndex(band.getEntryCount() - 1).getX() > 9.4f);
		for (String hz : new String[] {"10", "20", "25", "5"}) resample(analyze, hz); // rows reuse the PSD rows' views
		// After the four resamples, row 0 is bound from a reused view that last showed a PSD row,
		// so this checks that the x label is reset to time.
		assertEquals("Time (s)", text(row(analyze, 0), R.id.analyze_xlabel));
	}

	/** Resample adds an interpolated row at the new rate, counts it in the usage stats, and rows get dividers but the last. */
	@Test
	public void resampleAddsInterpolatedRow() throws IOException {
		// x = t² resampled to 10 Hz: entry 7 is at 0.7 s with 0.49, and entry 20 is at 2 s with 4.
		trial(ACCEL, 101, 50, t -> t * t);
		analyzeData analyze = open(ACCEL);
		Dialog empty = dialog(analyze, R.id.button_resample);
		// OK with an empty rate sets an error on the field instead of adding a row.
		click(empty, R.id.resample_ok);
		assertEquals("Please enter a new sampling frequency",
				((EditText) empty.findViewById(R.id.resample_ET)).getError().toString());
		click(empty, R.id.resample_cancel);

		resample(analyze, "10");
		assertEquals(2, rows(analyze).getAdapter().getItemCount());
		View interpolated = row(analyze, 0);
		assertEquals("Interpolated Data: ", text(interpolated, R.id.analyze_filename));
		assertEquals("Applied to: Raw Data at 50.0Hz\nNumber of Samples: 21\nSampling Frequency: 10.0 Hz",
				text(interpolated, R.id.analyze_fileInfo));
		ILineDataSet x = chart(interpolated).getDataSetByIndex(0);
		assertEquals(21, x.getEntryCount());
		assertEquals(0.7f, x.getEntryForIndex(7).getX(), 1e-4f);
		assertEquals(0.49f, x.getEntryForIndex(7).getY(), 1e-3f);
		assertEquals(4f, x.getEntryForIndex(20).getY(), 1e-4f);
		// One resample raises the stored interpolation count to 1.
		assertEquals(1, prefs(Constants.PREFS_NAME).getInt(analyzeData.DATAINTERPOLATED_KEY, 0));
		RecyclerView.LayoutManager layout = rows(analyze).getLayoutManager();
		// Every row but the last gets the one-pixel bottom offset from HideLastDecorator.
		assertEquals(1, layout.getBottomDecorationHeight(interpolated));
		rows(analyze).scrollToPosition(1);
		settle();
		// The last row, position 1, must be scrolled into view before it can be read, and it has
		// no offset.
		assertEquals(0, layout.getBottomDecorationHeight(row(analyze, 1)));
	}

	/** A low-pass filter adds a filtered row without the high-frequency part and counts it in the usage stats. */
	@Test
	public void lowPassFilterRemovesHighFrequency() throws IOException {
		// 201 samples at 50 Hz cover 4 s of a 1 Hz sine plus a 20 Hz sine of half its amplitude. A
		// 5 Hz low-pass should leave only the 1 Hz part.
		trial(ACCEL, 201, 50, t -> Math.sin(2 * Math.PI * t) + 0.5 * Math.sin(2 * Math.PI * 20 * t));
		analyzeData analyze = open(ACCEL);
		Dialog filter = dialog(analyze, R.id.button_filter);
		type(filter, R.id.freqCo_1_ET, "5");
		click(filter, R.id.filter_ok);
		// A cutoff without an order is refused with an error on the order field.
		assertEquals("A filter order value is required.",
				((EditText) filter.findViewById(R.id.order_ET)).getError().toString());
		type(filter, R.id.order_ET, "4");
		click(filter, R.id.filter_ok);
		assertFalse(filter.isShowing());

		View filtered = row(analyze, 0);
		assertEquals("Filtered Data: ", text(filtered, R.id.analyze_filename));
		assertEquals("Applied to: Raw Data at 50.0Hz\nFilter Type: low pass\nFilter Order: 4\nCutoff Frequency: 5.0",
				text(filtered, R.id.analyze_fileInfo));
		ILineDataSet x = chart(filtered).getDataSetByIndex(0);
		assertEquals(201, x.getEntryCount());
		// Only samples 25 to 174 are compared, which leaves out the filter's start and end where
		// it differs more.
		for (int i = 25; i < 175; i++) {
			assertEquals(Math.sin(2 * Math.PI * i / 50.0), x.getEntryForIndex(i).getY(), 0.03);
		}
		assertEquals(1, prefs(Constants.PREFS_NAME).getInt(analyzeData.DATAFILTERED_KEY, 0));

		Dialog trim = dialog(analyze, R.id.button_trim);
		type(trim, R.id.trim_minValue, "0");
		// Trimming 0 to 200 of the 201 samples gives a 200-sample row.
		type(trim, R.id.trim_maxValue, "200");
		click(trim, R.id.trim_ok);
		filter = dialog(analyze, R.id.button_filter);
		((Spinner) filter.findViewById(R.id.spinnerDataChoice)).setSelection(2);
		settle();
		type(filter, R.id.order_ET, "4");
		type(filter, R.id.freqCo_1_ET, "5");
		click(filter, R.id.filter_ok);
		x = chart(row(analyze, 0)).getDataSetByIndex(0);
		assertEquals(200, x.getEntryCount());
		for (int i = 25; i < 175; i++) {
			assertEquals(Math.sin(2 * Math.PI * i / 50.0), x.getEntryForIndex(i).getY(), 0.03);
		}
	}

	/** Deleting a row removes it, and trim then checks sizes against the rows that remain. */
	@Test
	public void deleteRowThenTrimChecksRemainingRow() throws IOException {
		trial(ACCEL, 101, 50, t -> t);
		analyzeData analyze = open(ACCEL);
		resample(analyze, "10");
		// Row 0 is the newest, the resampled row, and its delete button removes it.
		row(analyze, 0).findViewById(R.id.analyze_deleteButton).performClick();
		settle();
		assertEquals(1, rows(analyze).getAdapter().getItemCount());
		assertEquals("Raw Data: ", text(row(analyze, 0), R.id.analyze_filename));

		Dialog trim = dialog(analyze, R.id.button_trim);
		// With only the raw row left, trim reports its 101 samples.
		assertEquals("Data size: 101 samples", text(trim.getWindow().getDecorView(), R.id.tv_data_size));
		type(trim, R.id.trim_minValue, "0");
		type(trim, R.id.trim_maxValue, "80");
		click(trim, R.id.trim_ok);
		assertFalse(trim.isShowing());
		// Trimming 0 to 80 of the raw data leaves 80 entries.
		assertEquals(80, chart(row(analyze, 0)).getDataSetByIndex(0).getEntryCount());
	}

	/** An analysed row's save and Drive buttons open the purchase screen unpaid; paid, save hands the row to saveToLocal. */
	@Test
	public void saveRowUnpaidOpensPurchase() throws IOException {
		trial(ACCEL, 101, 50, t -> t);
		analyzeData analyze = open(ACCEL);
		resample(analyze, "10");
		// While save_local is not set, both the save and Drive buttons start PurchaseActivity.
		for (int button : new int[] {R.id.analyze_saveButton, R.id.analyze_driveButton}) {
			row(analyze, 0).findViewById(button).performClick();
			Intent intent = shadowOf(analyze).getNextStartedActivity();
			assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
		}
		// Setting save_local to true makes the save button start saveToLocal instead.
		prefs("SavePrefs").edit().putBoolean("save_local", true).commit();
		row(analyze, 0).findViewById(R.id.analyze_saveButton).performClick();
		Intent save = shadowOf(analyze).getNextStartedActivity();
		assertEquals(saveToLocal.class.getName(), save.getComponent().getClassName());
		// The saved name puts "interpolated" before the trial suffix, and DataHolder carries the
		// 21-sample data object rather than raw data.
		assertEquals("S1_Accelerometer_interpolated_t1.txt", save.getStringExtra("FileName"));
		assertNull(DataHolder.getInstance().getData());
		assertEquals(21, DataHolder.getInstance().getDataObject().getX().size());
	}

	/** Every sensor's trial name gets that sensor's own icon, uncalibrated, step and rotation-vector kinds included. */
	@Test
	public void sensorNamesGiveTheirOwnIcons() {
		Context context = Phone.context();
		String[] names = context.getResources().getStringArray(R.array.my_sensors);
		SensorName sensorName = new SensorName(names, context);
		// These icons are listed in the same order as the my_sensors names, so index i of one
		// matches index i of the other.
		int[] icons = {R.drawable.accelerometer, R.drawable.thermometer, R.drawable.gyroscope, R.drawable.light,
				R.drawable.magnetometer, R.drawable.pressure, R.drawable.proximity, R.drawable.humidity,
				R.drawable.ic_favorite_border_black_24dp, R.drawable.sixdof, R.drawable.rotvect, R.drawable.game_rotvect,
				R.drawable.geomag_rotvect, R.drawable.gravity, R.drawable.lin_accel, R.drawable.accel_uncal,
				R.drawable.gyroscope_uncal, R.drawable.magnetometer_uncal, R.drawable.step_count, R.drawable.step_detect};
		StringBuilder wrong = new StringBuilder();
		for (int i = 0; i < icons.length; i++) {
			Drawable icon = sensorName.getImgSrc("S1_" + names[i] + "_t1.txt");
			Drawable expected = ResourcesCompat.getDrawable(context.getResources(), icons[i], null);
			// Matching constant states mean both drawables come from the same resource. Mismatches
			// are collected so one failure lists every wrong sensor.
			if (icon == null || icon.getConstantState() != expected.getConstantState()) wrong.append(names[i]).append("; ");
		}
		assertEquals("", wrong.toString());
		// A name that matches no sensor, such as GPS, gives no icon.
		assertNull(sensorName.getImgSrc("S1_GPS_t1.txt"));
	}
}
