/*
 * Runs FileDownLogDao against the Robolectric application's database: it logs download tasks,
 * updates their progress and state, lists completed ones by type and deletes them. Materials are
 * looked up by their numeric material id. A gif task gets an id assigned when it is saved and is
 * looked up and deleted by its gif id instead.
 */
package com.calretor.videoeditor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.MaterialItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownLogDaoTest {

    private final FileDownLogDao dao = new FileDownLogDao(RuntimeEnvironment.getApplication());

    /**
     * Every task starts in state 1 with save path "/save".
     */
    private static DownloadTask task(String id, int type, int sort) {
        DownloadTask t = new DownloadTask();
        t.materialID = id;
        t.materialType = type;
        t.materialSort = sort;
        t.state = 1;
        t.sFilePath = "/save";
        return t;
    }

    @Test
    public void materialDownloadIsLoggedProgressedListedAndDeleted() {
        DownloadTask first = task("41", 4, 1);
        DownloadTask second = task("42", 4, 2);
        dao.saveDownloadInfo(first);
        dao.saveDownloadInfo(second);
        // A type-5 task is logged so that listing by type 4 must leave it out.
        dao.saveDownloadInfo(task("43", 5, 3));

        first.downloadLength = 500;
        first.fileSize = 1000;
        first.state = 3;
        // updateProgress stores length, size and state, and the query returns them.
        dao.updateProgress(first);
        DownloadTask found = dao.queryByMaterialId(41);
        assertEquals(500, found.downloadLength);
        assertEquals(3, found.state);

        second.state = 3;
        dao.updateProgress(second);
        // Both type-4 tasks now have state 3 and are listed. The type-5 task, still in state 1, is
        // not.
        List<MaterialItem2> done = dao.listCompletedByType(4);
        assertEquals(2, done.size());
        // 42, with sort 2, comes before 41, with sort 1, so higher materialSort is listed first.
        assertEquals(42, done.get(0).getId());
        // The save path joins sFilePath, the id followed by "material", and audio.mp3: "/save" +
        // "/41material/audio.mp3".
        assertEquals("/save/41material/audio.mp3", done.get(1).getSavePath());

        dao.deleteByMaterialId(41);
        assertNull(dao.queryByMaterialId(41));
        // After the delete only 42 remains among the completed type-4 tasks.
        assertEquals(1, dao.listCompletedByType(4).size());
    }

    @Test
    public void gifDownloadGetsItsOwnIdAndIsFoundAndProgressedByGifId() {
        DownloadTask gif = task("0", 12, 0);
        gif.materialCategory = 1;
        gif.materialGiphyId = "abcGif";
        dao.saveDownloadInfo(gif);
        // saveDownloadInfo writes the assigned id back into the task object passed in.
        assertEquals("1200001", gif.materialID);

        gif.downloadLength = 70;
        gif.state = 3;
        dao.updateProgress(gif);
        // The progress written for the gif task is read back through its gif id.
        DownloadTask found = dao.queryByGiphyId("abcGif");
        assertEquals("1200001", found.materialID);
        assertEquals(70, found.downloadLength);
        assertEquals(3, found.state);

        dao.deleteByGiphyId("abcGif");
        assertNull(dao.queryByGiphyId("abcGif"));
    }
}
