/*
 * Shows a rating dialog on the given activity and records the user's answer in the app's shared
 * preferences. Rate stores the evaluate flag and opens the app's store listing. Later stores the
 * evaluate_tiplater flag instead.
 */
package my.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page and is not asked again
 * ("evaluate"); "Later" asks again after some more exports ("evaluate_tiplater").
 */
public class RatePromptDialog {

    /**
     * Used to build the dialog and, from the Rate handler, to start the store page.
     */
    private final Activity activity;

    public RatePromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        final SharedPreferences preferences = VideoEditorApplication.getPreferences();
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button writes its own flag.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_prompt_title)
                .setMessage(R.string.rate_prompt_message)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes the flag synchronously, before the store page is opened.
                        preferences.edit().putBoolean("evaluate", true).commit();
                        String packageName = activity.getPackageName();
                        try {
                            // The market scheme reaches an installed store app; when no activity
                            // handles it, the ActivityNotFoundException path opens the web listing
                            // instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.rate_prompt_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the later flag is written here; evaluate keeps whatever value it
                        // had.
                        preferences.edit().putBoolean("evaluate_tiplater", true).commit();
                    }
                })
                .show();
    }
}
