/*
 * Lets the user pick the export shape (widescreen, square or vertical) and the background fill
 * (white, black or blur) for a slideshow draft that arrives as a serialized MediaDatabase.
 * onCreate reads the screen width and then the intent extras, and only then builds the views,
 * because initViews depends on the draft and view size already loaded. The two popups write each
 * choice into the draft, into the static FxConfig fields and, for the background, into saved
 * settings. On leaving, applySettings either returns the chosen mode to the editor as result code
 * 13 or, for a new project, adds a default theme and music and opens EditorActivity.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.priledor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.slideshow.activity.EditorActivity;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.SettingsUtil;
import com.calretor.videoeditor.util.DeviceInfo;

import java.io.File;
import java.util.Map;

import hl.productor.fxlib.FxConfig;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * 导出视频设置分辨率、背景色
 */
public class SettingVideoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Device language from DeviceInfo, read in onCreate before the extras are loaded.
     */
    private String language;

    /**
     * Width of the display in pixels, used as the default for the glViewWidth and glViewHeight
     * extras.
     */
    private int screenWidth;
    private Context context;
    /**
     * Index into the background popup's item array. It is one less than the background_color value
     * written to the draft, so white is 0 here and 1 in the draft.
     */
    private int backgroundChoice = 0;//0:白 1：黑 2：模糊

    /**
     * Index into modeTitles that the resolution popup uses to pick the label text.
     */
    private int resolutionChoice = 0;//0：宽屏 1：方形 2：竖屏

    private RelativeLayout resolutionLayout;
    private RelativeLayout backgroundLayout;
    private TextView resolutionValue;
    private TextView backgroundValue;
    private Toolbar toolbar;

    /**
     * Chosen export mode: 0 widescreen, 1 square, 2 vertical. It starts from the draft, may be
     * reset in loadIntentExtras, is changed by the resolution popup and is sent on by
     * applySettings.
     */
    private int videoMode = 0;

    /**
     * Chooses which branch applySettings takes and whether the view size or the load_type extras
     * are read.
     */
    private boolean isFromEditor = false;
    private boolean gaussEnabled = false;

    private TextView backgroundLabel;
    private TextView resolutionLabel;

    /**
     * Rebuilt each time the resolution popup opens, so its length matches the items left visible.
     */
    private String[] modeTitles;
    private MediaDatabase mediaDatabase;

    /**
     * Set only on the editor path. Otherwise both stay 0, so initViews treats them as equal and
     * labels the mode as square.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Read only when the screen was not opened from the editor, and passed on to EditorActivity.
     */
    private String loadType;
    private boolean isFromEditorChoose;

    /**
     * First element of the draft's clip types. A value of 2 lets the resolution popup offer
     * vertical mode unless the theme restricts the sizes.
     */
    private int clipType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        this.context = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        language = DeviceInfo.getLanguage(context);
        loadIntentExtras();
        initViews();
    }

    /**
     * Must run before initViews, because it sets mediaDatabase and the view size that initViews
     * reads. mediaDatabase is dereferenced right away, so the serializableImgData extra has to be
     * present.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        isFromEditor = intent.getBooleanExtra("is_from_editoractivity", false);
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        videoMode = mediaDatabase.videoMode;  //初始值与 MediaDatabase中的videoMode保持一致，需特殊处理
        System.out.println("SettingVideo--->" + videoMode);
        //主题为新效果时，按编辑界面的宽高重新确定videoMode
        if (mediaDatabase != null && (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1)) {
            if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                //特殊处理
                if (intent.getIntExtra("glViewHeight", screenWidth) == intent.getIntExtra("glViewWidth", screenWidth)) {
                    videoMode = 1;
                } else {
                    videoMode = 0;
                }
                System.out.println("SettingVideo2--->" + videoMode);
            }
        }

        // This snapshot is taken before initViews overwrites FxConfig.gaussBlurBackground from the
        // draft's background colour.
        gaussEnabled = FxConfig.gaussBlurBackground;
        if (!isFromEditor) {
            loadType = intent.getStringExtra("load_type");
            isFromEditorChoose = intent.getBooleanExtra("is_from_editor_choose", false);
        } else {
            viewWidth = intent.getIntExtra("glViewWidth", screenWidth);
            viewHeight = intent.getIntExtra("glViewHeight", screenWidth);
        }

        // getClipType returns an array, and only its first element, cast to Integer, is kept.
        clipType = (Integer) mediaDatabase.getClipType()[0];
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the toolbar, hooks both rows to onClick and fills the two labels from the view size
     * and from the draft's background colour.
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.video_setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        resolutionLayout = (RelativeLayout) findViewById(R.id.setting_resolution);
        resolutionValue = (TextView) findViewById(R.id.set_resolution_show_pop);
        backgroundLayout = (RelativeLayout) findViewById(R.id.setting_background);
        backgroundValue = (TextView) findViewById(R.id.set_bg_show_pop);

        backgroundLabel = findViewById(R.id.label_background);
        resolutionLabel = findViewById(R.id.label_resolution);

        resolutionLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);

        // This local String shadows the videoMode field, so the field is not touched here. The
        // label follows the view's shape: 1080 by 1920 gives vertical, and 1920 by 1080 gives
        // widescreen.
        String videoMode = "";
        if (viewHeight == viewWidth) {
            videoMode = getString(R.string.video_setting_square_mode);
        } else if (viewHeight > viewWidth) {
            videoMode = getString(R.string.video_setting_vertical_mode);
        } else if (viewHeight < viewWidth) {
            videoMode = getString(R.string.video_setting_widescreen_mode);
        }
        resolutionLabel.setText(videoMode);

        String bgColor = "";
        // Background colour 1, 2 or 3 is pushed into FxConfig so the global state matches the
        // draft. Any other value leaves the globals as they were and the label empty.
        int backgroundColor = mediaDatabase.background_color;
        if (backgroundColor == 1) {
            FxConfig.gaussBlurBackground = false;
            FxConfig.backgroundColorType = 1;
            bgColor = getString(R.string.setting_video_background_white);
        } else if (backgroundColor == 2) {
            FxConfig.gaussBlurBackground = false;
            FxConfig.backgroundColorType = 2;
            bgColor = getString(R.string.setting_video_background_black);
        } else if (backgroundColor == 3) {
            FxConfig.gaussBlurBackground = true;
            FxConfig.backgroundColorType = 3;
            bgColor = getString(R.string.setting_video_background_gause);
        }

        backgroundLabel.setText(bgColor);
    }

    /**
     * Back always applies the settings, whichever screen opened this one, and then closes.
     */
    @Override
    public void onBackPressed() {
        applySettings();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it applies the settings in the
            // same way.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * For the hardware back key, settings are applied only on the editor path before finishing,
     * and the event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromEditor) {
                applySettings();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 数据处理
     */
    private void applySettings() {
        // Editor path: logs the chosen mode and background, then hands the mode back as an
        // activity result instead of starting a new screen.
        if (isFromEditor) {
            language.equals("zh-CN");

            if (videoMode == 0) {
                DebugLog.log("cxs", "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
            } else if (videoMode == 1) {
                DebugLog.log("cxs", "CLICK_VIDEO_SETTING_MODE_SQUARE");
            } else if (videoMode == 2) {
                DebugLog.log("cxs", "CLICK_VIDEO_SETTING_MODE_VERTICAL");
            }
            // The background is read from the FxConfig static rather than from the draft, so it
            // reflects the last value written by initViews or by the popup.
            if (FxConfig.backgroundColorType == 1) {
                DebugLog.log("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
            } else if (FxConfig.backgroundColorType == 2) {
                DebugLog.log("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
            } else if (FxConfig.backgroundColorType == 3) {
                DebugLog.log("cxs", "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
            }

            if (null != mediaDatabase) {
                // A draft whose own mode is square or vertical, under a theme with an id above 1
                // that does not support size 3, keeps its own mode, which overrides the user's
                // pick.
                if (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1) {
                    if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                        if (!mediaDatabase.getIsThemeSupportSize(3)) {
                            videoMode = mediaDatabase.videoMode;
                        }
                    }
                }
            }

            // The editor receives result code 13 carrying is_complete_setting_video and the final
            // videoMode.
            Intent intent = new Intent();
            intent.putExtra("is_complete_setting_video", true);
            intent.putExtra("videoMode", videoMode);
            setResult(13, intent);
        } else {

            language.equals("zh-CN");

            // New-project path: the default theme is applied with the chosen mode before music is
            // added and the editor is started.
            mediaDatabase.addThemeDefault(false, videoMode, "video");
            // Looks up a theme-music entry by its asset name. If that entry is missing, no music
            // is added and no asset copy is started.
            Map<String, String> map = (Map<String, String>) VideoEditorApplication.getThemeMusicMap().get("music_new_york_love.aac");
            if (map != null) {
                String path = AppConfig.getMusicDir() + map.get("fileName");
                // If the file is on disk, the track is added as clip audio covering 0 to the
                // draft's total duration. If not, the music assets are marked as not copied and a
                // copy is started, so this draft gets no music this time.
                if (new File(path).exists()) {
                    // The duration is stored as a string. Integer.valueOf throws
                    // NumberFormatException if it is not numeric.
                    int duration = Integer.valueOf(map.get("duration"));
                    int totalDuration = mediaDatabase.getTotalDuration();
                    mediaDatabase.addClipAudio(map.get("musicName"),
                            path, 0, duration, duration, true, 0,
                            totalDuration, false, true);
                } else {
                    SettingsUtil.setMusicAssetsCopied(context, false, DeviceInfo.getAppVersionName(context));
                    VideoEditorApplication application = (VideoEditorApplication) getApplicationContext();
                    application.copyAssets(true, false, false, false, false);
                }
            }
            // The updated draft travels to EditorActivity inside the intent, with
            // is_from_editor_choose set to true.
            Intent intent = new Intent(context, EditorActivity.class);
            intent.putExtra("load_type", loadType);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("is_from_editor_choose", true);
            startActivity(intent);
        }
    }

    /**
     * Inflates the background menu, adds one extra item and hides the white item. Its click
     * listener returns false without changing anything.
     */
    public void showSetBgColorPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.video_set_menu_bg_color, popup.getMenu());

        popup.getMenu().add(R.string.share_info_weibo);
        popup.getMenu().findItem(R.id.action_by_white).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        popup.show();
    }

    public void showSetResolutionPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.video_set_menu_resolution, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });
        popup.show();
    }

    /**
     * Routes clicks on the two setting rows to their popups, which anchor on the value text views.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.setting_background) {
            showBackgroundPopup();
        } else if (id == R.id.setting_resolution) {
            showResolutionPopup();
        }
    }

    /**
     * Both branches behave the same: the androidx PopupMenu is used on Lollipop and later, and the
     * framework PopupMenu is used before that.
     */
    private void showBackgroundPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String items[] = {getString(R.string.setting_video_background_white),
                    getString(R.string.setting_video_background_black),
                    getString(R.string.setting_video_background_gause)};

            PopupMenu popup = new PopupMenu(this, backgroundValue);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_bg_color, menu);

            // The menu titles are replaced with the same strings that initViews shows in the
            // label.
            menu.findItem(R.id.action_by_white).setTitle(items[0]);
            menu.findItem(R.id.action_by_black).setTitle(items[1]);
            menu.findItem(R.id.action_by_gause).setTitle(items[2]);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Each pick sets four places at once: the popup index, the draft's
                    // background_color, the saved setting and FxConfig. For example, black gives
                    // index 1, colour 2 and blur off.
                    switch (menuItem.getItemId()) {
                        case R.id.action_by_white:
                            backgroundChoice = 0;
                            mediaDatabase.background_color = 1;
                            SettingsUtil.saveBackgroundColor(context, 1);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 1;
                            break;
                        case R.id.action_by_black:
                            backgroundChoice = 1;
                            mediaDatabase.background_color = 2;
                            SettingsUtil.saveBackgroundColor(context, 2);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 2;
                            break;
                        case R.id.action_by_gause:
                            backgroundChoice = 2;
                            mediaDatabase.background_color = 3;
                            SettingsUtil.saveBackgroundColor(context, 3);
                            FxConfig.gaussBlurBackground = true;
                            FxConfig.backgroundColorType = 3;
                            break;
                        default:
                            break;
                    }

                    // An unmatched id leaves backgroundChoice unchanged, so the label shows the
                    // last pick again, or white before any pick.
                    backgroundLabel.setText(items[backgroundChoice]);
                    return false;
                }
            });
            popup.show();
        } else {
            String items[] = {getString(R.string.setting_video_background_white),
                    getString(R.string.setting_video_background_black),
                    getString(R.string.setting_video_background_gause)};

            android.widget.PopupMenu popup = new android.widget.PopupMenu(this, backgroundValue);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_bg_color, menu);

            menu.findItem(R.id.action_by_white).setTitle(items[0]);
            menu.findItem(R.id.action_by_black).setTitle(items[1]);
            menu.findItem(R.id.action_by_gause).setTitle(items[2]);

            popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_by_white:
                            backgroundChoice = 0;
                            mediaDatabase.background_color = 1;
                            SettingsUtil.saveBackgroundColor(context, 1);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 1;
                            break;
                        case R.id.action_by_black:
                            backgroundChoice = 1;
                            mediaDatabase.background_color = 2;
                            SettingsUtil.saveBackgroundColor(context, 2);
                            FxConfig.gaussBlurBackground = false;
                            FxConfig.backgroundColorType = 2;
                            break;
                        case R.id.action_by_gause:
                            backgroundChoice = 2;
                            mediaDatabase.background_color = 3;
                            SettingsUtil.saveBackgroundColor(context, 3);
                            FxConfig.gaussBlurBackground = true;
                            FxConfig.backgroundColorType = 3;
                            break;
                        default:
                            break;
                    }

                    backgroundLabel.setText(items[backgroundChoice]);
                    return false;
                }
            });
            popup.show();
        }
    }

    /**
     * Which items appear depends on the theme and the clip type. A theme with an id above 1 that
     * does not support size 3 offers widescreen only. With clip type 2, a theme that supports size
     * 3 offers widescreen and square, and any other theme offers all three. Any other clip type
     * offers widescreen and square.
     */
    private void showResolutionPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PopupMenu popup = new PopupMenu(this, resolutionValue);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());
            MenuItem item1 = menu.findItem(R.id.action_by_widescreen_mode);
            MenuItem item2 = menu.findItem(R.id.action_by_square_mode);
            MenuItem item3 = menu.findItem(R.id.action_by_vertical_mode);

            if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
                    !mediaDatabase.getIsThemeSupportSize(3)) {
                modeTitles = new String[]{
                        getString(R.string.video_setting_widescreen_mode_new),
                };
                // Only the widescreen item stays visible, so modeTitles needs just one entry.
                item1.setTitle(modeTitles[0]);
                item2.setVisible(false);
                item3.setVisible(false);
            } else {
                if (clipType == 2) {
                    if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
                            mediaDatabase.getIsThemeSupportSize(3)) {
                        modeTitles = new String[]{
                                getString(R.string.video_setting_widescreen_mode_new),
                                getString(R.string.video_setting_square_mode_new),
                        };
                        item1.setTitle(modeTitles[0]);
                        item2.setTitle(modeTitles[1]);
                        item3.setVisible(false);
                    } else {
                        modeTitles = new String[]{
                                getString(R.string.video_setting_widescreen_mode_new),
                                getString(R.string.video_setting_square_mode),
                                getString(R.string.video_setting_vertical_mode)
                        };
                        item1.setTitle(modeTitles[0]);
                        item2.setTitle(modeTitles[1]);
                        item3.setTitle(modeTitles[2]);
                    }
                } else {
                    modeTitles = new String[]{
                            getString(R.string.video_setting_widescreen_mode_new),
                            getString(R.string.video_setting_square_mode_new),
                    };
                    item1.setTitle(modeTitles[0]);
                    item2.setTitle(modeTitles[1]);
                    item3.setVisible(false);
                }
            }

            // Item ids map to modes 0, 1 and 2, and the mode is written straight into the draft.
            // Only visible items can be picked, and each visible item's index falls inside
            // modeTitles. For example, square sets videoMode 1 and shows modeTitles[1].
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_by_widescreen_mode:
                            videoMode = 0;
                            resolutionChoice = 0;
                            break;
                        case R.id.action_by_square_mode:
                            videoMode = 1;
                            resolutionChoice = 1;
                            break;
                        case R.id.action_by_vertical_mode:
                            videoMode = 2;
                            resolutionChoice = 2;
                            break;
                        default:
                            break;
                    }
                    mediaDatabase.videoMode = videoMode;
                    resolutionLabel.setText(modeTitles[resolutionChoice]);
                    return false;
                }
            });
            popup.show();


        } else {
            // Same item rules as the branch above, using the framework PopupMenu. Its square
            // titles use video_setting_square_mode rather than the _new string.
            android.widget.PopupMenu popup = new android.widget.PopupMenu(this, resolutionValue);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.video_set_menu_resolution, popup.getMenu());

            MenuItem item1 = menu.findItem(R.id.action_by_widescreen_mode);
            MenuItem item2 = menu.findItem(R.id.action_by_square_mode);
            MenuItem item3 = menu.findItem(R.id.action_by_vertical_mode);

            if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
                    !mediaDatabase.getIsThemeSupportSize(3)) {
                modeTitles = new String[]{
                        getString(R.string.video_setting_widescreen_mode_new),
                };
                item1.setTitle(modeTitles[0]);
                item2.setVisible(false);
                item3.setVisible(false);
            } else {
                if (clipType == 2) {
                    if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 &&
                            mediaDatabase.getIsThemeSupportSize(3)) {
                        modeTitles = new String[]{
                                getString(R.string.video_setting_widescreen_mode_new),
                                getString(R.string.video_setting_square_mode),
                        };
                        item1.setTitle(modeTitles[0]);
                        item2.setTitle(modeTitles[1]);
                        item3.setVisible(false);
                    } else {
                        modeTitles = new String[]{
                                getString(R.string.video_setting_widescreen_mode_new),
                                getString(R.string.video_setting_square_mode),
                                getString(R.string.video_setting_vertical_mode),
                        };
                        item1.setTitle(modeTitles[0]);
                        item2.setTitle(modeTitles[1]);
                        item3.setTitle(modeTitles[2]);
                    }
                } else {
                    modeTitles = new String[]{
                            getString(R.string.video_setting_widescreen_mode_new),
                            getString(R.string.video_setting_square_mode),
                    };
                    item1.setTitle(modeTitles[0]);
                    item2.setTitle(modeTitles[1]);
                    item3.setVisible(false);
                }
            }

            // Same mapping as above: the chosen mode goes into both the field and the draft, and
            // the label is taken from modeTitles by resolutionChoice.
            popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_by_widescreen_mode:
                            videoMode = 0;
                            resolutionChoice = 0;
                            break;
                        case R.id.action_by_square_mode:
                            videoMode = 1;
                            resolutionChoice = 1;
                            break;
                        case R.id.action_by_vertical_mode:
                            videoMode = 2;
                            resolutionChoice = 2;
                            break;
                        default:
                            break;
                    }
                    mediaDatabase.videoMode = videoMode;
                    resolutionLabel.setText(modeTitles[resolutionChoice]);
                    return false;
                }
            });
            popup.show();
        }
    }
}
