/*
 * Drives a three-stage memory, storage and system cleaning screen as the view for a
 * CleanerPresenter, sequencing each stage with delayed handler posts and a frame-by-frame tick
 * animation. A coin press first runs a data pass: getData picks the first row whose secondary
 * progress is below 100, the presenter reports back through the updateSecondary methods, and a
 * full bar starts animateTick, whose end calls startNewProcces to schedule the next step. Once all
 * three rows are full a selector dialog opens, and a second press runs the clean pass through the
 * same loop, with mLastTick choosing the next stage. mProccessing stops a step from starting while
 * one is running, and mCoinString holds the text the next coin flip will show.
 */
package com.zalnorex.cpucoolerbyluci.cleaner;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnorex.cpucoolerbyluci.MainActivity;
import com.zalnorex.cpucoolerbyluci.R;
import com.zalnorex.cpucoolerbyluci.dialogs.CleanResultDialog;
import com.zalnorex.cpucoolerbyluci.dialogs.CleanSelectorDialog;

import java.util.ArrayList;

public class CleanerFragment extends Fragment
        implements CleanerView, View.OnClickListener, Animation.AnimationListener
{
    private static final String TAG = "CleanerFragment";
    /**
     * Read from the "animatedIntro" argument; when false, setAnimations skips the slide-in of the
     * main view and the three rows.
     */
    private boolean mAnimatedIntro;
    private View mUpgradeButton;
    private View mSystemView;
    private View mMemoryView;
    private View mStorageView;
    private ImageButton mMemoryTick;
    private ImageButton mStorageTick;
    private CleanerPresenter mPresenter;
    private ImageButton mSystemTick;
    private ProgressBar mMemoryProgress;
    private ProgressBar mStorageProgress;
    private ProgressBar mSystemProgress;
    private ImageView mCoin;
    private View mCoinParent;
    private TextView mCoinText;
    private View mMainView;
    private ImageView mLoadingCircle;
    private TextView mCleanedMessage;
    private String mCoinString;
    /**
     * Tick of the stage whose animation ran last; clean() reads it to pick the next stage, and
     * null means start with memory.
     */
    private ImageButton mLastTick;
    private Handler mTickAnimationHandler;
    /**
     * Frame index into mTickFrames, counted from 0 up to 13 by the tick runnable.
     */
    private int mTickFrame;
    /**
     * Set when getData or clean starts a step and cleared when the tick animation ends, so a
     * second scheduled run cannot start another step in between.
     */
    private boolean mProccessing;
    /**
     * setCoinAnimation appends to this list, so it has to be created before that call;
     * setAnimations and startProccesAnimation both create it.
     */
    private ArrayList<View> mViewsToAnimate;
    private Handler mProccessHandler;
    private Runnable mProccesRunnable;
    private TypedArray mTickFrames;
    private Runnable mAnimation;

    /**
     * The flag travels in the arguments Bundle rather than a field, so onCreate reads it back from
     * getArguments().
     */
    public static Fragment newInstance(boolean animatedIntro)
    {
        Fragment fragment = new CleanerFragment();
        Bundle args = new Bundle();
        args.putBoolean("animatedIntro", animatedIntro);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mAnimatedIntro = getArguments().getBoolean("animatedIntro");
        // Frame drawables for the tick animation; animateTick reads indexes 1 to 13.
        mTickFrames = getResources().obtainTypedArray(R.array.frames);
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cleaner, container, false);

        mMainView = view.findViewById(R.id.main_view);
        mMemoryView = view.findViewById(R.id.memory_view);
        mStorageView = view.findViewById(R.id.storage_view);
        mSystemView = view.findViewById(R.id.system_view);

        mLoadingCircle = (ImageView) view.findViewById(R.id.cleaner_loading_circle);
        mCoin = (ImageView) view.findViewById(R.id.cleaner_coin);
        mCoinText = (TextView) view.findViewById(R.id.coin_textView);
        mCoinParent = view.findViewById(R.id.coin_parentView);

        mMemoryProgress = (ProgressBar) view.findViewById(R.id.memory_progressBar);
        mStorageProgress = (ProgressBar) view.findViewById(R.id.storage_progressBar);
        mSystemProgress = (ProgressBar) view.findViewById(R.id.system_progressBar);

        mMemoryTick = (ImageButton) view.findViewById(R.id.memory_check);
        mStorageTick = (ImageButton) view.findViewById(R.id.storage_check);
        mSystemTick = (ImageButton) view.findViewById(R.id.system_check);

        mCleanedMessage = (TextView) view.findViewById(R.id.cleaned_message_textView);
        mUpgradeButton = view.findViewById(R.id.to_pro_button);
        mUpgradeButton.setOnClickListener(this);

        mPresenter = new CleanerPresenter(this);

        // The coin starts on "GO!" while mCoinString queues "WAIT!", so the first flip after a
        // press shows "WAIT!".
        mCoinText.setText("GO!");
        mCoinString = "WAIT!";
        showBlinkedMessage(getString(R.string.press_to_start));
        setCoinClickable(true);
        resetProgressBars();
        setAnimations();
        startAnimations();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Coin clicks are enabled again on every resume.
        setCoinClickable(true);
    }

    @Override
    public void onPause()
    {
        // Drops any pending step and tick frames so nothing runs against the paused view.
        if(mProccessHandler != null)
        {
            mProccessHandler.removeCallbacksAndMessages(null);
        }
        if(mTickAnimationHandler != null)
        {
            mTickAnimationHandler.removeCallbacksAndMessages(null);
        }

        // Clears the animations set on these views.
        mLoadingCircle.setAnimation(null);
        mCoin.setAnimation(null);
        mCoinParent.setAnimation(null);

        super.onPause();
    }

    @Override
    public void onDetach()
    {
        // Same clearing as onPause, and the handlers are also nulled; startNewProcces and
        // animateTick create new ones when they next run.
        if(mProccessHandler != null)
        {
            mProccessHandler.removeCallbacksAndMessages(null);
            mProccessHandler = null;
        }
        if(mTickAnimationHandler != null)
        {
            mTickAnimationHandler.removeCallbacksAndMessages(null);
            mTickAnimationHandler = null;
        }
        super.onDetach();
    }

    @Override
    public void startCircleProcessingAnimation()
    {
        mLoadingCircle.setImageResource(R.drawable.aro_movimiento);
        mLoadingCircle.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
    }

    @Override
    public void updateProgressText(final String text)
    {
        mCoinText.setText(text);
    }

    @Override
    public void updateSecondaryMemoryProgress(int progress)
    {
        // completeSecondaryProgress returns false once the bar reaches 100, which starts the tick
        // animation that schedules the next step.
        if(!completeSecondaryProgress(mMemoryProgress, progress))
        {
            animateTick(mMemoryTick);
        }
    }

    @Override
    public void updateMemoryProgress(int progress)
    {
        // Unlike the secondary case, completeProgress returns false only on the one call that
        // takes the bar to 100, so the tick animates once per stage.
        if(!completeProgress(mMemoryProgress, progress))
        {
            Log.i(TAG, "Updating Memory Progress");
            animateTick(mMemoryTick);
        }
    }

    @Override
    public void checkMemoriTick(boolean isClean)
    {
        checkTick(mMemoryTick, isClean);
    }

    @Override
    public void updateSecondaryStorageProgress(int progress)
    {
        if(!completeSecondaryProgress(mStorageProgress, progress))
        {
            animateTick(mStorageTick);
        }
    }

    @Override
    public void updateStorageProgress(int progress)
    {
        if(!completeProgress(mStorageProgress, progress))
        {
            animateTick(mStorageTick);
        }
    }

    @Override
    public void checkStorageTick(boolean isClean)
    {
        checkTick(mStorageTick, isClean);
    }

    @Override
    public void updateSecondarySystemProgress(int progress)
    {
        if(!completeSecondaryProgress(mSystemProgress, progress))
        {
            animateTick(mSystemTick);
        }
    }

    @Override
    public void updateSystemProgress(int progress)
    {
        if(!completeProgress(mSystemProgress, progress))
        {
            animateTick(mSystemTick);
        }
    }

    @Override
    public void checkSystemTick(boolean isClean)
    {
        checkTick(mSystemTick, isClean);
    }

    @Override
    public void setCoinClickable(boolean isEnabled)
    {
        // Clearing the listener is how the coin is disabled; the view itself stays enabled.
        if(isEnabled) mCoin.setOnClickListener(this);
        else mCoin.setOnClickListener(null);
    }

    @Override
    public void resetTicks()
    {
        // With mLastTick null, the next clean() starts again with memory.
        mLastTick = null;
        mMemoryTick.setOnClickListener(null);
        mMemoryTick.setImageResource(0);
        mStorageTick.setOnClickListener(null);
        mStorageTick.setImageResource(0);
        mSystemTick.setOnClickListener(null);
        mSystemTick.setImageResource(0);
    }

    @Override
    public void setTexts()
    {
        View parent = getView();
        if(parent != null)
        {
            ((TextView) parent.findViewById(R.id.memory_textView)).setText(getString(R.string.memory));
            ((TextView) parent.findViewById(R.id.storage_textView)).setText(getString(R.string.storage));
            ((TextView) parent.findViewById(R.id.systemTextView)).setText(getString(R.string.system));
            ((TextView) parent.findViewById(R.id.to_pro_textView)).setText(getString(R.string.upgrade));
            ((TextView) parent.findViewById(R.id.click_textView)).setText(getString(R.string.click_here));

            // The message follows presenter state: ready shows press_to_start, clean shows
            // cleaned, and any other state shows press_go.
            if(mPresenter.isReady())
                mCleanedMessage.setText(getString(R.string.press_to_start));
            else if(mPresenter.isClean())
                mCleanedMessage.setText(getString(R.string.cleaned));
            else
                mCleanedMessage.setText(getString(R.string.press_go));
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cleaner_coin:

                // Three presses drive the flow: ready starts the data pass, after the data pass
                // (not clean) starts cleaning, and once clean the press leaves the screen.
                if(mPresenter.isReady())
                {
                    hideBlinkedMessage();
                    mPresenter.notifyProccesStart();
                    startNewProcces(2000);
                }
                else if(!mPresenter.isClean())
                {
                    hideBlinkedMessage();
                    // Cleared first so the clean() scheduled below is not blocked by the flag left
                    // from the data pass.
                    mProccessing = false;
                    mPresenter.clean();
                    mCoinText.setText("");
                    mCoinString = "WAIT!";
                    startNewProcces(2000);
                }
                else getActivity().onBackPressed();//finish the proccess
                break;
            case R.id.to_pro_button:
                Intent goToPlay = new Intent(Intent.ACTION_VIEW);
                goToPlay.setData(Uri.parse(getString(R.string.pro_url)));
                try
                {
                    startActivity(goToPlay);
                }
                catch(ActivityNotFoundException e)
                {
                    // no store on this phone
                }
                break;
            // Tick clicks let the user choose stages; the tick listeners are set only at the end
            // of the data pass and removed by resetTicks.
            case R.id.memory_check:
                mPresenter.setCleanMemory();
                break;
            case R.id.storage_check:
                mPresenter.setCleanStorage();
                break;
            case R.id.system_check:
                mPresenter.setCleanSystem();
                break;
        }
    }

    /**
     * Each call makes a fresh handler and, after time ms, runs one step: clean() when the
     * presenter is cleaning, otherwise getData(). For time 4000 the coin flip is delayed 2000 ms;
     * any other value flips at once.
     */
    private void startNewProcces(int time)
    {
        mProccessHandler = new Handler();

        if(time == 4000)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipCoin();
                }
            }, 2000);
        }
        else
        {
            flipCoin();
        }

        mProccesRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                if(mPresenter.isCleaning()) clean();
                else getData();
            }
        };
        mProccessHandler.postDelayed(mProccesRunnable, time);
    }

    /**
     * Resets the queued text and the list so that only the coin views get the zoom and appear
     * animations.
     */
    private void startProccesAnimation()
    {
        mCoinString = "WAIT!";
        mViewsToAnimate = new ArrayList<>();
        setCoinAnimation();
    }

    /**
     * Secondary progress is set to primary progress plus increment, not added to the old secondary
     * value. Example: primary 0 and increment 100 give secondary 100, so false is returned; it
     * stays false on every later call.
     */
    private boolean completeSecondaryProgress(ProgressBar progressBar, int increment)
    {
        int progress = progressBar.getProgress();
        progressBar.setSecondaryProgress(progress + increment);
        return progressBar.getSecondaryProgress() < 100;
    }

    /**
     * Returns false only when this call moves progress from below 100 to 100 or more. Example: 90
     * plus 15 returns false and the tick animates; a later call finds progress not below 100 and
     * returns true without changing it.
     */
    private boolean completeProgress(ProgressBar progressBar, int increment)
    {
        boolean isDone = true;
        int progress = progressBar.getProgress();
        if(progress < 100)
        {
            progressBar.setProgress(progress + increment);
            if(progressBar.getProgress() >= 100) isDone = false;
        }
        return isDone;
    }

    private void animateTick(final ImageButton tick)
    {
        // Remembered so clean() knows which stage just finished.
        mLastTick = tick;
        // Any running tick animation is stopped first, so only one frame loop runs at a time.
        if(mTickAnimationHandler != null) mTickAnimationHandler.removeCallbacksAndMessages(null);
        mTickAnimationHandler = new Handler();
        mTickFrame = 0;
        mAnimation = new Runnable()
        {
            @Override
            public void run()
            {
                // If the flag was cleared meanwhile, the loop ends without scheduling another
                // step.
                if(mProccessing)
                {
                    // Thirteen frames at 25 ms each, about 325 ms; frames are drawn only while
                    // cleaning, so in the data pass the loop only acts as a delay.
                    if (mTickFrame < 13)
                    {
                        mTickFrame++;
                        if(mPresenter.isCleaning()) mLastTick.setImageDrawable(mTickFrames.getDrawable(mTickFrame));
                        mTickAnimationHandler.postDelayed(mAnimation, 25);
                    }
                    else
                    {
                        // After the system tick no "WAIT!" is queued, so the next flip leaves the
                        // coin text as it is.
                        if(mLastTick != mSystemTick) mCoinString = "WAIT!";
                        mProccessing = false;
                        mTickAnimationHandler.removeCallbacksAndMessages(null);
                        // Ending the animation schedules the next step, which moves the flow on to
                        // the next stage.
                        startNewProcces(2000);
                    }
                }
            }
        };
        mTickAnimationHandler.post(mAnimation);
    }

    private void checkTick(ImageButton tick, boolean isChecked)
    {
        // tick14 marks a checked stage and tick1 an unchecked one.
        if(isChecked) tick.setImageResource(R.drawable.tick14);
        else tick.setImageResource(R.drawable.tick1);
    }

    private void getData()
    {
        if(!mProccessing)
        {
            mProccessing = true;
            // Stages are chosen in fixed order, memory, storage, system; each later call moves on
            // once the earlier bar's secondary progress reaches 100.
            if(mMemoryProgress.getSecondaryProgress() < 100) //if memory is not ready yet
            {
                mCoinString = "0 MB";
                flipCoin();
                mPresenter.getMemoryData();
            }
            else if(mStorageProgress.getSecondaryProgress() < 100) //if storage is not ready yet
            {
                mCoinString = "0 MB";
                flipCoin();
                mPresenter.getStorageData();
            }
            else if(mSystemProgress.getSecondaryProgress() < 100) //if system is not ready yet
            {
                // No flip here, so "100%" is shown by the flip of the next startNewProcces.
                mCoinString = "100%";
                mPresenter.getSystemData();
            }
            else //the preprocess is done, lets start the clean proccess
            {
                // All three secondary bars are full: the data pass ends, ticks become clickable
                // and the coin waits for the press that starts cleaning.
                showSelectorDialog();
                mMemoryTick.setOnClickListener(this);
                mStorageTick.setOnClickListener(this);
                mSystemTick.setOnClickListener(this);
                mCoinString = "CLEAN!";
                flipCoin();
                // Reset so the clean pass starts with memory.
                mLastTick = null;
                mCoin.setAnimation(null);
                mLoadingCircle.setImageResource(R.drawable.boton_gris);
                mLoadingCircle.setAnimation(null);
                mPresenter.finishClean();
                // Guards getString, which needs the fragment to be attached.
                if(isAdded())
                {
                    showBlinkedMessage(getString(R.string.press_go));
                }
            }
        }
    }

    private void clean()
    {
        if(!mProccessing)
        {
            mProccessing = true;
            // The next stage follows from the last animated tick: none gives memory, memory gives
            // storage, storage gives system, and system ends the pass.
            if(mLastTick == null) mPresenter.cleanMemory();
            else if(mLastTick == mMemoryTick) mPresenter.cleanStorage();
            else if(mLastTick == mStorageTick) mPresenter.cleanSystem();
            else if(mLastTick == mSystemTick)
            {
                showResultDialog();
                mCoin.setAnimation(null);
                mLoadingCircle.setImageResource(R.drawable.boton_gris);
                mLoadingCircle.setAnimation(null);
                mPresenter.finishClean();
                mCoinText.setText("DONE!");
                showBlinkedMessage(getString(R.string.cleaned));
                ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            }
        }
    }

    private void showSelectorDialog()
    {
        DialogFragment dialog = CleanSelectorDialog.newInstance(mPresenter);
        showDialog(dialog, "selectorDialog");
    }

    private void showResultDialog()
    {
        DialogFragment dialog = CleanResultDialog.newInstance(mPresenter, (MainActivity) getActivity());
        showDialog(dialog, "resultDialog");
    }

    /**
     * The presenter gets the dialog only if show succeeds; any exception from showing is printed
     * and swallowed, so the flow goes on without the dialog.
     */
    private void showDialog(DialogFragment dialog, String tag)
    {
        try
        {
            FragmentManager fragmentManager = getFragmentManager();
            dialog.show(fragmentManager, tag);
            mPresenter.setCleanDialogView(dialog);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both bars go to 0, since getData tests secondary progress and the clean pass raises primary
     * progress.
     */
    private void resetProgressBars()
    {
        mMemoryProgress.setProgress(0);
        mMemoryProgress.setSecondaryProgress(0);
        mMemoryTick.setImageResource(0);

        mStorageProgress.setProgress(0);
        mStorageProgress.setSecondaryProgress(0);
        mStorageTick.setImageResource(0);

        mSystemProgress.setProgress(0);
        mSystemProgress.setSecondaryProgress(0);
        mSystemTick.setImageResource(0);
    }

    private void setAnimations()
    {
        mViewsToAnimate = new ArrayList<>();

        // Rows slide in staggered by start offsets of 300, 550 and 800 ms, after the main view
        // slides in.
        if(mAnimatedIntro)
        {
            mMainView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left));
            mMemoryView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right));
            mMemoryView.getAnimation().setStartOffset(300);
            mViewsToAnimate.add(mMemoryView);

            mStorageView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right));
            mStorageView.getAnimation().setStartOffset(550);
            mViewsToAnimate.add(mStorageView);

            mSystemView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_to_right));
            mSystemView.getAnimation().setStartOffset(800);
            mViewsToAnimate.add(mSystemView);
        }
        setCoinAnimation();
    }

    private void setCoinAnimation()
    {
        mLoadingCircle.setImageResource(R.drawable.boton_gris);
        ViewGroup loadCircleParent = (ViewGroup) mLoadingCircle.getParent();

        // Clearing first replaces any earlier zoom on the circle's parent before the new one is
        // set.
        loadCircleParent.clearAnimation();
        loadCircleParent.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        loadCircleParent.getAnimation().setStartOffset(550);
        mViewsToAnimate.add(loadCircleParent);

        mCoinText.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));
        mCoinText.getAnimation().setStartOffset(550);
        mViewsToAnimate.add(mCoinText);

        mCoin.clearAnimation();
        mCoin.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.apear));
        mCoin.getAnimation().setStartOffset(800);
        mViewsToAnimate.add(mCoin);

        startAnimations();
    }

    private void startAnimations()
    {
        // Each view in the list has had an animation set by setAnimations or setCoinAnimation, so
        // getAnimation() is not null here.
        for(View view : mViewsToAnimate)
        {
            view.getAnimation().start();
        }
    }

    private void flipCoin()
    {
        try
        {
            // The fragment listens on the flip so onAnimationEnd can start the coin blink when the
            // flip ends.
            mCoinParent.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.flip));
            mCoinParent.getAnimation().setAnimationListener(this);
            // Queued text is shown once and then cleared, so a flip with nothing queued keeps the
            // current coin text.
            if(!mCoinString.isEmpty()) mCoinText.setText(mCoinString);
            mCoinString = "";
        }
        catch (Exception e){e.printStackTrace();}
    }

    private void showBlinkedMessage(String message)
    {
        mCleanedMessage.setText(message);
        mCleanedMessage.setVisibility(View.VISIBLE);
        // A 500 ms fade from 0 to 1 that reverses without end makes a blink of one second per
        // cycle.
        Animation anim = new AlphaAnimation(0, 1); //fades from invisible to visible
        anim.setDuration(500); //half a second for each fade
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        mCleanedMessage.startAnimation(anim);
    }

    private void hideBlinkedMessage()
    {
        // Removing the animation stops the endless blink before the message is hidden.
        mCleanedMessage.setAnimation(null);
        mCleanedMessage.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Runs after each coin flip from flipCoin and starts the blink animation on the coin.
        mCoin.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
