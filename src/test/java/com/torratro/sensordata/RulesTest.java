package com.torratro.sensordata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torratro.R;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import documentsstub.FolderDocumentsProvider;

/** The rules the Analyze jobs rest on: filter design and zero-phase filtering, the PSD, the resampling spline, the trial readers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final double FS = 100;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File folder;
	private Uri tree;

	@Before
	public void setUp() throws IOException {
		Phone.setUp();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		folder = tmp.newFolder("Sensor Data");
		tree = FolderDocumentsProvider.install(folder);
	}

	private static double magnitude(double[] c, double w) {
		double re = 0, im = 0;
		for (int k = 0; k < c.length; k++) {
			re += c[k] * Math.cos(w * k);
			im -= c[k] * Math.sin(w * k);
		}
		return Math.hypot(re, im);
	}

	private static double gain(Butterworth filter, double hz) {
		double w = 2 * Math.PI * hz / FS;
		return magnitude(filter.getB(), w) / magnitude(filter.getA(), w);
	}

	/** A two-digit field (mask length 0) keeps the digits typed or pasted into it. */
	@Test
	public void twoDigitMaskKeepsTwoDigits() {
		EditText field = new EditText(Phone.context());
		new EditTextInputMask(field, 0, false);
		field.setText("7");
		assertEquals("07", field.getText().toString());
		field.setText("42");
		assertEquals("42", field.getText().toString());
	}

	/** Low- and high-pass designs of odd and even order: unity in the pass band, -3 dB at the cutoff, the stop band attenuated. */
	@Test
	public void butterworthLowAndHighPass() {
		for (int order = 3; order <= 4; order++) {
			Butterworth low = new Butterworth(order, FS, 10, true);
			assertEquals(1, gain(low, 0), 1e-6);
			assertEquals(Math.sqrt(0.5), gain(low, 10), 1e-3);
			assertTrue(gain(low, 35) < 0.01);
			Butterworth high = new Butterworth(order, FS, 10, false);
			assertEquals(0, gain(high, 0), 1e-6);
			assertEquals(1, gain(high, 50), 1e-6);
			assertEquals(Math.sqrt(0.5), gain(high, 10), 1e-3);
			assertTrue(gain(high, 2) < 0.01);
		}
	}

	/** Band-pass passes the band and stops both far ends; band-stop does the opposite; both are -3 dB at the edges. */
	@Test
	public void butterworthBandPassAndStop() {
		Butterworth pass = new Butterworth(2, FS, 10, 20, true);
		Butterworth stop = new Butterworth(2, FS, 10, 20, false);
		double passPeak = 0, stopDip = 1;
		for (double hz = 10; hz <= 20; hz += 0.05) {
			passPeak = Math.max(passPeak, gain(pass, hz));
			stopDip = Math.min(stopDip, gain(stop, hz));
		}
		assertEquals(1, passPeak, 1e-3);
		assertEquals(0, stopDip, 1e-2);
		for (double edge : new double[] {10, 20}) {
			assertEquals(Math.sqrt(0.5), gain(pass, edge), 1e-3);
			assertEquals(Math.sqrt(0.5), gain(stop, edge), 1e-3);
		}
		for (double end : new double[] {0, 50}) {
			assertEquals(0, gain(pass, end), 1e-6);
			assertEquals(1, gain(stop, end), 1e-6);
		}
	}

	/** filtfilt keeps the signal's length, its level from the first sample on and its phase; input no longer than the padding gives null. */
	@Test
	public void filtfiltKeepsLengthLevelAndPhase() {
		Butterworth low = new Butterworth(4, FS, 10, true);
		ArrayList<Float> level = new FilterData(Collections.nCopies(50, 5f)).filtfilt(low.getB(), low.getA(), true);
		assertEquals(50, level.size());
		for (float v : level) assertEquals(5f, v, 1e-4f);
		List<Float> wave = new ArrayList<>();
		for (int i = 0; i < 300; i++) wave.add((float) Math.sin(2 * Math.PI * 2 * i / FS));
		ArrayList<Float> smooth = new FilterData(wave).filtfilt(low.getB(), low.getA(), true);
		assertEquals(300, smooth.size());
		for (int i = 0; i < 300; i++) assertEquals(wave.get(i), smooth.get(i), 0.01f);
		assertNull(new FilterData(Collections.nCopies(12, 1f)).filtfilt(low.getB(), low.getA(), true));
	}

	/** Opens the values in Analyze as a one-series trial and returns the PSD row the PSD button adds. */
	private static ILineDataSet psd(double[] values, float fs) {
		ArrayList<Entry> x = new ArrayList<>();
		for (int i = 0; i < values.length; i++) x.add(new Entry(i / fs, (float) values[i], i));
		DataHolder.getInstance().setChartObject(new ChartObject("S1_Light_t1.txt", x, 0));
		analyzeData analyze = Robolectric.buildActivity(analyzeData.class).setup().get();
		analyze.findViewById(R.id.button_psd).performClick();
		AnalyzeTest.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.psd_ok).performClick();
		AnalyzeTest.settle();
		RecyclerView rows = analyze.findViewById(R.id.analyzeView);
		LineChart chart = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.analyze_recycler_chart);
		return chart.getData().getDataSetByIndex(0);
	}

	/** The PSD keeps the signal's mean power (Parseval) for even and odd lengths: DC and Nyquist once, the odd length's last bin twice. */
	@Test
	public void psdKeepsSignalPower() {
		for (int n : new int[] {100, 101}) {
			double[] values = new double[n];
			double power = 0;
			for (int i = 0; i < n; i++) {
				values[i] = 0.5 + Math.cos(2 * Math.PI * (n / 2) * i / n) + 0.8 * Math.sin(2 * Math.PI * 7 * i / n);
				power += values[i] * values[i] / n;
			}
			ILineDataSet psd = psd(values, 50);
			assertEquals(n / 2 + 1, psd.getEntryCount());
			double step = psd.getEntryForIndex(1).getX() - psd.getEntryForIndex(0).getX();
			double sum = 0;
			for (int k = 0; k < psd.getEntryCount(); k++) sum += psd.getEntryForIndex(k).getY() * step;
			assertEquals("n = " + n, power, sum, power * 1e-3);
		}
	}

	/** The resampling spline passes through its knots, holds the ends outside them, and stays monotone without overshoot on a steep-then-flat rise. */
	@Test
	public void splineIsExactAndMonotone() {
		List<Float> xs = Arrays.asList(0f, 1f, 2f, 3f);
		List<Float> ys = Arrays.asList(0f, 10f, 11f, 11f);
		Spline spline = Spline.createMonotoneCubicSpline(xs, ys);
		for (int i = 0; i < xs.size(); i++) assertEquals(ys.get(i), spline.interpolate(xs.get(i)), 0f);
		assertEquals(0f, spline.interpolate(-1f), 0f);
		assertEquals(11f, spline.interpolate(4f), 0f);
		float previous = 0f;
		for (float x = 0f; x <= 3f; x += 0.01f) {
			float y = spline.interpolate(x);
			assertTrue("at " + x + ": " + y, y >= previous - 1e-5f && y <= 11f + 1e-4f);
			previous = y;
		}
		assertNull(Spline.createMonotoneCubicSpline(Arrays.asList(0f), Arrays.asList(1f)));
		assertNull(Spline.createMonotoneCubicSpline(xs, Arrays.asList(0f, 1f)));
	}

	private void write(String name, String... lines) throws IOException {
		Files.write(new File(folder, name).toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/** Reads the file as the phone's Analyze list does, through LoadDataAsyncTask. */
	private ChartObject load(String... lines) throws IOException {
		write("trial.txt", lines);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new LoadDataAsyncTask(activity).execute(DocumentFile.fromTreeUri(activity, tree).findFile("trial.txt"));
		AnalyzeTest.settle();
		return DataHolder.getInstance().getChartObject();
	}

	private static void assertTimes(List<Entry> entries, float... times) {
		assertEquals(times.length, entries.size());
		for (int i = 0; i < times.length; i++) assertEquals(times[i], entries.get(i).getX(), 1e-5f);
	}

	/** The phone's reader: header up to the "Time" line, the trial name, epoch ms to s, repeated or late stamps pushed on, columns pick the kind. */
	@Test
	public void phoneReaderRules() throws IOException {
		ChartObject xyz = load("Trial:\tS1/S1_Accelerometer_t1.txt", "Sensor Information", "Name:\tAOSP Accelerometer", "",
				"Unix Time (ms since Jan 1, 1970)\tX\tY\tZ", "1700000000000\t1.0\t2.0\t3.0",
				"1700000000500\t4.0\t5.0\t6.0", "1700000000500\t7.0\t8.0\t9.0", "1700000000400\t1.5\t2.5\t3.5");
		assertEquals("S1_Accelerometer_t1.txt", xyz.getFilename());
		assertEquals(4, xyz.getSize());
		assertTimes(xyz.getX(), 0f, 0.5f, 0.501f, 0.502f);
		assertEquals(7f, xyz.getX().get(2).getY(), 0f);
		assertEquals(8f, xyz.getY().get(2).getY(), 0f);
		assertEquals(3.5f, xyz.getZ().get(3).getY(), 0f);

		ChartObject light = load("Time (s)\tX", "", "10\t1.5", "12.5\t2.5", "", "");
		assertEquals(2, light.getSize());
		assertTimes(light.getX(), 0f, 2.5f);

		ChartObject uncal = load("Unix Time (ms since Jan 1, 1970)\tX\tY\tZ\te1\te2\te3",
				"1000\t1\t2\t3\t4\t5\t6", "1020\t1\t2\t3\t4\t5\t7");
		assertEquals(7, uncal.getSize());
		assertTimes(uncal.getE3(), 0f, 0.02f);
		assertEquals(7f, uncal.getE3().get(1).getY(), 0f);
	}

	/** The tablet panel's reader: stamps not in epoch ms are offsets in their own unit, blank rows are skipped, repeats pushed on; no samples or a bad cell shows nothing. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void panelReaderRules() throws IOException {
		write("S1_Light_t1.txt", "Trial:\tS1_Light_t1.txt", "Time (s)\tX", "", "10\t1.5", "", "10\t2.5", "12.5\t3.5");
		write("S2_Light_t1.txt", "Trial:\tS2_Light_t1.txt", "Time (s)\tX");
		write("S3_Light_t1.txt", "Time (s)\tX", "10\t1.5", "11\tn/a");
		AnalyzeTest.chooseFolder(tree);
		SensorDataMain main = AnalyzeTest.analyzeScreen();
		RecyclerView files = main.findViewById(R.id.recycler_view);
		for (String name : new String[] {"S2_Light_t1.txt", "S3_Light_t1.txt", "S1_Light_t1.txt"}) {
			AnalyzeTest.row(files, name).performClick();
			AnalyzeTest.settle();
		}
		assertEquals("Error loading file.", ShadowToast.getTextOfLatestToast());
		assertEquals("Record Time: 2.5 sec\nNumber of Samples: 3\nSampling Frequency: 0.8 Hz",
				((TextView) main.findViewById(R.id.tvFileinfo)).getText().toString());
		ILineDataSet x = ((LineChart) main.findViewById(R.id.load_linechart)).getData().getDataSetByIndex(0);
		assertEquals(3, x.getEntryCount());
		assertEquals(0.001f, x.getEntryForIndex(1).getX(), 1e-6f);
		assertEquals(2.5f, x.getEntryForIndex(2).getX(), 1e-6f);
		assertEquals(3.5f, x.getEntryForIndex(2).getY(), 0f);
	}
}
