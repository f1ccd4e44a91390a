/*
 * MainActivity hosts three stacked tab views (cleaner, memory, system), each holding a fragment,
 * and switches tabs by reordering sibling views inside a RelativeLayout. onCreate sets up
 * analytics, the language observer and ads, starts MemoryService, then adds the memory and system
 * fragments. When the system fragment reports it has loaded, the welcome wizard and a timed reveal
 * of tabs two and three run once per activity instance. The cleaning callbacks set mIsWorking,
 * which blocks tab switching until cleaning finishes. A back press shows the interstitial ad if
 * one is loaded and brings up the exit dialog when the activity resumes, or shows the exit dialog
 * straight away otherwise.
 */
package com.zalnorex.cpucoolerbyluci;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnorex.cpucoolerbyluci.cleaner.CleanerFragment;
import com.zalnorex.cpucoolerbyluci.dialogs.CleanResultDialog;
import com.zalnorex.cpucoolerbyluci.dialogs.ExitDialog;
import com.zalnorex.cpucoolerbyluci.dialogs.LikeDialog;
import com.zalnorex.cpucoolerbyluci.dialogs.WizardDialog;
import com.zalnorex.cpucoolerbyluci.memory.MemoryFragment;
import com.zalnorex.cpucoolerbyluci.services.MemoryService;
import com.zalnorex.cpucoolerbyluci.system.SystemFragment;
import com.zalnorex.cpucoolerbyluci.util.LanguageManager;
import com.zalnorex.cpucoolerbyluci.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements WizardDialog.WellcomDialogListener, ExitDialog.ExitDialogListener, OnCleaningListener, View.OnClickListener,
        LanguageManager.LangChangeObserver, SystemFragment.SystemFragmentLoadedListener, LikeDialog.LikeDialogListener, CleanResultDialog.CleanDialogListener{
    /**
     * Request code passed to ActivityCompat.requestPermissions in checkPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final String TAG = "MainActivity";



    /**
     * Analytics tracker taken from the Application; onResume and each tab switch send a
     * screen-view hit through it.
     */
    private Tracker mTracker;

    /**
     * Replaced by a new Handler on every setUpTabsReveal call, so onPause clears only the handler
     * currently held here.
     */
    private Handler mRevealHandler;
    /**
     * Final and created with the activity so that onDestroy can cancel any wizard dialog still
     * waiting on its delay.
     */
    private final Handler mWizardHandler = new Handler();
    private View mTab1;
    private View mTab2;
    private View mTab3;
    private View mTabsButtons;
    private View mTabBackground;
    private FragmentManager mFragmentManager;
    /**
     * True between onCleanStart and onCleanFisnish; while it is set, onClick refuses every tab
     * switch.
     */
    private boolean mIsWorking;
    /**
     * Per-instance guards so each tab tries its wizard only on its first visit; wizardShowed then
     * applies the stored preference.
     */
    private boolean mMemoryWizardShowed;
    private boolean mSystemWizardShowed;
    private InterstitialAd mInterstitialAd;
    /**
     * Set only when onBackPressed shows the interstitial; the ad covers this activity, so onResume
     * shows the exit dialog after the ad closes and then clears the flag.
     */
    private boolean mShowExitDialog;
    /**
     * Ensures the welcome wizard and the tab reveal run only on the first onSystemFragmentLoaded,
     * even though each visit to tab three recreates the system fragment.
     */
    private boolean mIsInitialiced;
    private boolean mIsClean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must follow setContentView because initApp looks up R.id.adView in the inflated layout.
        initApp();

        mIsClean = false;
        initViews();

        Intent i = new Intent(this, MemoryService.class);
        startService(i);

        // Must be assigned before the inflate calls below, which use it.
        mFragmentManager = getSupportFragmentManager();

        // The memory and system fragments are added at startup even though initViews hides their
        // tab views; the cleaner fragment is added later by the first reveal step.
        inflateMemoryLayout();
        inflateSystemLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("com.zalnorex.cpucoolerbyluci");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // When the flag is false, as after any ordinary resume, no dialog is shown.
        if(mShowExitDialog){
            DialogFragment exitDialog = ExitDialog.newInstance(this);
            exitDialog.show(mFragmentManager,"exitDialog");
        }
        mShowExitDialog=false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending reveal steps are dropped only when the activity is finishing, so a plain pause,
        // such as the interstitial covering the screen, lets the reveal continue.
        if(isFinishing()&&mRevealHandler!=null) {
            mRevealHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LanguageManager.getInstance().removeObserver(this);
        mWizardHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown first and the exit dialog is deferred to onResume; without a loaded
        // ad the dialog is shown right away.
        if (mInterstitialAd.isLoaded()) {
            mShowExitDialog=true;
            mInterstitialAd.show();
        }else{
            DialogFragment exitDialog = ExitDialog.newInstance(this);
            exitDialog.show(mFragmentManager,"exitDialog");
        }
    }

    ////
    //CLICKS
    ////


    @Override
    public void onClick(View v) {
        // While cleaning is running, any tab click only shows a toast.
        if(mIsWorking){
            Toast.makeText(this,getString(R.string.working),Toast.LENGTH_LONG).
                    show();
        }else {
            switch (v.getId()) {
                case R.id.tab1_button:
                    setTab1Active();
                    break;
                case R.id.tab2_button:
                    setTab2Active();
                    break;
                case R.id.tab3_button:
                    setTab3Active();
                    break;
            }
        }
    }

    ///////
    //LISTENERS
    ////////

    @Override
    public void onLater() {

    }

    @Override
    public void onClean() {
        // showLikeDialog shows the rating dialog only when PrefsManager reports that a rating
        // prompt is due.
        showLikeDialog();
    }


    @Override
    public void onCleanStart() {
        mIsWorking =true;
    }

    @Override
    public void onCleanFisnish() {
        mIsClean=true;
        mIsWorking =false;

    }


    @Override
    public void onDialogClose() {
        // Runs the tab reveal again: the cleaner inflate does nothing if the fragment already
        // exists, and tabs two and three become visible again after their delays.
        setUpTabsReveal();
    }


    @Override
    public void onAppExit() {
        // Ends the whole process instead of only finishing this activity.
        System.exit(0);
    }

    @Override
    public void onExitCancel() {
        // A shown InterstitialAd must be loaded again before isLoaded returns true, so the next
        // back press can show a fresh ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onLangChange() {
        // Detaching and then attaching each fragment in its own transaction recreates its view, so
        // its strings are read again in the new language; only the system and memory frames are
        // refreshed.
        if(mFragmentManager!=null){
            int[] frameIds ={R.id.system_frame,R.id.memory_frame};
            for(int i=0;i<frameIds.length;i++){
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                Fragment f = mFragmentManager.findFragmentById(frameIds[i]);
                if(f!=null){
                    fragmentTransaction.detach(f);
                    fragmentTransaction.attach(f);
                    fragmentTransaction.commit();
                }
            }
        }
    }

    @Override
    public void onSystemFragmentLoaded() {
        // onSystemFragmentLoaded fires again each time tab three rebuilds the fragment; the flag
        // turns those later calls into no-ops.
        if(!mIsInitialiced) {
            mIsInitialiced=true;
            showWizardDialog(R.string.welcome_text,2000);
            setUpTabsReveal();
        }
    }


    ////////
    //AUX
    /////////


    private void initApp(){
        AppController appController = AppController.getInstance();
        appController.setActivity(this);

        mTracker = ((AppController) getApplication()).getDefaultTracker();

        LanguageManager languageManager =LanguageManager.getInstance();
        languageManager.addObserver(this);
        languageManager.getLang();

        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mMemoryWizardShowed=false;
        mSystemWizardShowed=false;

        // The same AdRequest is used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interistitial_id));
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Check the permissions needed for the App.
     */
    private void checkPermissions(){
        // Check whether the permissions are already granted or not.
        int phoneStatePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        int writeExternalPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList();
        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(writeExternalPermission != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Only permissions not yet granted are requested; if both are granted, no request is made.
        if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
                return;
        }
    }

    /**
     * Initialization of the views.
     * Bind the expandable views and set the clicks to the buttons.
     */
    private void initViews() {
        mTabsButtons = findViewById(R.id.tab_buttons);
        mTab1 = findViewById(R.id.tab1_view);
        mTab2 = findViewById(R.id.tab2_view);
        mTab3 = findViewById(R.id.tab3_view);
        mTabBackground = findViewById(R.id.tab1_background_view);

        // Only tab one is visible at start; the reveal makes tabs two and three visible later.
        mTab2.setVisibility(View.GONE);
        mTab3.setVisibility(View.GONE);

        findViewById(R.id.tab1_button).setOnClickListener(this);
        findViewById(R.id.tab2_button).setOnClickListener(this);
        findViewById(R.id.tab3_button).setOnClickListener(this);


    }

    /**
     * Set the tab one fragment as active.
     */
    private void setTab1Active() {
        // The tab views are siblings, and the last view brought to front ends up on top, so this
        // order stacks tab two, then the background, then tab one, with the buttons above all; tab
        // three is not moved and stays beneath them.
        bringToFront(mTab2);
        bringToFront(mTabBackground);
        bringToFront(mTab1);
        bringToFront(mTabsButtons);
        inflateCleanerLayout(false);
    }

    /**
     * Set the tab two fragment as active.
     */
    private void setTab2Active() {
        // Tab two goes above the background, leaving tabs one and three hidden under it, with the
        // buttons kept on top.
        bringToFront(mTabBackground);
        bringToFront(mTab2);
        bringToFront(mTabsButtons);
        if(!mMemoryWizardShowed){
            mMemoryWizardShowed=true;
            showWizardDialog(R.string.memory_wizard,100);
        }
        // Adds the fragment only if memory_frame is empty, so the memory tab keeps its state
        // across visits.
        inflateMemoryLayout();
        Log.i("Analytics", "Setting screen name: com.zalnorex.cpucoolerbyluci.memory.MemoryFragment");
        mTracker.setScreenName("com.zalnorex.cpucoolerbyluci.memory.MemoryFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Set the tab three fragment as active.
     */
    private void setTab3Active() {
        bringToFront(mTab2);
        bringToFront(mTabBackground);
        bringToFront(mTab3);
        bringToFront(mTabsButtons);
        if(!mSystemWizardShowed){
            mSystemWizardShowed=true;
            showWizardDialog(R.string.system_wizard,100);
        }
        // Unlike the memory tab, the system fragment is rebuilt on every visit.
        inflateSystemLayout();
        Log.i("Analytics", "Setting screen name: com.zalnorex.cpucoolerbyluci.system.SystemFragment");
        mTracker.setScreenName("com.zalnorex.cpucoolerbyluci.system.SystemFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Make the needed modifications to the view, attach the frame and attach the corrospondent fragment.
     */

    private void inflateCleanerLayout(boolean showIntro) {
        Log.i("Analytics", "Setting screen name: com.zalnorex.cpucoolerbyluci.cleaner.CleanerFragment");
        mTracker.setScreenName("com.zalnorex.cpucoolerbyluci.cleaner.CleanerFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // A fragment is created only once, so showIntro matters only on the first call; the reveal
        // passes true and later tab clicks pass false, which leaves the existing fragment
        // untouched.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.cleaner_frame);
        if(fragment==null) {
            fragment = CleanerFragment.newInstance(showIntro);
            mFragmentManager.beginTransaction().add(R.id.cleaner_frame, fragment,"cleanerFragment").commit();
        }
    }

    private void deinflateCleanerLayout(){
        deinflateView("cleanerFragment");
    }


    private void inflateMemoryLayout() {
        Fragment memoryFragment = mFragmentManager.findFragmentById(R.id.memory_frame);
        if(memoryFragment==null) {
            memoryFragment = MemoryFragment.newInstance();
            mFragmentManager.beginTransaction().add(R.id.memory_frame, memoryFragment, "memoryFragment").commit();
        }
    }

    private void deinflateMemoryLayout() {
        deinflateView("memoryFragment");
    }

    private void inflateSystemLayout() {
        // The removal and the add are separate commits queued in order on the main thread, so the
        // old fragment is removed before the new one is added.
        deinflateSystemLayout();
        Fragment fragment = SystemFragment.newInstance();
        mFragmentManager.beginTransaction().add(R.id.system_frame,fragment,"systemFragment").commit();
    }

    private void deinflateSystemLayout(){
        deinflateView("systemFragment");
    }

    /**
     * Finds fragments by tag, so it only matches fragments added with the tags used in this class.
     */
    private void deinflateView(String tag){
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if(fragment!=null) {
            mFragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Aux method to bring the view to front and refresh
     * @param view the view to bring to front
     */
    private void bringToFront(View view){


        // The cast requires every tab view to sit directly inside a RelativeLayout; bringToFront
        // alone does not redraw the parent on older Android versions, hence the invalidate and
        // requestLayout calls.
        RelativeLayout parent = (RelativeLayout)view.getParent();
        view.bringToFront();
        parent.invalidate();
        parent.requestLayout();

    }

    /**
     * Set up de reveal for the tabs to be invoked automatically the first time the app its opened.
     */
    private void setUpTabsReveal() {

        mRevealHandler = new Handler();

        Runnable r1 = new Runnable() {
            @Override
            public void run() {
               inflateCleanerLayout(true);
            }
        };
        Runnable r2 = new Runnable() {
            @Override
            public void run() {

                mTab2.setVisibility(View.VISIBLE);

            }
        };
        Runnable r3 = new Runnable() {
            @Override
            public void run() {
                mTab3.setVisibility(View.VISIBLE);
            }
        };

        // Timing example: r1 runs at once, tab two appears at 2100 ms and tab three 400 ms later
        // at 2500 ms; the welcome wizard, posted for 2000 ms, appears just before tab two.
        mRevealHandler.post(r1);
        mRevealHandler.postDelayed(r2, 2100);
        mRevealHandler.postDelayed(r3, 2500);
    }

    /**
     * Show the wizard dialog to specific tutorials.
     * @param tag string resource of the wizard text
     * @param delay delay in milliseconds before showing the dialog
     */
    private void showWizardDialog(int tag,int delay) {
        // The preference check and update happen now, but the dialog only appears after the delay,
        // so cancelling the post in onDestroy still leaves the preference updated.
        if(!wizardShowed(tag)) {
            final String text = getString(tag);
            mWizardHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogFragment wizzardDidalog = WizardDialog.newInstance(MainActivity.this, text);
                    // commitAllowingStateLoss avoids the exception a plain commit throws if the
                    // delayed runnable fires after the state has been saved.
                    mFragmentManager.beginTransaction().add(wizzardDidalog, "wizardDialog").commitAllowingStateLoss();
                    // The permission check runs each time a wizard dialog is actually displayed,
                    // right after it is added.
                    checkPermissions();
                }
            }, delay);
        }
    }

    /**
     * Return if the wzitzard showed or not. It works with the preferences.
     * @param tag string resource of the wizard text
     * @return true if the wizard must not be shown
     */
    private boolean wizardShowed(int tag) {
        // Each known tag follows the same pattern: a false answer from PrefsManager means the
        // wizard counts as already shown; otherwise the matching setter is called with true and
        // false is returned; unknown tags always return false, so their wizard always shows.
        if(tag==R.string.memory_wizard){
            boolean showAssistant = PrefsManager.showMemoryAssistant(this);
            if(!showAssistant){
                return true;
            }else{
                PrefsManager.setMemoryAssistanStatus(this,true);
                return false;
            }

        }else if (tag==R.string.system_wizard){
            boolean showAssistant = PrefsManager.showSystemAssistant(this);
            if(!showAssistant){
                return true;
            }else{
                PrefsManager.setSystemAssistanStatus(this,true);
                return false;
            }
        }else if (tag==R.string.welcome_text){
            boolean showAssistant = PrefsManager.showCleanerAssistant(this);
            if(!showAssistant){
                return true;
            }else{
                PrefsManager.setCleanerAssistanStatus(this,true);
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Show the like dialog if it needed.
     * @return true if the dialog was shown
     */
    private boolean showLikeDialog(){
        // Returns false when no rating prompt is due; onClean ignores the result.
        boolean showed = true;
        boolean need = PrefsManager.mustAskForRating(this);
        if(!need){
            showed=false;
        }else{
            DialogFragment likeDialog = LikeDialog.newInstance(this);
            likeDialog.show(mFragmentManager,"likeDialog");
        }
        return showed;
    }

}
