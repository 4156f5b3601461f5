/*
 * Exercises MediaDatabase on a temporary folder: addClip's result codes and limits, duration
 * totals, the dominant clip shape, current-clip bounds, camera clip sound, watermark sticker
 * removal and survival through an Intent parcel. Pictures are real PNG files and videos are empty
 * files whose metadata is registered with Robolectric's media retriever shadow, so size, rotation
 * and duration come from that metadata.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;

import com.calretor.videoeditor.bean.SizeBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.xvideo.videoeditor.draft.DraftBoxEntity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaDatabase db;
    private String picture;

    @Before
    public void setUp() throws Exception {
        db = new MediaDatabase(folder.getRoot().getPath(), "temp");
        picture = picture("a.png", 40, 30);
    }

    /**
     * Written with ImageIO as a real PNG, so the picture's size can be read from the file.
     */
    private String picture(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private String video(String name, int width, int height, int rotation, int duration) throws Exception {
        String path = folder.newFile(name).getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        return path;
    }

    @Test
    public void addClipAddsReadableClipsAndSaysWhyOthersAreRefused() throws Exception {
        String hd = video("hd.mp4", 1920, 1080, 90, 5000);
        // 0 means added; the lines below pair each refusal with its expected code.
        assertEquals(0, db.addClip(picture, "image/video", true));
        assertEquals(0, db.addClip(hd, "video", true));
        MediaClip image = db.getClip(0);
        MediaClip video = db.getClip(1);
        assertEquals(VideoEditData.IMAGE_TYPE, image.mediaType);
        assertEquals(40, image.getWidthReal());
        assertEquals(VideoEditData.VIDEO_TYPE, video.mediaType);
        assertEquals(5000, video.duration);
        // A 90° rotation is expected to swap the real size: 1920 x 1080 reads as 1080 wide, 1920
        // tall.
        assertEquals(1080, video.getWidthReal());
        assertEquals(1920, video.getHeightReal());

        // Expected codes: 1 for an 8K frame, 2 for a missing file or a video with no metadata, 3
        // for a text file, 5 when the file is not the kind asked for.
        assertEquals(1, db.addClip(video("8k.mp4", 7680, 4320, 0, 5000), "video", true));
        assertEquals(2, db.addClip(folder.getRoot() + "/missing.jpg", "image", true));
        assertEquals(2, db.addClip(folder.newFile("no-metadata.mp4").getPath(), "video", true));
        assertEquals(3, db.addClip(folder.newFile("notes.txt").getPath(), "image/video", true));
        assertEquals(5, db.addClip(hd, "image", true));
        assertEquals(5, db.addClip(picture, "video", true));
        String uhd = video("uhd.mov", 3840, 2160, 0, 5000);
        // 3840 x 2160 gives 6 when the last argument is true and is added (0) when it is false;
        // until then only the first two clips are kept.
        assertEquals(6, db.addClip(uhd, "video", true));
        assertEquals(2, db.getClipArray().size());
        assertEquals(0, db.addClip(uhd, "video", false));
    }

    @Test
    public void addClipRefusesPastOneHundredClips() {
        for (int i = 0; i < 100; i++) {
            assertEquals(0, db.addClip(picture, "image", true));
        }
        // The 101st picture gets 4 and the count stays at 100.
        assertEquals(4, db.addClip(picture, "image", true));
        assertEquals(100, db.getClipsSize("image/video"));
    }

    @Test
    public void totalDurationCountsKeptPartsAndTransitions() throws Exception {
        db.addClip(picture, "image/video", true);
        db.addClip(video("a.mp4", 1280, 720, 0, 10000), "image/video", true);
        db.addClip(video("b.mp4", 1280, 720, 0, 8000), "image/video", true);
        MediaClip trimmed = db.getClip(1);
        trimmed.startTime = 2000;
        trimmed.endTime = 6000;
        FxTransEntityNew trans = new FxTransEntityNew();
        trans.duration = 500;
        db.getClip(0).fxTransEntityNew = trans;
        db.getClip(2).fxTransEntityNew = trans;

        // Clips 0 and 2 both carry a 500 ms transition, yet the expected total is 500: only one is
        // counted.
        assertEquals(500, db.getTotalTransDuration());
        // The picture counts 2000 ms, clip 1 its kept 2000..6000 = 4000 ms, clip 2 all 8000 ms,
        // plus 500 of transition: 14500.
        assertEquals(2000 + 4000 + 8000 + 500, db.getTotalDuration());
        db.getClip(2).endTime = 9000;
        // An end time of 9000 on the 8000 ms clip is expected to leave the total at 14500.
        assertEquals(2000 + 4000 + 8000 + 500, db.getTotalDuration());
    }

    @Test
    public void clipTypeIsTheShapeMostClipsHave() throws Exception {
        assertEquals(0, db.getClipType()[0]);
        db.addClip(picture, "image", true);
        db.addClip(picture("tall.png", 30, 40), "image", true);
        db.addClip(picture("tall2.png", 30, 40), "image", true);
        Object[] type = db.getClipType();
        // Two of three pictures are 30 x 40 and the expected type is 2; type[1] holds one SizeBean
        // per clip, the first with startX 40, the first picture's width, and type[2] is false.
        assertEquals(2, type[0]);
        assertEquals(3, ((ArrayList<?>) type[1]).size());
        assertEquals(40, ((SizeBean) ((ArrayList<?>) type[1]).get(0)).startX);
        assertEquals(Boolean.FALSE, type[2]);
    }

    @Test
    public void currentClipIsNullOutOfRange() {
        db.addClip(picture, "image", true);
        db.setCurrentClip(0);
        assertSame(db.getClip(0), db.getCurrentClip());
        // With one clip, index 1 and index -1 both give null.
        db.setCurrentClip(1);
        assertNull(db.getCurrentClip());
        assertNull(db.getClip(-1));
    }

    @Test
    public void cameraClipSoundFollowsItsClipAndComesBackAfterTheListIsCleared() throws Exception {
        db.addClip(picture, "image/video", true);
        db.addClip(video("cam.mp4", 1280, 720, 0, 3000), "image/video", true);
        db.getClip(1).isCameraClip = true;
        db.addCameraClipAudio();
        // A second call adds no second sound; the one sound spans 2000..5000 ms, after the 2000 ms
        // picture and across the 3000 ms camera clip.
        db.addCameraClipAudio();
        assertEquals(1, db.getSoundList().size());
        SoundEntity sound = db.getSoundList().get(0);
        assertTrue(sound.isCamera);
        assertEquals(2000, sound.gVideoStartTime);
        assertEquals(5000, sound.gVideoEndTime);

        db.getSoundList().clear();
        db.getClip(0).duration = 1000;
        // With the list emptied and the picture cut to 1000 ms, the sound is added again starting
        // at 1000.
        db.upCameraClipAudio();
        assertEquals(1, db.getSoundList().size());
        assertEquals(1000, db.getSoundList().get(0).gVideoStartTime);
    }

    @Test
    public void deleteWaterMarkStickerRemovesOnlyThatName() {
        FxStickerEntity mark = new FxStickerEntity();
        mark.name = "WaterMark";
        FxStickerEntity other = new FxStickerEntity();
        other.name = "logo";
        db.getWaterMarkStickerList().add(mark);
        db.getWaterMarkStickerList().add(other);
        // Only the sticker named WaterMark goes; the other stays as the same instance.
        db.deleteWaterMarkSticker("WaterMark");
        assertEquals(1, db.getWaterMarkStickerList().size());
        assertSame(other, db.getWaterMarkStickerList().get(0));
    }

    @Test
    public void projectSurvivesAnIntentParcelRoundTrip() {
        db.addClip(picture, "image", true);
        db.addClipAudio("song", "/m/song.mp3", 0, 4000, 4000, true, 0, 2000, false, true);
        db.titleEntity = new FxTitleEntity();
        db.titleEntity.fxThemeId = 3;
        db.getClip(0).fxTransEntityNew = new FxTransEntityNew();
        db.getTextList().add(new TextEntity());
        Intent intent = new Intent();
        // The database travels as a Serializable extra, and again inside a DraftBoxEntity.
        intent.putExtra("serializableImgData", db);
        intent.putExtra("draftboxentity", new DraftBoxEntity(db, "draft"));

        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; it is rewound to 0 so the Intent is read from
        // the start.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // A deserialised copy, checked field by field against the original.
        MediaDatabase copy = (MediaDatabase) back.getSerializableExtra("serializableImgData");
        assertEquals(picture, copy.getClip(0).path);
        assertEquals(db.getTotalDuration(), copy.getTotalDuration());
        assertEquals("song", copy.getSoundList().get(0).name);
        assertTrue(copy.getSoundList().get(0).isTheme);
        assertEquals(3, copy.getTitleEntity().fxThemeId);
        assertEquals(1, copy.getTextList().size());
        DraftBoxEntity draft = (DraftBoxEntity) back.getSerializableExtra("draftboxentity");
        assertEquals(1, draft.getMediaDatabase().getClipArray().size());
    }
}
