package com.calretor.videoeditor.slideshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.giphy.MaterialGiphyFragment;
import com.calretor.videoeditor.giphy.MaterialThemeFragment;

/**
 * One category of the material store ("categoryIndex": theme 0, music 1, fx 2, text 3, GIF 4,
 * sticker 5, audio 6, font 7; "categoryTitle"). The GIF category shows the GIF page, where a
 * downloaded GIF is picked ("gif_path"), every other one the material page of its index. Opened
 * from the editor ("is_from_edit_page"), the material page picks a downloaded material: its id
 * goes back as "apply_new_theme_id", which the editor applies.
 */
public class MaterialCategoryActivity extends BaseActivity {

    /** Opens the category of bundle's extras. */
    public static void open(Activity activity, Bundle bundle) {
        activity.startActivity(new Intent(activity, MaterialCategoryActivity.class).putExtras(bundle));
    }

    /** Opens the category of bundle's extras for a result to requestCode. */
    public static void open(Activity activity, Bundle bundle, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MaterialCategoryActivity.class).putExtras(bundle),
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_category);
        String title = getIntent().getStringExtra("categoryTitle");
        if (title != null) {
            setTitle(title);
        }
        if (savedInstanceState != null) {
            return;
        }
        int categoryIndex = getIntent().getIntExtra("categoryIndex", 0);
        boolean fromEditor = getIntent().getBooleanExtra("is_from_edit_page", false);
        Fragment page = categoryIndex == 4
                ? new MaterialGiphyFragment(this, 1, fromEditor, null)
                : new MaterialThemeFragment(this, categoryIndex, true, fromEditor ? 1 : 0);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_material_category, page).commitNow();
        // The pages load once they are shown to the user.
        page.setUserVisibleHint(true);
    }
}
