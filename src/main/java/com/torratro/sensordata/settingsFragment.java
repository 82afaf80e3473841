/*
 * Hosts the settings screen as two swipeable tabs, sensor choice and recording options, backed by
 * a ViewPager whose child fragments come from the nested adapter. onAttach stores the activity,
 * which onCreateView then uses to read the OptionsPref preference file and to launch the
 * on-boarding activity the first time. When the action bar home button is pressed, the recording
 * tab is validated before the sensor tab, and the first one that fails is brought to the front.
 * Only when both pass are both tabs' settings written and the activity's drawer opened. Validation
 * and saving go through static methods of the two tab classes, not through fragment instances.
 */
package com.torratro.sensordata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torratro.R;

public class settingsFragment extends Fragment  {
    /**
     * Preference key whose absence means the on-boarding tutorial has not been shown yet.
     */
    private static final String FIRST_LAUNCH_KEY = "FirstLaunch";
    /**
     * Same preference file name the recording tab reads and writes, so the first-launch flag is
     * stored beside the recording settings.
     */
    private static final String PREFS_NAME = "OptionsPref";
    private static final String TAG = "settingsFragment";
    protected Activity mActivity; // update with onAttach() and onDetach()
    private TabLayout tabLayout;
    /**
     * Kept as a field so onDestroy can unregister the same listener instance that was added.
     */
    private TabLayout.OnTabSelectedListener listener;

    // On attach lifecycle hook to obtain current activity
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    // On detach lifecycle hook to clear current activity
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.settings_menu, container, false);
        // Without this call the fragment would not get onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Layout for sensors and options
        tabLayout = view.findViewById(R.id.settings_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Sensors"));
        tabLayout.addTab(tabLayout.newTab().setText("Options"));

        // references pager and tab indicator
        final ViewPager viewPager = view.findViewById(R.id.settings_viewpager);
        // The tab count is read after the two addTab calls, so the adapter reports 2 pages; the
        // child fragment manager ties the tab fragments to this fragment's lifecycle.
        final PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which are the same
        // "Sensors" and "Options" labels.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // OnTabSelectedListener
        listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener((listener));

        // Shared Preferences used for an on-boarding tutorial
        SharedPreferences appDataPref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean firstStart = appDataPref.getBoolean(FIRST_LAUNCH_KEY, true); //will return true if first launch key does not exist
        // A missing key yields true, so the tutorial starts the first time this view is created,
        // and the false stored below stops it afterwards.
        if (firstStart) {
            Intent intent = new Intent(mActivity, onBoardingActivity.class);
            startActivity(intent);
            SharedPreferences.Editor editor = appDataPref.edit();
            // apply writes to disk asynchronously, but the in-memory value changes at once, so a
            // quick re-creation already reads false.
            editor.putBoolean(FIRST_LAUNCH_KEY, false).apply();
        }

        return view;
    }

    // Create the page adapter for the sensor and options settings
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count passed in by the host; positions 0 and 1 are the only ones with titles.
         */
        int mNumOfTabs;
        private final String[] tabTitles = new String[]{"Sensors", "Options"};

        PagerAdapter(FragmentManager fm, int NumOfTabs) {
            // With this behaviour only the visible page's fragment is moved to the resumed state.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the sensor tab and 1 the recording tab; any other position also
            // falls back to a recording tab.
            switch (position) {
                case 0:
                    return new settingsSensorTab();
                case 1:
                    return new settingsRecordingTab();
                default:
                    return new settingsRecordingTab();
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    // updates tab layout
    void selectTab(int index) {
        // getTabAt returns null for an index outside the tab list, and in that case nothing is
        // selected.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    // returns whether recording settings are selected properly
    boolean checkRecordingSettings() {
        return settingsRecordingTab.checkSettings();
    }

    // returns whether sensor settings are selected properly
    boolean checkSensorSettings() {
        return settingsSensorTab.checkSettings(getActivity());
    }

    // saves the recording settings
    private boolean saveRecordingSettings() {
        return settingsRecordingTab.saveSettings(mActivity);
    }

    // saves the sensor settings
    private boolean saveSensorSettings() {
        return settingsSensorTab.saveSettings(mActivity);
    }

    // used for saving settings in shared preferences
    boolean saveSettings() {
        // The non-short-circuit & runs both saves even when the sensor save returns false; the
        // result is true only if both return true.
        return saveSensorSettings() & saveRecordingSettings();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.options_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // checks if setting are selected properly and saves them to shared prefs on "hamburger" click
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Log.i(TAG, "Hamburger icon pressed");
                // Recording settings are checked first, so if both tabs are invalid the Options
                // tab (index 1) is shown; sensor problems select tab 0 only once the run-time
                // entry is valid.
                if (!checkRecordingSettings()) {
                    this.selectTab(1);
                } else if (!checkSensorSettings()) {
                    this.selectTab(0);
                } else {
                    Log.i(TAG, "Saving settings");
                    // Called directly instead of through saveSettings, so their return values are
                    // ignored here.
                    saveRecordingSettings();
                    saveSensorSettings();
                    // The host activity must be a SensorDataMain, or this cast throws
                    // ClassCastException.
                    SensorDataMain dataMain = (SensorDataMain) mActivity;
                    dataMain.openDrawer();
                }
                return true;
            }
            case R.id.action_about: {
                SensorDataMain dataMain = (SensorDataMain) mActivity;
                String gestureTitle = "Your Settings";
                // Shows a fixed title, text and settings icon through the host activity's dialog
                // method.
                String gestureText = "Here you can modify your application wide settings.\n\nPlease be sure to select at least one sensor for recording purposes.";                    dataMain.showVariableDialog(gestureTitle, gestureText, R.drawable.ic_baseline_settings_white_24);
                return true;
            }
            default:
                // Other menu items go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "in onDestroy");
        // Detaches the listener that onCreateView added to this tab layout.
        tabLayout.removeOnTabSelectedListener(listener);
    }

}
