/*
 * Splash screen: once storage write permission is held or granted, it waits 5 seconds and then
 * opens MainActivity. onCreate also starts font scanning, tracks the launch, sets
 * MainActivity.editorReady and resets a stored preference to 0. The delayed task reads a static
 * isResumed flag kept by onResume and onPause, and finishes instead of navigating if the splash is
 * no longer in front. onDestroy cancels any pending task. In pick mode, only the first splash of
 * the process schedules the timer; later ones finish at once.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.priledor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.slideshow.activity.MainActivity;
import com.priledor.videoeditor.tracking.ActivityTracker;
import com.priledor.videoeditor.tool.DebugLog;
import com.calretor.videoeditor.tool.ToastUtil;
import com.calretor.videoeditor.util.PermissionUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

import my.config.LayoutMode;

public class SplashActivity extends BaseActivity {
    public static boolean pickMode = false;

    /**
     * Static, so it lasts as long as the process; it is cleared the first time the timer is
     * scheduled from either path.
     */
    private static boolean firstRun = true;

    private static String serverUrl = "http://media.example";
    private static String appId = "YOUR_APP_ID";

    /**
     * Static and written only by onResume and onPause; the delayed tasks read it to decide between
     * navigating and finishing.
     */
    private static boolean isResumed = false;

    int bufferSize = 2048;
    int counter = 0;
    byte[] buffer = new byte[bufferSize];
    int lastValue = -1;
    public final int firstConst = 0x1;
    public final int secondConst = 0x2;
    /**
     * Created with the activity on the main thread, so posted tasks run there and may call UI
     * methods.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.debug("ADMOB", "SplashActivity onCreate");

        // When the intent was delivered to bring an existing task forward, this new instance
        // closes so the running screen stays as it is.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (LayoutMode.getMode() == 1) {
            setContentView(R.layout.new1_activity_splash);
        } else {
            setContentView(R.layout.activity_main);
        }

        FontCenter.getInstance().onUse();
        VideoEditorApplication.scanFonts((FontScanCallBack) null);
        pickMode = Intent.ACTION_PICK.equals(getIntent().getAction());

        PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the write-permission result picks the branch below.
        boolean havePermission = PermissionUtil.hasPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (havePermission) {
            if (pickMode && !firstRun) {
                finish();
            } else {
                firstRun = false;
                // If the user left the splash within the 5000 ms, isResumed is false and the
                // activity finishes without opening MainActivity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.debug("ADMOB", "SplashActivity 5000ms timer run222");

                        if (!isResumed) {
                            finish();
                            return;
                        }

                        ActivityNavigator.navigate(SplashActivity.this, MainActivity.class);
                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                        finish();
                    }
                }, 5000);
            }
        } else {
            // Request code 1 is the only one onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(this,  new String[]  { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE },1);
        }


        DebugLog.debug("ADMOB", "SplashActivity load Admob ads");

        ActivityTracker.getInstance(this).track(0);

        MainActivity.editorReady = true;
        // The value is reset to 0 on every creation that gets past the bring-to-front check; apply
        // writes it asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("REMOTE_SHOW_VIDEOADS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("REMOTE_SHOW_VIDEOADS", 0);
        edit.apply();


    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        DebugLog.debug("ADMOB", "SplashActivity onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        DebugLog.debug("ADMOB", "SplashActivity onResume");
    }

    @Override
    public void onDestroy() {
        // Removing the pending task stops it from running against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        DebugLog.log(null,"onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + DebugLog.arrayToString(permissions) + " grantResults:" + DebugLog.arrayToString(grantResults));
        if (requestCode == 1) {
            // Only grantResults[0] is checked; it belongs to WRITE_EXTERNAL_STORAGE, the first
            // entry in the request array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pickMode && !firstRun) {
                    finish();
                } else {
                    firstRun = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.debug("ADMOB", "SplashActivity 5000ms timer run");
                            if (!isResumed) {
                                finish();
                                return;
                            }

                            ActivityNavigator.navigate(SplashActivity.this, MainActivity.class);
                            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                            finish();
                        }
                    }, 5000);
                }
            } else {
                // On refusal the user sees a toast and the splash closes without opening
                // MainActivity.
                ToastUtil.show(R.string.user_refuse_permission_write_storage_tip);
                finish();
            }
        }
    }
}
