/*
 * Lists the device's audio files whose folder path contains the app's folder name, newest modified
 * first. onCreate reads the launch extras and, after an export, keeps a toast with the saved path
 * on screen. It then shows a spinner dialog and starts a background thread that waits two seconds
 * and messages the handler. The handler dismisses the dialog and runs loadData, which queries
 * MediaStore, fills the adapter and switches between the list and the empty layout. The adapter
 * reports through onListEmpty when it runs out of items, and that switches back to the empty
 * layout.
 */
package com.priledor.videoeditor.slideshow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.priledor.videoeditor.R;
import com.calretor.videoeditor.VideoEditorApplication;
import com.priledor.videoeditor.adapter.AudioListAdapter;
import com.calretor.videoeditor.model.AppConfig;
import com.priledor.videoeditor.tool.DebugLog;
import com.priledor.videoeditor.tool.ImageDetailInfo;
import com.priledor.videoeditor.util.TimeFormatter;
import com.priledor.videoeditor.util.UriPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyNewMp3Activity extends BaseActivity implements AudioListAdapter.AudioListAdapterListener {
    private ListView listView;
    private AudioListAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * loadData appends matching rows to this list and then hands the whole list to the adapter.
     */
    private List<ImageDetailInfo> musicList = new ArrayList<>();;
    private Context context;
    private  String path;
    private Toolbar toolbar;
    /**
     * Static, so every instance of this activity shares it. The handler acts only while it is
     * non-null and showing.
     */
    public static ProgressDialog progressDialog = null;

    /**
     * Created without a Looper, so it runs on the thread that builds the activity, which is the
     * main thread. The message content is ignored. If the dialog was already dismissed, for
     * instance cancelled by the user, the message does nothing and the list is never loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Log.e("PPPPP", "handleMessage updating");
                refreshView();
            }
        }
    };

    /**
     * The first timer shows the toast at once and then every 3000 ms. The second timer cancels
     * both the toast and the first timer after time ms. For example, time 10000 shows it at about
     * 0, 3000, 6000 and 9000 ms and stops it at 10000 ms.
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
        setContentView(R.layout.activity_my_new_mp3);
        context = this;
        initView();
        Intent i = getIntent();
        boolean export2share = getIntent().getBooleanExtra("export2share", false);
        // Used only in the success toast text.
        path = getIntent().getStringExtra("path");
        boolean exportok = getIntent().getBooleanExtra("exportok", false);
        Log.e("PPPPP", "exportok:" + exportok);

        // The exported path is appended to the success text and kept visible for 10 seconds.
        if (exportok) {
            final Toast toast = Toast.makeText(this, context.getResources().getString(R.string.export_success_new) + path, Toast.LENGTH_LONG);
            showToastRepeatedly(toast, 10000);
        }

        // The last argument makes the dialog non-cancelable, but setCancelable(true) two lines
        // below overrides that.
        progressDialog = ProgressDialog.show(this, "", "", true, false);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);


        // The data load waits here for two seconds and then runs on the main thread through the
        // handler.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    // An interruption only cuts the wait short; the message is still sent.
                    ex.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.home_mp3_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.draftbox_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_my_studio_null);
        // Passing this as the listener lets the adapter call onListEmpty.
        adapter = new AudioListAdapter(this, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshView() {
        loadData();
    }

    private void loadData() {
        DebugLog.log("PPPPP", "MyNewMp3Activity loadData");
        // Matched with contains, so any folder path with this segment in it qualifies. For
        // example, if the folder name were Foo, both /sdcard/Foo and /sdcard/FooBar/sub would
        // match.
        String drafName = File.separator + AppConfig.folderName;

        // All columns are queried, sorted by DATE_MODIFIED descending so the newest files come
        // first.
        Cursor cursor = this.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Audio.Media.DATE_MODIFIED + " desc");

        try {
            // A null cursor throws here. The catch swallows the exception and the finally still
            // runs, so the empty layout is shown.
            if (cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // A path with no slash makes lastIndexOf return -1, and substring(0, -1)
                    // throws. The catch then ends the loop, and later rows are skipped.
                    String folderPath = path.substring(0, path.lastIndexOf("/"));
                    if (folderPath != null && (folderPath.contains(drafName))) {
                        DebugLog.log("PPPPP", "MyNewMp3Activity loadData loop 333 ");
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        long loadDate = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                        ImageDetailInfo musicInfo = new ImageDetailInfo();
                        musicInfo.id = id;
                        musicInfo.path = path;
                        musicInfo.modifiedTime = loadDate;
                        musicInfo.duration = duration;
                        // Strips the text from the last dot on: "song.mp3" becomes "song" and
                        // "a.b.mp3" becomes "a.b". A name with no dot is kept as it is, and a null
                        // name becomes "".
                        musicInfo.displayName = name != null ? (name.lastIndexOf(".") >= 0 ? name.substring(0,name.lastIndexOf(".")) : name) : "";
                        musicInfo.dateText = TimeFormatter.formatTime(musicInfo.modifiedTime);
                        // Rows with zero or negative duration, and names that
                        // UriPathResolver.isExcluded rejects, are dropped.
                        if (musicInfo.duration > 0 && (!UriPathResolver.isExcluded(name))) {
                            DebugLog.log("PPPPP", "MyNewMp3Activity loadData loop 444  add list!");
                            musicList.add(musicInfo);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The adapter gets the items gathered so far, also when a row throws.
            adapter.setItems(musicList);
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // The list is visible only when at least one item was gathered; otherwise the empty
            // layout replaces it.
            if (musicList != null && musicList.size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super.onKeyDown still runs after this call, so the platform's default back handling
            // follows.
            VideoEditorApplication.handleBackKey(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onListEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
