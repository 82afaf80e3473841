/*
 * Decides at each app start whether to show a rate-this-app prompt, keeping a launch counter, a
 * first-launch timestamp and an opt-out flag in the private "apprater" preferences. app_launched
 * does the counting and, once both thresholds are met, passes its open editor to showRateDialog,
 * whose buttons write the opt-out flag through that same editor.
 */
package com.torratro.sensordata;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.torratro.R;

class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
	private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches
	private static final String APP_PNAME = "com.torratro.gaitanalyzer";
	private final static String LAUNCH_COUNT = "launch_count";
	private final static String DATE_FIRST_LAUNCH = "date_firstlaunch";
	private final static String DONT_SHOW_AGAIN = "dontshowagain";
	
	static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the opt-out flag is set, nothing is counted or stored again.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		//Increment launch counter
		long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launch_count);
		
		//Get date of first launch
		long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
		// Zero means no first launch has been recorded, so the current time is stored once and
		// kept on later calls.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(DATE_FIRST_LAUNCH, date_firstLaunch);
		}
		
		//Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The day count is computed in int, where 3*24*60*60*1000 = 259,200,000 ms still fits,
			// and is then widened when added to the long timestamp.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				// The second put wins, so the stored first-launch date becomes 0 and the next call
				// starts a new three-day wait from that launch; the launch count is not reset.
				editor.putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis());//reset values
				editor.putLong(DATE_FIRST_LAUNCH, 0);
			}
		}
		// apply saves the counter and date in the background without blocking the caller.
		editor.apply();
	}
	
	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		
		final View view = View.inflate(mContext, R.layout.app_rater_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
								   .setView(view)
								   .setCancelable(false)
								   .create();
		Button b1Rate = view.findViewById(R.id.b1Rate);
		Button b2NotNow = view.findViewById(R.id.b2NotNow);
		final CheckBox cbNotShow = view.findViewById(R.id.cbNotShow);
		b1Rate.setOnClickListener(v -> {
			try {
				// The market: scheme asks the store app to open the listing for the fixed package
				// name APP_PNAME.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
			} catch (ActivityNotFoundException e) {
				// No app opens the store link on this device; the prompt is still turned off below.
			}
			editor.putBoolean(DONT_SHOW_AGAIN, true);
			// commit writes synchronously, so the opt-out flag is stored before the dialog closes.
			editor.commit();
			dialog.dismiss();
		});
		b2NotNow.setOnClickListener(v -> {
			// "Not now" records the opt-out only when the checkbox is ticked; otherwise the prompt
			// can return after another wait.
			if (cbNotShow.isChecked()) {
				editor.putBoolean(DONT_SHOW_AGAIN, true);
				editor.commit();
			}
			dialog.dismiss();
		});
		dialog.show();
	}
}
