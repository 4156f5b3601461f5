/*
 * Tests the entry screens other apps reach with send, view, edit and multiple-send intents for a
 * video. Each single-video entry forwards the video to TrimActivity with its own editor_type, the
 * path, the file name and a playlist, then finishes. The multiple-send entry forwards to the clip
 * selection screen. A file that cannot be read as a video raises a toast. The helpers video and
 * deliver are public static; TrimMultiSelectClipActivityTest uses video.
 */
package com.priledor.videoeditor.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.calretor.videoeditor.slideshow.activity.TrimActivity;
import com.priledor.videoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrimEntryActivitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 10 s, 1280x720 video file, as another app hands it over. */
    public static Uri video(File file) throws Exception {
        // Writes 1000 zero bytes so the file exists with a known size. The duration and size come
        // from the shadow retriever, not from the bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1000]);
        }
        String path = file.getPath();
        // ShadowMediaMetadataRetriever answers for this path: 10000 ms long, 1280 by 720.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // For a file Uri, getPath returns the file path, which is what the entries are expected to
        // forward.
        return Uri.fromFile(file);
    }

    /** As the system does: the app's activity the outside intent resolves to is started with it. */
    public static Activity deliver(Intent intent, Class<? extends Activity> entry) {
        List<String> names = new ArrayList<String>();
        // Matching uses the intent filters the manifest declares, just as the system's chooser
        // does.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            names.add(info.activityInfo.name);
        }
        // When the entry is not among the matches, the failure message lists the classes that
        // were.
        assertTrue(intent + " reaches " + names, names.contains(entry.getName()));
        // Pinning the intent to the entry, as the system does after the user chooses, keeps the
        // action, data and extras.
        intent.setClassName(RuntimeEnvironment.getApplication(), entry.getName());
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    @Test
    public void eachOutsideEntryTakesTheVideoAndOpensItsTool() throws Exception {
        Uri clip = video(folder.newFile("trip.mp4"));
        // another app's "open with" list shows each of the five entries under its own name
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Set<String> labels = new HashSet<String>();
        // The labels go into a set, so five distinct names must come back for a view intent.
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"), 0)) {
            labels.add(info.loadLabel(pm).toString());
        }
        assertEquals(5, labels.size());
        // Each row holds the outside intent, the entry class expected to take it and the
        // editor_type it must forward. The two view rows differ only in the entry that deliver
        // pins.
        Object[][] entries = {
                {new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, clip),
                        TrimCompressSendActivity.class, "compress_send"},
                {new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"), TrimCompressViewActivity.class, "compress"},
                {new Intent(Intent.ACTION_EDIT).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, clip),
                        TrimFastViewActivity.class, "trim"},
                {new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4"), TrimReverseViewActivity.class, "video_reverse"},
        };
        for (Object[] entry : entries) {
            // The cast from Object is unchecked; each row's second element is an Activity class.
            @SuppressWarnings("unchecked")
            Activity activity = deliver((Intent) entry[0], (Class<? extends Activity>) entry[1]);
            Intent trim = shadowOf(activity).getNextStartedActivity();
            assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
            assertEquals(entry[2], trim.getStringExtra("editor_type"));
            assertEquals(clip.getPath(), trim.getStringExtra("path"));
            assertEquals("trip.mp4", trim.getStringExtra("name"));
            // The playlist holds the path as its first item.
            assertEquals(clip.getPath(), trim.getStringArrayListExtra("playlist").get(0));
            assertTrue(activity.isFinishing());
        }

        // first.mp4 comes first and trip.mp4 second in the shared list.
        ArrayList<Uri> clips = new ArrayList<Uri>();
        clips.add(video(folder.newFile("first.mp4")));
        clips.add(clip);
        Activity multi = deliver(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/mp4")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, clips), TrimMultiViewActivity.class);
        Intent select = shadowOf(multi).getNextStartedActivity();
        assertEquals(TrimMultiSelectClipActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("multi_trim", select.getStringExtra("editor_type"));
        // The selection screen runs with the forwarded intent, and its name view must show the
        // second stream, trip.mp4.
        Activity parts = Robolectric.buildActivity(TrimMultiSelectClipActivity.class, select).setup().get();
        assertEquals("trip.mp4", ((TextView) parts.findViewById(R.id.tv_multi_trim_name)).getText().toString());
    }

    @Test
    public void compressAndSendOfSeveralStreamsTakesTheVideoItCanReadWhenTheLastIsUnreadable() throws Exception {
        // The second stream points at a provider that does not exist in the test, so only the
        // first can be read, and its path is the one forwarded.
        ArrayList<Uri> streams = new ArrayList<Uri>();
        streams.add(video(folder.newFile("trip.mp4")));
        streams.add(Uri.parse("content://org.example.gone/video/1"));
        Activity activity = deliver(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/mp4")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams), TrimCompressSendActivity.class);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(streams.get(0).getPath(), trim.getStringExtra("path"));
    }

    @Test
    public void aFileThatIsNoVideoIsToldOfAndGoesNoFurther() throws Exception {
        // The new file is empty and has no metadata registered for it, so it is not recognised as
        // a video.
        File text = folder.newFile("notes.txt");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(text), "video/mp4");
        Activity activity = deliver(intent, TrimFastViewActivity.class);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.unregnizeformat)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
