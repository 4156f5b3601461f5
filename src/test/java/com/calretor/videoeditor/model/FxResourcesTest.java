/*
 * Checks FxResources against a theme config written to disk and against its fixed tables. The
 * first test writes a config into the theme storage folder and loads it. It then edits the title
 * through ThemeTitleUtil and clears FxResources, so the next load has to read the saved file
 * again. The second test reads single entries from the filter and theme tables and samples the
 * auto-value sequence.
 */
package com.calretor.videoeditor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calretor.videoeditor.helper.FxThemeEntity;
import com.calretor.videoeditor.helper.U3dThemeEffect;
import com.calretor.videoeditor.theme.ThemeTitleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class FxResourcesTest {

    @Test
    public void downloadedThemeIsReadFromItsFolderAndKeepsAnEditedTitle() throws Exception {
        File dir = new File(AppConfig.getThemeStoragePath() + "7material");
        dir.mkdirs();
        // The config names a music file and a background number and lists two effects; only the
        // first effect has a title and a ratio, and the test reads back only that title.
        try (FileWriter writer = new FileWriter(new File(dir, ThemeTitleUtil.CONFIG_FILE))) {
            writer.write("{\"music\":\"song.aac\",\"background\":2,"
                    + "\"effects\":[{\"type\":3,\"title\":\"Hello\",\"ratio\":2.5},{\"type\":4}]}");
        }
        // Theme 7 is expected to come from the folder named after it, created just above.
        FxThemeEntity theme = FxResources.loadThemeEntity(7, 3);
        assertEquals("song.aac", theme.musicConfig);
        assertEquals(2, theme.backgroundColor);
        assertEquals(2, theme.u3dThemeEffectArr.size());
        U3dThemeEffect title = theme.u3dThemeEffectArr.get(0);
        assertEquals("Hello", title.textTitle);

        title.textTitle = "Summer";
        ThemeTitleUtil.saveThemeTitle(theme.u3dThemePath, title);
        // Without clearing, the next load could hand back the same cached entity, whose title was
        // already changed to "Summer" in memory. The check would then pass without the saved file
        // ever being read.
        FxResources.clear();
        assertEquals("Summer", FxResources.loadThemeEntity(7, 3).u3dThemeEffectArr.get(0).textTitle);
        // No folder was written for theme 8, so a null result is expected instead of an exception.
        assertNull(FxResources.loadThemeEntity(8, 4));
    }

    @Test
    public void filterTableAndAutoFilters() {
        int id = FxResources.getFilterId(5);
        // Looking up the filter id made from 5 is expected to give back 5 in column 0.
        assertEquals(Integer.valueOf(5), FxResources.getFilterInfo(id, 0));
        assertEquals("CLICK_EDITOR_SCREEN_FILTER_SEPIA", FxResources.getEffectLabel(id, 3));
        assertEquals(Integer.valueOf(0), FxResources.getThemeInfo(9, 1));
        // The expected sequence counts 1 at index 0 and 30 at index 29, then starts over at 1 at
        // index 30.
        int[] auto = FxResources.getAutoValues(32, FxResources.FxAutoType.FX_AUTO, false);
        assertEquals(1, auto[0]);
        assertEquals(30, auto[29]);
        assertEquals(1, auto[30]);
    }
}
