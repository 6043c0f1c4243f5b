/*
 * Robolectric tests for crash logging and the LogFile helpers. Launching the activity installs
 * CustomUncaughtHandler as the default handler. When a thread then throws, its exception is
 * written to the exception log file and posted to the URL held in the errlog.url system property,
 * which the test points at a local ErrLogServer. The other tests check UTF-8 appending and
 * deletion, and how external storage states map to readable and writable.
 */
package com.calvotor.onl.pashamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import errlog.ErrLogServer;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @After
    public void tearDown() {
        // The property is process-wide, so clearing it keeps this test's address out of later
        // tests.
        System.clearProperty("errlog.url");
    }

    private static void crash(String message) throws InterruptedException {
        // The exception escapes run() and reaches the default uncaught handler; join returns only
        // after that handler has run on the thread.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    private static String read(Context context, String filename) throws Exception {
        // Reads the whole file at the path LogFile resolves for the name, decoded as UTF-8.
        return new String(Files.readAllBytes(LogFile.getFilename(context, filename).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uncaughtExceptionIsLoggedToCacheAndServer() throws Exception {
        PashaMonActivity activity = Robolectric.buildActivity(PashaMonActivity.class).setup().get();
        CustomUncaughtHandler handler = (CustomUncaughtHandler) Thread.getDefaultUncaughtExceptionHandler();
        assertFalse(handler.isExistExceptionLog(activity));

        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back for the URL; each request
        // body the server gets is added to the queue.
        HttpServer server = ErrLogServer.start(0, received::add);
        try {
            System.setProperty("errlog.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/errlog.php");
            crash("boom at stage 5");
        } finally {
            // Stopped in finally so the port is freed even if crash throws.
            server.stop(0);
        }
        // Waits up to 5 seconds; if nothing arrived, poll returns null and the next line fails.
        String sent = received.poll(5, TimeUnit.SECONDS);
        assertTrue(sent.startsWith("exception = boom at stage 5\ndevice = "));
        assertTrue(sent.contains("\nmodel = "));

        assertTrue(handler.isExistExceptionLog(activity));
        String log = read(activity, PashaMonActivity.EXCEPTION_LOG_FILENAME);
        assertTrue(log.startsWith("java.lang.IllegalStateException: boom at stage 5"));
        // Each entry is followed by a separator line and a date that starts with the current year.
        assertTrue(log.contains("\n----\nDate: " + Calendar.getInstance().get(Calendar.YEAR) + "/"));

        // With no server listening the file is still written.
        crash("second crash");
        assertTrue(read(activity, PashaMonActivity.EXCEPTION_LOG_FILENAME).contains("IllegalStateException: second crash"));
    }

    @Test
    public void appendLogAddsUtf8TextInOrderUntilDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each call appends to the end; the Japanese line checks that multi-byte text comes back
        // unchanged.
        LogFile.appendLog(context, "play.log", "first line\n");
        LogFile.appendLog(context, "play.log", "パシャ★モン\n");
        assertEquals("first line\nパシャ★モン\n", read(context, "play.log"));
        assertTrue(LogFile.isExistFile(context, "play.log"));

        LogFile.deleteLogFile(context, "play.log");
        assertFalse(LogFile.isExistFile(context, "play.log"));
    }

    @Test
    public void externalStorageStates() {
        LogFile logFile = new LogFile();
        // Mounted allows both reading and writing; read-only allows reading only; removed allows
        // neither.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(logFile.isExternalStorageWritable());
        assertTrue(logFile.isExternalStorageReadable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(logFile.isExternalStorageWritable());
        assertTrue(logFile.isExternalStorageReadable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(logFile.isExternalStorageWritable());
        assertFalse(logFile.isExternalStorageReadable());
    }
}
