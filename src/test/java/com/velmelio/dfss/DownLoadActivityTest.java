/*
 * Runs DownLoadActivity against a local JDK HttpServer that serves a generated ROM image. It
 * checks the file written to external storage, the progress views, the saved version and the
 * screen started next. Each test opens the screen with the server's URL and a version name, then
 * spins the main looper until the status text matches, since results arrive as posted work.
 * /rom.bin honours a Range header so resuming can be checked, and /slow.bin holds back its second
 * half until the latch is released.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {

    /**
     * Filled in startServer so each byte depends on its index, and a shifted or dropped chunk
     * fails the array comparison.
     */
    private final byte[] rom = new byte[300000];
    /**
     * The Range header of each /rom.bin request in arrival order, or null when none was sent.
     */
    private final List<String> ranges = new ArrayList<String>();
    private final CountDownLatch rest = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < rom.length; i++) {
            // The index times 31, kept to the low byte: index 2 holds 62, and index 9 holds 279 -
            // 256 = 23.
            rom[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rom.bin", (HttpExchange ex) -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Strips every non-digit, so "bytes=100000-" gives 100000 and the reply is 206 with
            // the last 200000 bytes; with no header the whole file goes out with 200.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.sendResponseHeaders(range == null ? 200 : 206, rom.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(rom, from, rom.length - from);
            }
        });
        // Sends the first half, then the rest once the test lets it (10 s at most).
        server.createContext("/slow.bin", (HttpExchange ex) -> {
            ex.sendResponseHeaders(200, rom.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(rom, 0, rom.length / 2);
                out.flush();
                // Bounded, so the handler thread is not left waiting forever if the latch is never
                // released.
                rest.await(10, TimeUnit.SECONDS);
                out.write(rom, rom.length / 2, rom.length - rom.length / 2);
            } catch (InterruptedException e) {
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ActivityController<DownLoadActivity> open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name)
                .putExtra("server_romversion", "V2.1.bin");
        // The tests press nothing before waiting, so the download must begin from the lifecycle
        // alone.
        return Robolectric.buildActivity(DownLoadActivity.class, intent).setup();
    }

    /** Runs the main looper until the status reads as given, or for 10 s. */
    private static void waitFor(DownLoadActivity activity, String status) throws InterruptedException {
        TextView text = (TextView) activity.findViewById(R.id.tv_upload);
        // 500 rounds of 20 ms give the 10 s bound, and the status is matched as a regular
        // expression, so alternatives can be awaited together.
        for (int i = 0; i < 500 && !text.getText().toString().matches(status); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private DownLoadActivity download(String name) throws InterruptedException {
        DownLoadActivity activity = open(name).get();
        // Stops on either the done or the retry message, so a failed download returns without
        // running out the 10 s.
        waitFor(activity, "下载(完成|失败，请重试)");
        return activity;
    }

    private File romFile() {
        return new File(Environment.getExternalStorageDirectory(), "V2.1.bin");
    }

    @Test
    public void theRomIsWrittenWithProgressThenTheUpdateScreenOpens() throws Exception {
        DownLoadActivity activity = download("rom.bin");

        assertArrayEquals(rom, Files.readAllBytes(romFile().toPath()));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.download_bar)).getProgress());
        assertEquals("V2.1.bin", activity.getSharedPreferences("shared_login", 0).getString("app_romversion", null));
        assertEquals(UpdateRomActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPartFileIsResumedAndAMissingOneFails() throws Exception {
        // A file already holding the first 100000 bytes stands for an interrupted download.
        try (FileOutputStream out = new FileOutputStream(romFile())) {
            out.write(rom, 0, 100000);
        }
        download("rom.bin");
        assertEquals("bytes=100000-", ranges.get(0));
        assertArrayEquals(rom, Files.readAllBytes(romFile().toPath()));

        // No context is registered for /none.bin, so the server answers 404 and the retry message
        // must show.
        DownLoadActivity failed = download("none.bin");
        assertEquals("下载失败，请重试", ((TextView) failed.findViewById(R.id.tv_upload)).getText().toString());
    }

    @Test
    public void leavingTheScreenStopsTheDownload() throws Exception {
        ActivityController<DownLoadActivity> screen = open("slow.bin");
        DownLoadActivity activity = screen.get();
        waitFor(activity, "正在下载ROM，请勿退出软件...");
        // Back is pressed and the screen torn down while only half the file has arrived.
        activity.findViewById(R.id.download_back).performClick();
        screen.pause().stop().destroy();
        rest.countDown();
        Thread.sleep(1000); // long enough for the rest to come and be reported
        shadowOf(Looper.getMainLooper()).idle();

        // Neither the update screen nor the saved version may appear, even though the rest of the
        // file was then sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSharedPreferences("shared_login", 0).getString("app_romversion", null));
    }
}
