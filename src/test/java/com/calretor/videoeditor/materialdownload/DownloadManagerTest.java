/*
 * Runs DownloadManager against a local HttpServer. The server serves a zip holding one audio.mp3
 * entry and a 50000-byte gif payload, honours a Range start, and answers 404 for /missing. A
 * listener installed on the application records progress, failure and finish events, and its latch
 * opens on the first finish or failure so the test thread can wait for the background download.
 * The tests check the written file, the state logged through the downloader's task dao, and the
 * application's material and task maps.
 */
package com.calretor.videoeditor.materialdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calretor.videoeditor.VideoEditorApplication;
import com.calretor.videoeditor.entity.DownloadTask;
import com.calretor.videoeditor.entity.Material;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * These bytes are both the gif payload and the zip's audio entry, so either output file can be
     * compared with them.
     */
    private final byte[] gif = new byte[50000];
    private byte[] zip;
    private final List<String> events = new ArrayList<String>();
    /**
     * A fresh latch for each test, released by the first onDownloadFinished or onDownloadFailed.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private VideoEditorApplication app;

    @Before
    public void setUp() throws Exception {
        Arrays.fill(gif, (byte) 7);
        gif[0] = 'G';
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zipOut = new ZipOutputStream(bytes);
        zipOut.putNextEntry(new ZipEntry("audio.mp3"));
        zipOut.write(gif);
        zipOut.close();
        zip = bytes.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                // Only /42.zip returns the zip; every other path returns the gif bytes.
                byte[] body = path.equals("/42.zip") ? zip : gif;
                int code = path.equals("/missing") ? 404 : 200;
                if (range != null) {
                    // Reads the start offset from a header of the form "bytes=N-" by cutting after
                    // the six-character prefix and before the final dash; "bytes=20000-" gives
                    // 20000. The reply is then the tail from that offset, with code 206.
                    int from = Integer.parseInt(range.substring(6, range.length() - 1));
                    body = Arrays.copyOfRange(body, from, body.length);
                    code = 206;
                }
                // A length of -1 means no response body, which matches writing nothing below for a
                // 404.
                exchange.sendResponseHeaders(code, code == 404 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (code != 404) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();

        app = VideoEditorApplication.getInstance();
        // The listener is set on the application singleton, which is where the download reports
        // its events.
        app.materialDownloadListener = new MaterialDownloadListener() {
            @Override
            public void onDownloadProgress(Object object) {
                events.add("progress " + ((DownloadTask) object).getProgress());
            }

            @Override
            public void onDownloadFailed(Exception e, String msg, Object object) {
                events.add("failed");
                done.countDown();
            }

            @Override
            public void onDownloadFinished(Object object) {
                events.add("finished");
                done.countDown();
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadTask task(String path, String id) {
        DownloadTask task = new DownloadTask();
        // The port is read from the started server, so each test's URL points at it.
        task.zipUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        task.sFilePath = folder.getRoot().getAbsolutePath();
        task.sFileName = id + ".zip";
        task.materialID = id;
        task.materialType = 4;
        return task;
    }

    @Test
    public void materialPackageIsDownloadedUnpackedAndLogged() throws Exception {
        // startDownload returns the id and "0" at once; the transfer continues on another thread.
        String[] started = DownloadManager.startDownload(task("/42.zip", "42"), app);
        assertArrayEquals(new String[]{"42", "0"}, started);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("finished", events.get(events.size() - 1));
        // The last progress before finishing is 1000, the full value on the scale getProgress
        // reports.
        assertEquals("progress 1000", events.get(events.size() - 2));
        // The zip is unpacked into a folder named after the id followed by "material" under
        // sFilePath, the same path FileDownLogDao builds.
        assertArrayEquals(gif, Files.readAllBytes(new File(folder.getRoot(), "42material/audio.mp3").toPath()));
        assertEquals(3, app.getDownloader().taskDao.queryByMaterialId(42).state);
        assertEquals(Integer.valueOf(3), app.getMaterialMap().get("42"));

        // a list showing material 42 and a new one takes the logged state
        app.getMaterialMap().clear();
        ArrayList<Material> list = new Gson().fromJson("[{\"id\":42},{\"id\":43}]",
                new com.google.gson.reflect.TypeToken<ArrayList<Material>>() { }.getType());
        MaterialDownloadManager.updateDownloadStates(app, list);
        assertEquals(Integer.valueOf(3), app.getMaterialMap().get("42"));
        // Material 43 was never logged, so it gets no entry.
        assertEquals(null, app.getMaterialMap().get("43"));
    }

    @Test
    public void pausedGifResumesFromWhereItStopped() throws Exception {
        // Task for a gif: type 12, category 1 and gif id "abc". Its file is abc.gif under
        // sFilePath, not the sFileName given by the helper.
        DownloadTask task = task("/abc.gif", "0");
        task.materialType = 12;
        task.materialCategory = 1;
        task.materialGiphyId = "abc";
        task.downloadLength = 20000;
        task.fileSize = gif.length;
        // The 20000-byte partial file matches downloadLength, so the download should ask for a
        // Range starting at 20000.
        OutputStream part = new FileOutputStream(new File(folder.getRoot(), "abc.gif"));
        part.write(gif, 0, 20000);
        part.close();

        assertEquals("0", DownloadManager.startDownload(task, app)[1]);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        int firstProgress = Integer.parseInt(events.get(0).substring("progress ".length()));
        // 20000 of 50000 bytes is 400 on the 1000 scale, so a first report above 400 shows the
        // download resumed instead of starting from 0.
        assertTrue(firstProgress > 400);
        // The tail is appended to the partial file, giving back the whole gif.
        assertArrayEquals(gif, Files.readAllBytes(new File(folder.getRoot(), "abc.gif").toPath()));
        assertEquals(3, app.getDownloader().taskDao.queryByGiphyId("abc").state);
    }

    @Test
    public void failedDownloadIsReportedAndLoggedForResuming() throws Exception {
        // /missing gets a 404 with no body.
        DownloadManager.startDownload(task("/missing", "44"), app);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The failure is the only event; no progress is reported.
        assertEquals(Arrays.asList("failed"), events);
        // State 6 is recorded both in the log and in the application's task map under the id.
        assertEquals(6, app.getDownloader().taskDao.queryByMaterialId(44).state);
        assertEquals(6, app.getTaskList().get("44").state);
    }
}
