/*
 * Binds one home-grid item through ImageGridAdapter. The "icon" and "text" keys map by position
 * onto itemImage and itemSize. The test then checks that, once the grid reports a fling, a newly
 * bound item gets no image.
 */
package com.calretor.videoeditor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGridAdapterTest {

    /** The home grid: "icon" holds a drawable id as text, "text" the label. */
    @Test
    public void bindsLabelAndIconButNoIconWhileFlinging() {
        Context context = RuntimeEnvironment.getApplication();
        List<HashMap<String, String>> items = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        // The icon is stored as the drawable id in text form; the adapter has to parse it back to
        // an int.
        map.put("icon", String.valueOf(R.drawable.ic_progress_pie_image));
        map.put("text", "Trim");
        items.add(map);
        // The from and to arrays pair by index, so "icon" fills itemImage and "text" fills
        // itemSize.
        ImageGridAdapter<HashMap<String, String>> adapter = new ImageGridAdapter<>(context, items,
                R.layout.gridview_item, new String[]{"icon", "text"}, new int[]{R.id.itemImage, R.id.itemSize});
        GridView grid = new GridView(context);

        View item = adapter.getView(0, null, grid);
        assertEquals("Trim", ((TextView) item.findViewById(R.id.itemSize)).getText().toString());
        // Robolectric's shadow drawable records the resource id it was created from, which
        // confirms that the text was turned back into the same drawable id.
        assertEquals(R.drawable.ic_progress_pie_image,
                shadowOf(((ImageView) item.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());

        // Calling the scroll callback directly puts the adapter into the fling state.
        adapter.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // A fresh view, with null convertView, ensures the missing drawable is not left over from
        // the earlier bind.
        View flung = adapter.getView(0, null, grid);
        assertNull(((ImageView) flung.findViewById(R.id.itemImage)).getDrawable());
    }
}
