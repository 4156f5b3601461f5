/*
 * Binds the rows of an EffectListAdapter built in theme mode and checks which markers each row
 * shows. The store entry shows the new badge until SettingsUtil records the store as opened. The
 * selected theme shows its mark, and a theme with source 1 shows its download icon with its
 * progress bar hidden.
 */
package com.calretor.videoeditor.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.calretor.videoeditor.R;
import com.calretor.videoeditor.helper.MaterialItem;
import com.calretor.videoeditor.tool.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectListAdapterTest {

    /**
     * Only id and source vary; every item shares one icon.
     */
    private static MaterialItem item(int id, int source) {
        MaterialItem item = new MaterialItem();
        item.id = id;
        item.iconRes = R.drawable.ic_effect_new;
        item.source = source;
        return item;
    }

    /** The theme row: store entry first, then a theme the server lists but that is not stored. */
    @Test
    public void themeRowMarksStoreEntryChosenThemeAndDownload() {
        Context context = RuntimeEnvironment.getApplication();
        List<MaterialItem> items = new ArrayList<>();
        items.add(item(-2, 0));
        items.add(item(5, 1));
        EffectListAdapter adapter = new EffectListAdapter(context, items, true, 0);
        // Selecting id 5 marks that row, and the store entry with id -2 stays unmarked.
        adapter.setSelectedThemeId(5);
        LinearLayout parent = new LinearLayout(context);

        View store = adapter.getView(0, null, parent);
        View theme = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, store.findViewById(R.id.iv_effect_new).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.iv_effect_mark).getVisibility());
        assertEquals(View.VISIBLE, theme.findViewById(R.id.iv_effect_mark).getVisibility());
        // the editor finds the download views by tag
        assertEquals(View.VISIBLE, theme.findViewWithTag("iv_down5").getVisibility());
        // The tags are "iv_down" and "pb" followed by the item id, here 5.
        assertEquals(View.GONE, theme.findViewWithTag("pb5").getVisibility());

        // The flag is read at bind time, so rebinding the recycled store view afterwards hides the
        // badge. Passing store as convertView also exercises view reuse.
        SettingsUtil.setThemeStoreOpened(context, true);
        assertEquals(View.GONE, adapter.getView(0, store, parent).findViewById(R.id.iv_effect_new).getVisibility());
    }
}
