/*
 * Hosts six screens as fragments in one content frame and switches among them from a navigation
 * drawer by showing one and hiding the others, so each keeps its state. The titles array from
 * resources is both each fragment's tag and its action bar title, so its order must match the
 * RECORDFRAGMENT to STATSFRAGMENT indices and the fragments array. onCreate takes back fragments
 * the manager recreated, creates the rest, and picks the start screen from a first-launch flag,
 * the saved index or the record screen. It also connects to Play Billing and stores completed
 * purchases as true flags in SAVE_PREFS. The options menu opens help, rating, sharing and store
 * links, and back or menu keys route through the current screen index.
 */
package com.torratro.sensordata;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.navigation.NavigationView;
import com.torratro.R;

/**
 * Main activity with a navigation drawer to traverse the app which hosts sub-level fragments.
 * 
 */
public class SensorDataMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	
	private DrawerLayout mDrawerLayout;
	/**
	 * mTitle is the title restored when the drawer closes; mDrawerTitle keeps the activity's own
	 * title and is shown while the drawer is open.
	 */
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] fragmentTitles;
	/**
	 * Extra key for the list position returned by the save screen, read in onActivityResult.
	 */
	private static final String INDEX_KEY = "recycler_index";
	private static final String FIRST_LAUNCH_KEY = "FirstLaunch";
	private static final String CURRENT_FRAG_KEY = "Current_Fragment";
	private static final String APP_PNAME = "com.torratro.gaitanalyzer";
	private static final String TAG = "sensorDataMain";
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Index of the screen now shown; written by selectItemFromDrawer, read by onBackPressed and
	 * saved across recreation.
	 */
	private int currentFrag;
	/**
	 * Each constant is an index into both fragmentTitles and fragments, so the two arrays must
	 * keep the same order.
	 */
	private final static int RECORDFRAGMENT = 0;
	private final static int LOADFRAGMENT = 1;
	private final static int SETTINGSFRAGMENT = 2;
	private final static int MYDEVICEFRAGMENT = 3;
	private final static int ABOUTFRAGMENT = 4;
	private final static int STATSFRAGMENT = 5;
	/**
	 * Holds fragment0 to fragment5 by screen index so selectItemFromDrawer can show or hide them
	 * by position.
	 */
	private Fragment[] fragments;
	/**
	 * When true, the menu key no longer opens or closes the drawer; set by lockDrawer and cleared
	 * by unlockDrawer.
	 */
	private boolean drawerLocked = false;
	private recordFragment fragment0;
	private loadFragment fragment1;
	private settingsFragment fragment2;
	private myDeviceFragment fragment3;
	private aboutFragment fragment4;
	private statsFragment fragment5;
	private NavigationView navigationView;
	/**
	 * Last drawer item checked by a tap, kept so it can be unchecked when another item is picked.
	 */
	private MenuItem mPreviousItem;
	/**
	 * Request code matched in onActivityResult for results from the save screen.
	 */
	private final static int RETURN_SAVE_DRIVE_RECYCLER = 1211;
	private static final String SAVE_RESULT = "saveResult";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	public static final String SAVE_PREFS = "SavePrefs";
	/**
	 * Set true only when onCreate falls back to the record screen by default.
	 */
	boolean firstFrag;
	BillingClient billingClient;
	/**
	 * These product ids are matched against purchase SKUs and also used as the boolean keys
	 * written to SAVE_PREFS.
	 */
	static final String SKU_SAVELOCAL = "save_local";
	static final String SKU_SAVEDRIVE = "save_drive";
	static final String SKU_SAVEALL = "save_all";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppRater.app_launched(this);
		
		setContentView(R.layout.sensor_data_nav); // Set the layout XML file.
		
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		
		// Both titles start as the activity title, so the drawer shows it while open until a
		// screen sets its own title.
		mTitle = mDrawerTitle = getTitle(); // Retrieve the title of the app
											// bar.
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this,
		mDrawerLayout,
	    R.string.drawer_open,
	    R.string.drawer_close) {

	        /** Called when a drawer has settled in a completely closed state. */
	        @Override
	        public void onDrawerClosed(View view) {
	            super.onDrawerClosed(view);
	            setTitle(mTitle);
	        }

	        /** Called when a drawer has settled in a completely open state. */
	        @Override
	        public void onDrawerOpened(View drawerView) {
	            super.onDrawerOpened(drawerView);
	            setTitle(mDrawerTitle);
	        }
	    };
		// Registering the toggle makes the drawer's open and close events reach the title
		// callbacks above.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		
		  if (getSupportActionBar() != null) {
	            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24);
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setHomeButtonEnabled(true);
	        }
		
		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		
		// Load the string array from the XML file.
		fragmentTitles = getResources().getStringArray(R.array.my_titles);
		// Each index is either taken back from the saved bundle or made new; if the titles array
		// has fewer than six entries, the higher fragment fields stay null.
		for(int i=0;i<fragmentTitles.length;i++){
			switch(i){
			case RECORDFRAGMENT:
				// A fragment found by tag was recreated by the manager; getFragment pulls that
				// same instance from the bundle so the field points at the live fragment rather
				// than a second copy.
				if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[RECORDFRAGMENT])!=null){
	    			fragment0 = (recordFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTitles[RECORDFRAGMENT]);
	    		}else{
	    			fragment0 = new recordFragment();
	    		}
				break;
			case LOADFRAGMENT:
				if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[LOADFRAGMENT])!=null){
	    			fragment1 = (loadFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTitles[LOADFRAGMENT]);
	    		}else{
	    			fragment1 = new loadFragment();
	    		}
				break;
			case SETTINGSFRAGMENT:
				if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[SETTINGSFRAGMENT])!=null){
	    			fragment2 = (settingsFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTitles[SETTINGSFRAGMENT]);
	    		}else{
	    			fragment2 = new settingsFragment();
	    		}
				break;
			case MYDEVICEFRAGMENT:
				if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[MYDEVICEFRAGMENT])!=null){
	    			fragment3 = (myDeviceFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTitles[MYDEVICEFRAGMENT]);
	    		}else{
	    			fragment3 = new myDeviceFragment();
	    		}
				break;
			case ABOUTFRAGMENT:
				if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[ABOUTFRAGMENT])!=null){
	    			fragment4 = (aboutFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTitles[ABOUTFRAGMENT]);
	    		}else{
	    			fragment4 = new aboutFragment();
	    		}
				break;
			case STATSFRAGMENT:
				if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[i])!=null){
	    			fragment5 = (statsFragment) getSupportFragmentManager().getFragment(savedInstanceState, fragmentTitles[STATSFRAGMENT]);
	    		}else{
	    			fragment5 = new statsFragment();
	    		}
				break;
			}
		}
		// Array order must follow the index constants, since selectItemFromDrawer pairs
		// fragments[i] with fragmentTitles[i].
		fragments = new Fragment[]{
				fragment0, fragment1, fragment2, fragment3,
				fragment4, fragment5
		};
		
		SharedPreferences optionsPref = getSharedPreferences("OptionsPref",MODE_PRIVATE);
		// A missing key reads as true, so a fresh install opens on settings.
		boolean firstLaunch = optionsPref.getBoolean(FIRST_LAUNCH_KEY, true);
		
		// On first launch open the settings fragment.
		if(firstLaunch){
			// First launch wins over any saved index, so settings is chosen even after recreation
			// while the flag is still true.
			currentFrag = SETTINGSFRAGMENT;
		} else if (savedInstanceState != null) {
			// Get the currently selected fragment so that we don't duplicate fragments after orientation orChanged.
			currentFrag = savedInstanceState.getInt(CURRENT_FRAG_KEY);
			 
		} else {
			currentFrag = RECORDFRAGMENT;
			firstFrag = true;
		}
		// Passing true also checks the matching drawer item, since this selection did not come
		// from a tap.
		selectItemFromDrawer(currentFrag,true);
		
		checkPurchases();
		
	}
	
	// Listener for purchase updates; only logs the result.
	private final PurchasesUpdatedListener purchasesUpdatedListener =
	        (billingResult, purchases) -> {
	    String purchaseBillingResult = String.valueOf(billingResult);
	    String purchaseList = String.valueOf(purchases);
	    
	    Log.e(TAG, "Billing Result: " + purchaseBillingResult);
	    Log.e(TAG, "Purchases: " + purchaseList);
	    
	};
	
	private void checkPurchases(){
		
		// The builder needs pending purchases enabled and a listener before build.
		billingClient = BillingClient.newBuilder(this)
		        .enablePendingPurchases()
		        .setListener(purchasesUpdatedListener)
		        .build();
		
		connectToGooglePlayBilling();
		
	}
	
	
	private void connectToGooglePlayBilling(){
		
		// make connection
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
			    
				// One editor is shared by every purchase in the query result below.
				SharedPreferences purchasePrefs = getSharedPreferences(SAVE_PREFS,0);
			    SharedPreferences.Editor editor = purchasePrefs.edit();
				
				// Check the result code (onBillingSetupFinished)
				int responseCode = billingResult.getResponseCode();
				
				Log.e(TAG, "Response code Result " + responseCode);
			    // On any other response code no purchase is queried and the saved flags stay as
			    // they were.
			    if (responseCode ==  BillingClient.BillingResponseCode.OK) {
			    	
			    	// The query runs asynchronously, so the flags may be written after onCreate
			    	// has returned.
			    	billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult1, list) -> {
						
			    		if (billingResult1.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
							
			    			Log.e(TAG, "List: " + list);
							
			    			// A null or empty list leaves the preferences untouched; flags are
			    			// only ever set true here, never cleared.
			    			if(list != null && list.size() > 0) {
								
			    				for(int i=0;i<list.size();i++){
			    					
			    					// Only completed purchases unlock features
			    					if (list.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			    						continue;
			    					}
			    					
			    					for (String sku : list.get(i).getSkus()) {
			    						Log.e(TAG, "SKU: " + sku);
			    						// For example, one purchase holding save_all sets all
			    						// three keys true, while a purchase of save_drive alone
			    						// sets only that key; unknown SKUs are skipped.
			    						switch (sku) {
			    							case SensorDataMain.SKU_SAVELOCAL:
			    								// update preferences
			    								editor.putBoolean(SensorDataMain.SKU_SAVELOCAL, true);
			    								break;
			    							case SensorDataMain.SKU_SAVEDRIVE:
			    								// update preferences
			    								editor.putBoolean(SensorDataMain.SKU_SAVEDRIVE, true);
			    								break;
			    							case SensorDataMain.SKU_SAVEALL:
			    								// The full purchase unlocks every save option
			    								editor.putBoolean(SensorDataMain.SKU_SAVEALL, true);
			    								editor.putBoolean(SensorDataMain.SKU_SAVEDRIVE, true);
			    								editor.putBoolean(SensorDataMain.SKU_SAVELOCAL, true);
			    								break;
			    						}
			    					}
			    					
			    					// apply writes asynchronously, once per purchased item.
			    					editor.apply();
			    				}
								
			    			}
			    			
			    		}
			    		
			    	});
			    	
			    }else{
			        // can't connect
			    	// show error messages regarding not logged into Google play
			    	Log.e(TAG, "Show error messages regarding not logged into Google play");
			    }
			}
			
			// Reconnects with the same client each time the service drops, by calling the setup
			// method again.
			@Override
			public void onBillingServiceDisconnected() {
			    // call this method again to restart connection
				connectToGooglePlayBilling();
			}
		});
		
	}
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after restore makes the menu icon match whether the drawer was left open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see the new configuration to redraw its icon.
        mDrawerToggle.onConfigurationChanged(newConfig);

        // If the settings fragment has been added, even while hidden, settings is selected again
        // after the change.
        if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[SETTINGSFRAGMENT])!=null){
	    	Log.i(TAG, "Orientation Changed");
	        selectItemFromDrawer(SETTINGSFRAGMENT,true);
        }
    }
    
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //Move to a specific fragment based on which menu item was selected.
        int id = item.getItemId();
        
        Log.i(TAG, "MenuItem: " + item);
        
        // The tapped item is checked and the previous one unchecked, so only one drawer item
        // appears selected.
        item.setCheckable(true);
        item.setChecked(true);
        
        // using this approach we can uncheck all menu items except the one selected
        if(mPreviousItem!=null&&mPreviousItem!=item){
        	mPreviousItem.setChecked(false);
        }
        mPreviousItem = item;
        
        // Each drawer id maps to a screen index; an id with no match closes the drawer without
        // switching.
        if (id == R.id.nav_record) {
        	selectItemFromDrawer(RECORDFRAGMENT,false);
        } else if (id == R.id.nav_analyze) {
            selectItemFromDrawer(LOADFRAGMENT,false);
        } else if (id == R.id.nav_settings) {
        	selectItemFromDrawer(SETTINGSFRAGMENT,false);
        } else if (id == R.id.nav_my_device) {
        	selectItemFromDrawer(MYDEVICEFRAGMENT,false);
        } else if (id == R.id.nav_about) {
        	selectItemFromDrawer(ABOUTFRAGMENT,false);
        } else if (id == R.id.nav_statistics) {
            selectItemFromDrawer(STATSFRAGMENT,false);
        }
        
        
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
        
    }
    
    /* Swaps fragments in the main content view */
    public void selectItemFromDrawer(int position, boolean setTitle) {
        
    	// Shows the screen at position and hides the rest in one transaction, adding the fragment
    	// first if the manager has none under that tag.
    	FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// Adding only when the tag is absent stops repeated selection from stacking copies in the
		// content frame.
		if(fragmentManager.findFragmentByTag(fragmentTitles[position])==null){
			Log.i(TAG, "Adding fragment: " + fragmentTitles[position]);
			Log.i(TAG, "Fragments array: " + fragments.length);
			Log.i(TAG, "Fragment Titles: " + fragmentTitles.length);
			transaction.add(R.id.content_frame, fragments[position], fragmentTitles[position]);
		}else{
			Log.i(TAG, " Fragment exists, not adding: " + fragmentTitles[position]);
		}
		
		// Only fragments already added are hidden; ones never added are skipped because there is
		// nothing to hide.
		for(int i=0;i<fragments.length;i++){
			Log.i(TAG, "Fragment: " + i + "; " + fragmentTitles[i]);
			if(i == position){
				Log.i(TAG, "Showingfragment: " + fragmentTitles[i]);
				transaction.show(fragments[position]);
			}else if(fragmentManager.findFragmentByTag(fragmentTitles[i])!=null){
				Log.i(TAG, "Hiding fragment: " + fragmentTitles[i]);
				transaction.hide(fragments[i]);
			}
		}
		// For the load, device and stats screens, detach then attach rebuilds the fragment's view
		// on each selection; commitNow runs the detach before the second transaction attaches it.
		if(position == STATSFRAGMENT||position == MYDEVICEFRAGMENT||position == LOADFRAGMENT){
			transaction.detach(fragments[position]);
			transaction.commitNowAllowingStateLoss();
			transaction = fragmentManager.beginTransaction();
			transaction.attach(fragments[position]);
			transaction.commitAllowingStateLoss();
		}else{
			transaction.commit();
		}
		// Running pending work here makes the new screen current before the title and checked item
		// change.
		getSupportFragmentManager().executePendingTransactions();
		
		// Callers that are not drawer taps pass true so the drawer's checked item follows the
		// shown screen.
		if(setTitle){
			MenuItem item;
			switch(position){
			case RECORDFRAGMENT:
				item = navigationView.getMenu().findItem(R.id.nav_record);
				break;
			case LOADFRAGMENT:
				item = navigationView.getMenu().findItem(R.id.nav_analyze);
				break;
			case SETTINGSFRAGMENT:
				item = navigationView.getMenu().findItem(R.id.nav_settings);
				break;
			case MYDEVICEFRAGMENT:
				item = navigationView.getMenu().findItem(R.id.nav_my_device);
				break;
			case ABOUTFRAGMENT:
				item = navigationView.getMenu().findItem(R.id.nav_about);
				break;
			case STATSFRAGMENT:
				item = navigationView.getMenu().findItem(R.id.nav_statistics);
				break;
				// An unknown position checks the record item.
				default: item = navigationView.getMenu().findItem(R.id.nav_record);
	        		break;
			}
			
			item.setCheckable(true);
			item.setChecked(true);
		}
		
		// The title comes from the same array as the tag; currentFrag is then kept for back
		// handling and state saving.
		setTitle(fragmentTitles[position]); // Set the title
		currentFrag = position;
		
	}
	
	@Override
    public void setTitle(CharSequence title) {
		Log.i(TAG, "Title: " + title);
        // Every call, including the one in onDrawerOpened, replaces mTitle, so onDrawerClosed
        // restores whatever title was set last.
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }
	
	@Override
    protected void onResume() {
		
		super.onResume();
		
		
		SharedPreferences optionsPref = getSharedPreferences("OptionsPref",MODE_PRIVATE);
		// Landscape takes priority; portrait defaults to true, so with no saved choice the screen
		// is portrait and follows the sensor only when both are false.
		boolean landscape = optionsPref.getBoolean("landscape", false);
		boolean portrait = optionsPref.getBoolean("portrait", true);
		
		if(landscape){
			// Read on every resume, so an orientation chosen in settings applies when the user
			// returns.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(portrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	
		// Runs before each display of the menu, so the rate entry disappears once the flag below
		// is set.
		final SharedPreferences reRatePrefs = getSharedPreferences("apprater",MODE_PRIVATE);
		boolean dontShowAgain = reRatePrefs.getBoolean(DONT_SHOW_AGAIN, false);
	
		if(dontShowAgain){
		            
			MenuItem menuItem = menu.findItem(R.id.menu_rate);
		    menuItem.setVisible(false);
			
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar, menu); //Inflate the menu.
		// Shows dividers between menu groups.
		MenuCompat.setGroupDividerEnabled(menu, true);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
        switch (item.getItemId()) {
	    	
        case R.id.menu_help:
                startActivity(new Intent(this, onBoardingActivity.class));
                return true;
        // The do-not-show flag is saved only if startActivity does not throw; on failure a toast
        // appears and the rate entry stays.
        case R.id.menu_rate:
                
                try {
                	SharedPreferences reRatePrefs = getSharedPreferences("apprater",MODE_PRIVATE);
                	SharedPreferences.Editor editor = reRatePrefs.edit();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                    editor.putBoolean(DONT_SHOW_AGAIN, true);
                    editor.apply();
                } catch (Exception e) {
                	Toast.makeText(this, "Sorry, unable to open Google Play Store.", Toast.LENGTH_LONG).show();
        		}       
                
                
                return true;
        // Opens the user guide PDF in any app that can view the link, with a toast if none can.
        case R.id.menu_user_guide:
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
		    			   Uri.parse("https://www.gaitanalyzer.com/wp-content/uploads/2020/05/Sensor-Data-User-Guide.pdf"));
			    try {
			    	startActivity(browserIntent);
		    	} catch (Exception e) {
		            Toast.makeText(this, "Sorry, unable to open an appropriate web browser.", Toast.LENGTH_LONG).show();
		        }   
		    	return true;
		    // Limiting the intent to the Play Store app makes startActivity throw when that app is
		    // absent; the toast is then followed by the help screens.
		    case R.id.menu_gait_analyzer:
		    	try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.torratro.gaitanalysis"));
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                	Toast.makeText(this, "Sorry, unable to open Google Play Store.", Toast.LENGTH_LONG).show();
        		} 
		    	// If the store can't be opened, show the help screens instead.
		    	startActivity(new Intent(this, onBoardingActivity.class));
		    	return true;
		    // Sends a plain text message with the store link through a chooser.
		    case R.id.menu_share:
                    
                    try {
                    	
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sensor Data");
                        String shareText = "\nLet me recommend you this application\n\n";
                        shareText += "https://play.google.com/store/apps/details?id=" + APP_PNAME + "\n\n";
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                        
                    } catch (Exception e) {
                    	
                    	Toast.makeText(this, "Sorry, unable to open Sharing Application.", Toast.LENGTH_LONG).show();
                    	
            		}       
                    
                    return true;
	    	// Home has no case of its own and falls through to return false.
	    	case android.R.id.home: 
	    		//If home button is touched, return false.
	    		Log.i(TAG, "Home button pressed");
	    	default:
	    		return false;
	    	}
	}
	
	public void openDrawer(){
		// Opens the drawer from the start edge.
		mDrawerLayout.openDrawer(GravityCompat.START);
	}
    
    /**
     * Method to disable touch/swipe on the navigation drawer to open and close it.
     * */
    public void lockDrawer(){
		// Does nothing before the layout is set, so drawerLocked stays false in that case.
		if (mDrawerLayout != null){
    		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    		drawerLocked=true;
		}
    }
    
    /**
     * Method to enable touch/swipe on the navigation drawer to open and close it.
     * */
    public void unlockDrawer(){
		// Looks the layout up again if it is not yet held, so unlocking works even before onCreate
		// has stored it.
		if(mDrawerLayout==null){
			mDrawerLayout = findViewById(R.id.drawer_layout);
		}
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerLocked = false;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A save screen that was cancelled or closed by the system returns no intent.
		if(requestCode == RETURN_SAVE_DRIVE_RECYCLER && data != null){
			
			String result = data.getStringExtra(SAVE_RESULT);
			// -1 marks a missing index and stops the update below.
			int index = data.getIntExtra(INDEX_KEY, -1);
			
			// If successfully saved to drive, mark the item at that index as saved in the record fragment
			if(result!=null && result.equalsIgnoreCase("saved")){
				Fragment recordFragment = getSupportFragmentManager().findFragmentByTag(fragmentTitles[RECORDFRAGMENT]);
				// The record fragment is looked up by tag, so nothing happens if it was never
				// added.
				if (recordFragment!=null&&index!=-1) {
					((recordFragment) recordFragment).setModelSave(index);
				}
			}
			
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
				
		// Each fragment the manager holds is stored under its title, the same key getFragment
		// reads in onCreate; fragments never added are not stored.
		for(int i=0;i<(fragmentTitles.length);i++){
			if(getSupportFragmentManager().findFragmentByTag(fragmentTitles[i])!=null){
				switch(i){
				case RECORDFRAGMENT:
					Log.i(TAG, "Saving RecordFragment");
					getSupportFragmentManager().putFragment(outState,fragmentTitles[RECORDFRAGMENT], fragment0);
					break;
				case LOADFRAGMENT:
					Log.i(TAG, "Saving LoadFragment");
					getSupportFragmentManager().putFragment(outState,fragmentTitles[LOADFRAGMENT], fragment1);
					break;
				case SETTINGSFRAGMENT:
					Log.i(TAG, "Saving SettingsFragment");
					getSupportFragmentManager().putFragment(outState,fragmentTitles[SETTINGSFRAGMENT], fragment2);
					break;
				case MYDEVICEFRAGMENT:
					Log.i(TAG, "Saving MydeviceFragment");
					getSupportFragmentManager().putFragment(outState,fragmentTitles[MYDEVICEFRAGMENT], fragment3);
					break;
				case ABOUTFRAGMENT:
					Log.i(TAG, "Saving aboutFragment");
					getSupportFragmentManager().putFragment(outState,fragmentTitles[ABOUTFRAGMENT], fragment4);
					break;
				case STATSFRAGMENT:
					Log.i(TAG, "Saving statsFragment");
					getSupportFragmentManager().putFragment(outState,fragmentTitles[STATSFRAGMENT], fragment5);
					break;
				}
			}
		}
		
		// Save the currently selected fragment so that we don't duplicate fragments after orientation orChanged.
		outState.putInt(CURRENT_FRAG_KEY, currentFrag);
		
	}
	
	@Override
	public void onBackPressed() {
		//What should happen if the back button is pressed with a given fragment open?
		Log.i(TAG, "Back button pressed");
		// Back never leaves the app directly except through the exit dialog on the record screen;
		// every other screen returns to record.
		switch(currentFrag){
		case RECORDFRAGMENT:
			new AlertDialog.Builder(this)
		    .setTitle("Close SensorData?")
		    .setMessage("Do you really want to exit?")
		    .setPositiveButton("YES", (dialog, which) -> finish())
		    .setNegativeButton("NO", (dialog, which) -> 
		    //If "No" was selected then close dialog and return to fragment
		    dialog.dismiss())
		    .show();
			break;
		// Settings checks the recording tab (1) first, then the sensor tab (0), and stays on the
		// first invalid one; once both pass it saves and goes to record whatever saveSettings
		// returns.
		case SETTINGSFRAGMENT:
			settingsFragment fragment = (settingsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTitles[SETTINGSFRAGMENT]);
			if(fragment!=null){
				if(!fragment.checkRecordingSettings()){
					// Recording settings are invalid, show their tab
					fragment.selectTab(1);
				}else if(!fragment.checkSensorSettings()){
					// Sensor settings are invalid, show their tab
					fragment.selectTab(0);
				}else{
					if (fragment.saveSettings()) {
						selectItemFromDrawer(RECORDFRAGMENT,true);
					}else{
						selectItemFromDrawer(RECORDFRAGMENT,true);
					}
				}
			}else{
				selectItemFromDrawer(RECORDFRAGMENT,true);
			}
			break;
		default:
			selectItemFromDrawer(RECORDFRAGMENT,true);
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 
		// If the menu button was pressed
		if (keyCode == KeyEvent.KEYCODE_MENU) {
	        // The menu key toggles the drawer unless it is locked, and is used up either way so it
	        // never reaches the base class.
	        if (!drawerLocked) {
	            if (!mDrawerLayout.isDrawerOpen(navigationView)) {
	            	mDrawerLayout.openDrawer(navigationView);
	            } else if (mDrawerLayout.isDrawerOpen(navigationView)) {
	            	mDrawerLayout.closeDrawer(navigationView);
	            }
	        }
	 
	        return true;
	    }
	 
	    return super.onKeyDown(keyCode, event);
	 
	}
	
	/**
	 * Shows a custom dialog with the given title, details text and drawable resource icon; links
	 * in the details text can be tapped, and OK dismisses it.
	 */
	public void showVariableDialog(String titleText, String detailsText, int iconId){
		// get the root view of this activity's layout
	    ViewGroup rootView = findViewById(android.R.id.content);

	    // inflate the alert dialog layout
	    LayoutInflater inflater = LayoutInflater.from(this);
	    // make the final parameter false, so the layout isn't attached to the root view
	    View dialoglayout = inflater.inflate(R.layout.sensor_dialog, rootView,false);

	    // iconId must name a drawable resource, since it is loaded through ContextCompat.
	    ImageView imageView = dialoglayout.findViewById(R.id.dialog_imageview);
	    imageView.setImageDrawable(ContextCompat.getDrawable(this,iconId));

	    TextView title = dialoglayout.findViewById(R.id.dialog_title);
	    title.setText(titleText);

	    TextView details = dialoglayout.findViewById(R.id.dialog_details);
	    details.setText(detailsText);
	    details.setMovementMethod(LinkMovementMethod.getInstance());

	    Button buttonOk = dialoglayout.findViewById(R.id.buttonOk);
	    // The platform AlertDialog builder is used here, unlike the AppCompat one in
	    // onBackPressed.
	    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

	    // set the inflated layout as the dialog view
	    builder.setView(dialoglayout);

	    final android.app.AlertDialog dialog = builder.create();
	    // The dialog has to be created before the button listener can refer to it.
	    buttonOk.setOnClickListener(v -> dialog.dismiss());

	    dialog.show();
	}
	
}
