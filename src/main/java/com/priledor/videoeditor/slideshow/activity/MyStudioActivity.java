/*
 * Hosts two tabs in a ViewPager, a video list at position 0 and a draft list at position 1, linked
 * to a RadioGroup and a sliding indicator image. onCreate picks the layout, reads REQUEST_CODE to
 * choose the opening tab, and registers a listener for bus events 24 and 25. Those events switch
 * the screen into or out of a batch-selection mode that drives the options menu. In that mode the
 * back, home, menu and tab-change handlers post further bus events chosen by the selection's type.
 * After an export it may run the rating-prompt logic, log an analytics event and keep a toast with
 * the saved path on screen. The static restartPending flag makes the next onStart or onResume
 * relaunch this activity.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.priledor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.priledor.videoeditor.SharedDataHolder;
import com.priledor.videoeditor.fragment.DraftListFragment;
import com.priledor.videoeditor.fragment.VideoListFragment;
import com.priledor.videoeditor.model.SelectionInfo;
import com.calretor.videoeditor.listener.PlaybackEvent;
import com.calretor.videoeditor.listener.EventBus;
import com.calretor.videoeditor.listener.PlaybackEventListener;
import com.priledor.videoeditor.tracking.ActivityTracker;
import com.priledor.videoeditor.tracking.AppState;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.priledor.videoeditor.util.AppUtil;
import com.calretor.videoeditor.util.DeviceInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calretor.videoeditor.tool.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import my.config.LayoutMode;
import my.dialog.RatePromptDialog;

public class MyStudioActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private ImageView indicator;
    private RadioGroup navGroup;
    private RadioButton myVideoButton;
    private RadioButton draftButton;
    /**
     * Width is set to one tab's width. leftMargin places the indicator under the draft tab when
     * the screen opens on it.
     */
    private ViewGroup.MarginLayoutParams indicatorParams;
    private String[] tabTitles;
    /**
     * The x position the next indicator animation starts from. After each tab change it becomes
     * the left edge of the checked button.
     */
    private int indicatorOffset = 0;
    private Handler handler = new Handler();
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private Context context;
    private LayoutInflater inflater;
    private Toolbar toolbar;
    /**
     * Stays 0 when the intent has no REQUEST_CODE extra.
     */
    private int requestCode = 0;
    /**
     * True until the first onCheckedChanged; used there to reset the starting margin once.
     */
    private boolean firstSelection;
    private String configValue;
    private Context thisContext;
    /**
     * Static so other code can set it. When true, the next onStart or onResume relaunches this
     * activity and clears it.
     */
    public static boolean restartPending;
    public static MyStudioActivity instance;
    /**
     * Null until the first event 24 arrives. Its type chooses between posting 27 or 29 and between
     * posting 26 or 28.
     */
    private SelectionInfo selectionState;
    private BatchEventListener eventListener = new BatchEventListener();
    /**
     * Set by event 24 and cleared by a tab change or the batch-delete item. normalMode, not this
     * flag, decides how the menu and back key behave.
     */
    private boolean batchMode = false;
    private String path;
    private int batchType = 0;
    /**
     * The selection type from the last event 24. onCheckedChanged uses it to post 27 or 29 when a
     * tab switch ends batch mode.
     */
    private int lastSelectedType = 0;
    private boolean hasSelection = false;
    private boolean normalMode = true;
    private int shareChannel;
    public int exportRequestCode = 101;
    int currentTab = 0;

    /**
     * Same timing as in the audio list screen. With time 6000 the toast shows at about 0 and 3000
     * ms and is cancelled at 6000 ms.
     */
    private void showToastRepeatedly(final Toast toast, int time) {
        final Timer finalTimer = new Timer();
        DebugLog.log("PPPPP", "showMyToast");
        finalTimer.schedule(new TimerTask() {
            public void run() {
                DebugLog.log("PPPPP", "toast.show()");
                toast.show();
            }
        }, 0, 3000);

        Timer mPopToastTimer = new Timer();
        mPopToastTimer.schedule(new TimerTask() {
            public void run() {
                toast.cancel();
                finalTimer.cancel();
            }
        }, time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedDataHolder.cached = null;
        if (getLayoutMode() == 1) {
            setContentView(R.layout.new1_activity_mystudio);
        } else {
            setContentView(R.layout.act_mystudio);
        }
        context = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must be read before initViews, which uses it to choose the opening tab and the
        // indicator's position.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        initViews();
        registerEvents();
        restartPending = false;
        thisContext = this;
        MyStudioActivity.instance = this;
        firstSelection = true;
        configValue = AppUtil.getChannelName(thisContext);
        shareChannel = getIntent().getIntExtra("shareChannel", 0);
        boolean export2share = getIntent().getBooleanExtra("export2share", false);
        path = getIntent().getStringExtra("path");
        DebugLog.log("PPPPP", "MystudioActivity:export2share:" + export2share);

        // Any exception from the rating logic is printed and does not stop onCreate.
        if (export2share) {
            try {
                handleExportComplete(Boolean.valueOf(true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VideoEditorApplication.prepareExportData();

        boolean exportok = getIntent().getBooleanExtra("exportok", false);
        Log.e("PPPPP", "exportok:" + exportok);
        // The analytics event is logged with an empty parameter bundle, and the toast carries the
        // saved path for six seconds.
        if (exportok) {

            Bundle params = new Bundle();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("EXPORT_VIDEO_OK", params);

            final Toast toast = Toast.makeText(this, thisContext.getResources().getString(R.string.export_success_new) + path, Toast.LENGTH_LONG);
            showToastRepeatedly(toast, 6000);
        }
    }

    /**
     * The Boolean is unboxed by the if, so null would throw; the caller's try catches that.
     */
    private void handleExportComplete(Boolean showGive5StarsDialog) {
        DebugLog.log("PPPPP", "openGlExportComplete:showGive5StarsDialog:" + showGive5StarsDialog);
        if (showGive5StarsDialog) {
            checkEvaluatePrompt();
        }
    }


    /**
     * Nothing happens once "evaluate" is true. If "evaluate_tiplater" is false, the dialog shows
     * at once. Otherwise the stored count goes up by one: a stored 3 becomes 4 and no dialog
     * shows, while a stored 4 reaches 5, is reset to 0 and the dialog shows.
     */
    private void checkEvaluatePrompt() {
        //if the configuration does not support
        if (!VideoEditorApplication.isRatingEnabled()) {
            return;
        }
        SharedPreferences evaluate = VideoEditorApplication.getPreferences();
        boolean hasEvaluate = evaluate.getBoolean("evaluate", false);
        //the user did not praise
        if (hasEvaluate == false) {
            boolean tipLater = evaluate.getBoolean("evaluate_tiplater", false);
            //is delayed praise
            if (tipLater == true) {
                //add 1, count the delay of the award tip
                int tipCount = evaluate.getInt("evaluate_tiplater_count", 0) + 1;
                //delay prompt more than 5 times, prompt
                if (tipCount >= 5) {
                    // commit writes synchronously, so the reset counter is stored before the
                    // dialog appears.
                    evaluate.edit().putInt("evaluate_tiplater_count", 0).commit();
                    showRateDialog();
                }
                //delay praise prompts less than 5 times, count++
                else {
                    evaluate.edit().putInt("evaluate_tiplater_count", tipCount).commit();
                }
            }
            //first give praise reminders
            else {
                showRateDialog();
            }
        }
    }

    /**
     * In layout mode 1 it hands off to RatePromptDialog and returns, and the "evaluate" flag is
     * not set on that path. Otherwise it shows a non-cancelable dialog with a rating bar and an OK
     * button that closes it.
     */
    public void showRateDialog() {
        if (LayoutMode.getMode() == 1) {
            RatePromptDialog ratePromptDialog = new RatePromptDialog(this);
            ratePromptDialog.showDialog();
            return;
        }
        View llLayout = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.v2_dialog_rate, null);
        RatingBar ratingBar = (RatingBar) llLayout.findViewById(R.id.ratingBar);
        SharedPreferences rate = VideoEditorApplication.getPreferences();

        AlertDialog.Builder builder = new AlertDialog.Builder(MyStudioActivity.this);
        builder.setView(llLayout);
        builder.setCancelable(false).setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //When you click on an icon，return the number of stars
                float num = ratingBar.getRating();
                //If the score greater than 4
                if (num > 4) {
                    //guide to Google Play
                    Uri uri = null;
                    String packageName = getPackageName();
                    // A rating above 4 opens the app's store page through the market scheme.
                    uri = Uri.parse("market://details?id=" + packageName);
                    Intent goGP = null;
                    try {
                        goGP = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goGP);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles the market URI, the same page opens as a web address.
                        goGP = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(goGP);
                    }
                }
                // Every rating change closes the dialog, whether or not the store was opened.
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set as soon as the dialog shows, whatever the rating, so checkEvaluatePrompt never shows
        // it again.
        rate.edit().putBoolean("evaluate", true).commit();
    }


    private void initViews() {
        // The array's length sets the page count in StudioPagerAdapter. Index 1 labels the video
        // button and index 0 labels the draft button.
        tabTitles = getResources().getStringArray(R.array.studio_tab_title);
        fragments = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.my_videos_new));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (LayoutMode.getMode() == 1) {
            toolbar.setNavigationIcon(R.mipmap.new1_ic_back_white);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back_black);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.appbar_layout).setElevation(0);//remove action bar shadow
        }
        indicator = (ImageView) findViewById(R.id.studio_nav_indicator);
        navGroup = (RadioGroup) findViewById(R.id.studio_nav_bar);
        myVideoButton = (RadioButton) findViewById(R.id.studio_nav_myvideo);
        draftButton = (RadioButton) findViewById(R.id.studio_nav_draft);
        myVideoButton.setText(tabTitles[1]);
        draftButton.setText(tabTitles[0]);
        if (requestCode == 1) {// is 1, draft box is selected
            this.navGroup.check(R.id.main_nav_featured);
            // Checked before the listener is attached below, so this initial state does not run
            // onCheckedChanged.
            draftButton.setChecked(true);
        }
        navGroup.setOnCheckedChangeListener(this);
        // On large screens the bar height grows by 1.2 and the indicator height by 1.5.
        // getTextSize returns pixels while setTextSize takes scaled pixels, so the enlarged size
        // is divided by density. For example, 42 px at density 3 gives 50.4 px and then 16.8.
        if (DeviceInfo.isLargeScreen(this)) {
            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) navGroup.getLayoutParams();

            param1.height = (int) ((float) param1.height * 1.2f);
            navGroup.setLayoutParams(param1);


            float size = ((float) myVideoButton.getTextSize()) * 1.2f;
            float textsize = size / getResources().getDisplayMetrics().density;
            myVideoButton.setTextSize(textsize);
            draftButton.setTextSize(textsize);

            LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            param2.height = (int) ((float) param2.height * 1.5f);
            indicator.setLayoutParams(param2);

        }

        // The first value from Tools.getScreenSize is split evenly across the bar's children. For
        // example, 1080 with two buttons gives 540 per tab.
        int navBarWidth = (int) (Tools.getScreenSize(MyStudioActivity.this))[0];
        int navItemWidth = navBarWidth / navGroup.getChildCount();
        indicatorParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        indicatorParams.width = navItemWidth;
        StudioPagerAdapter vpAdapter = new StudioPagerAdapter(getSupportFragmentManager());
        fragments = new ArrayList<Fragment>();
        viewPager.setAdapter(vpAdapter);
        // Opening on the draft page also shifts the indicator right by one tab width.
        if (requestCode == 0) {// is 0, refers to the show page to the video
            viewPager.setCurrentItem(0);
        } else if (requestCode == 1) {// is 1, draft box is selected
            viewPager.setCurrentItem(1);
            indicatorParams.leftMargin = navItemWidth;
        }
        indicator.setLayoutParams(indicatorParams);
        // Attached after setCurrentItem, so the opening page does not go through onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mystudio_activity, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In normal mode the batch-delete item is hidden and the normal icon and title come back.
        // In batch mode the item shows with a cross icon and is enabled only while something is
        // selected.
        if (normalMode) {
            menu.findItem(R.id.action_batch_delte).setVisible(false);
            if (LayoutMode.getMode() == 1) {
                toolbar.setNavigationIcon(R.mipmap.new1_ic_back_white);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_back_black);
            }
            toolbar.setTitle(getResources().getText(R.string.my_videos_new));
        } else {
            toolbar.setTitle(getResources().getText(R.string.mystudio_batch_delete));
            menu.findItem(R.id.action_batch_delte).setVisible(true);
            toolbar.setNavigationIcon(R.drawable.ic_cross_black);
            if (hasSelection) {
                menu.findItem(R.id.action_batch_delte).setEnabled(true);
            } else {
                menu.findItem(R.id.action_batch_delte).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // In batch mode back stays on this screen and posts 27 for type 0 or 29 for type 1.
        // Otherwise MainActivity is started first when the setting reads "false", and then the
        // activity finishes.
        if (!normalMode) {
            if (selectionState.getType() == 0)
                EventBus.getInstance().post(27, (Object) null);
            else if (selectionState.getType() == 1)
                EventBus.getInstance().post(29, (Object) null);
        } else {
            if (SettingsUtil.getMainPageOpened(context).equals("false")) {
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (normalMode) {
                onBackPressed();
            } else {
                if (selectionState != null) {
                    if (selectionState.getType() == 0)
                        EventBus.getInstance().post(27, (Object) null);
                    else if (selectionState.getType() == 1)
                        EventBus.getInstance().post(29, (Object) null);
                }
                invalidateOptionsMenu();
            }
            return true;

        } else if (item.getItemId() == R.id.action_batch_delte) {
            // batchMode is cleared, but normalMode is left as it is, so the menu stays in batch
            // form until event 25 arrives.
            this.batchMode = false;
            if (selectionState.getType() == 0)
                EventBus.getInstance().post(26, (Object) null);
            else if (selectionState.getType() == 1)
                EventBus.getInstance().post(28, (Object) null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPageSelected(int position) {

        // Checking a button runs onCheckedChanged, which animates the indicator. Its
        // setCurrentItem then targets the page already shown. Checking a button that is already
        // checked fires no callback.
        switch (position) {
            case 0:
                navGroup.check(R.id.studio_nav_myvideo);
                break;
            case 1:
                navGroup.check(R.id.studio_nav_draft);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the draft button maps to the first page.
        int targetIndex = 0;
        if (checkedId == R.id.studio_nav_draft) {
            targetIndex = 1;
        }
        // A tab switch ends batch mode. The event posted, 27 or 29, depends on the type saved when
        // batch mode began.
        if (batchMode) {
            batchMode = false;
            normalMode = true;
            invalidateOptionsMenu();
            if (lastSelectedType == 0)
                EventBus.getInstance().post(27, (Object) null);
            else if (lastSelectedType == 1)
                EventBus.getInstance().post(29, (Object) null);
        }
        viewPager.setCurrentItem(targetIndex, true);
        // The move runs from the last offset to the target button's left edge, for example from 0
        // to 540 when moving to the draft tab. fillAfter keeps the indicator at the end point.
        TranslateAnimation anim = new TranslateAnimation(indicatorOffset,
                navGroup.getChildAt(targetIndex).getLeft(), 0, 0);
        LinearInterpolator lnrInter = new LinearInterpolator();
        anim.setInterpolator(lnrInter);
        anim.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        anim.setFillAfter(true);

        // The translation is measured from the layout position. When the screen opened on drafts,
        // the margin already holds one tab width. The first tap can only choose the video tab,
        // which animates from 0 to 0, so without this reset the indicator would stay at 540
        // instead of moving to 0.
        if (firstSelection && requestCode == 1) {
            indicatorParams.leftMargin = 0;
            indicator.setLayoutParams(indicatorParams);
        }

        firstSelection = false;
        indicator.startAnimation(anim);
        indicatorOffset = navGroup.getChildAt(targetIndex).getLeft();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is first needed; the count
     * follows tabTitles.
     */
    class StudioPagerAdapter extends FragmentPagerAdapter {
        public StudioPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new VideoListFragment();
                    break;
                case 1:
                    fragment = new DraftListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    /**
     * Relaunches this activity with fixed extras and finishes this one. Clearing the flag stops
     * the onResume call that follows from relaunching again.
     */
    private void restartIfPending() {
        if (MyStudioActivity.restartPending && context != null) {
            Intent intent = new Intent();
            intent.setClass(context, MyStudioActivity.class);
            intent.putExtra("type", "input");
            intent.putExtra("load_type", "image/video");
            intent.putExtra("bottom_show", "true");
            intent.putExtra("editortype", "editor");
            context.startActivity(intent);
            finish();
            MyStudioActivity.restartPending = false;
        }
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, so the relaunch is requested before the activity becomes
        // visible.
        restartIfPending();
        super.onStart();
    }

    @Override
    protected void onResume() {
        restartIfPending();
        super.onResume();

        ActivityTracker.enter(this);
        ActivityTracker.attach(this);
        AppState.isForeground = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the flag is true only while this screen is in the foreground.
        AppState.isForeground = false;

    }

    /**
     * Events 24 and 25 are the only ones this screen listens to. Unregistering happens in
     * onDestroy.
     */
    private void registerEvents() {
        EventBus.getInstance().register(Integer.valueOf(24), eventListener);
        EventBus.getInstance().register(Integer.valueOf(25), eventListener);
    }

    private void unregisterEvents() {
        EventBus.getInstance().unregister(24, eventListener);
        EventBus.getInstance().unregister(25, eventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
    }

    /**
     * Event 24 carries a SelectionInfo and puts the screen into batch mode, enabling delete only
     * when its count is above 0. For example, a count of 0 shows the item disabled. Event 25
     * restores normal mode.
     */
    private class BatchEventListener implements PlaybackEventListener {

        @Override
        public void onPlaybackEvent(PlaybackEvent event) {
            switch (event.getType()) {
                case 24: {
                    selectionState = (SelectionInfo) event.getData();
                    batchMode = true;
                    lastSelectedType = selectionState.getType();
                    normalMode = false;
                    invalidateOptionsMenu();
                    if (selectionState.getCount() > 0) {
                        hasSelection = true;
                        invalidateOptionsMenu();
                    } else {
                        hasSelection = false;
                        invalidateOptionsMenu();
                    }
                    break;
                }
                case 25: {
                    normalMode = true;
                    invalidateOptionsMenu();
                    break;
                }

                default:
                    break;
            }
        }
    }


}
