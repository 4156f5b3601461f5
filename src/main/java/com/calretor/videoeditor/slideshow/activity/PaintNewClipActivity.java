package com.calretor.videoeditor.slideshow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.model.AppConfig;
import com.calretor.videoeditor.tool.Logger;
import com.calretor.videoeditor.tool.ToastUtil;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes a blank clip for the editor: a picture of the tapped colour, of the editor's preview size
 * ("glWidthEditor" x "glHeightEditor"). It goes back as the one clip of a project in
 * "serializableImgData" (RESULT_OK), which the editor appends to its own.
 */
public class PaintNewClipActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "PaintNewClipActivity";
    /** The colours of R.array.paint_clip_colour_names, in its order. */
    private static final int[] COLOURS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW};
    /** Size of the picture when the editor gave none. */
    private static final int DEFAULT_SIZE = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_list);
        ListView listView = (ListView) findViewById(R.id.lv_config_items);
        listView.setAdapter(ArrayAdapter.createFromResource(this, R.array.paint_clip_colour_names,
                android.R.layout.simple_list_item_1));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int width = getIntent().getIntExtra("glWidthEditor", 0);
        int height = getIntent().getIntExtra("glHeightEditor", 0);
        File dir = new File(AppConfig.getWorkDir(3));
        dir.mkdirs();
        File picture = new File(dir, "blank_" + System.currentTimeMillis() + ".png");
        MediaDatabase clips = new MediaDatabase(AppConfig.getWorkDir(3), AppConfig.getTempDir());
        if (!writeBlankPicture(picture, width > 0 ? width : DEFAULT_SIZE, height > 0 ? height : DEFAULT_SIZE,
                COLOURS[position]) || clips.addClip(picture.getPath(), "image", false) != 0) {
            ToastUtil.show(R.string.paint_clip_failed);
            return;
        }
        Intent data = new Intent();
        data.putExtra("serializableImgData", clips);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Writes a PNG of width x height filled with colour; false when it can't be written. */
    static boolean writeBlankPicture(File file, int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "can't write " + file + ": " + e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
