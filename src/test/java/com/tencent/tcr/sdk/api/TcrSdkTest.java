/*
 * Robolectric tests of the SDK singleton's init, its log routing to a custom logger, and its log
 * files. Before each test, reflection sets the singleton back to INIT and clears the logger and
 * the file writer's shared writer and handler. A recording logger stores each line as level, tag
 * and message. It re-enters init when it sees the version banner, so a test can catch the code for
 * a nested init. Failure codes from the shared callback pile up in a list that tests check by
 * value.
 */
package com.tencent.tcr.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.hide.LogFileWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class TcrSdkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final TcrSdk sdk = TcrSdk.getInstance();
    /**
     * JUnit makes a new instance per test method, so lines and failures start empty in each test.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<Integer> failures = new ArrayList<>();

    /** Records "L tag msg"; an init from inside the banner line runs while the first init is still going. */
    private final TcrLogger logger = new TcrLogger() {
        public void v(String tag, String msg) { lines.add("V " + tag + " " + msg); }
        public void d(String tag, String msg) { lines.add("D " + tag + " " + msg); }
        public void i(String tag, String msg) {
            lines.add("I " + tag + " " + msg);
            // At this point the outer init has not returned yet, so this call is a nested init.
            if (msg.startsWith("version=")) {
                sdk.init(ctx, null, callback);
            }
        }
        public void w(String tag, String msg) { lines.add("W " + tag + " " + msg); }
        public void e(String tag, String msg) { lines.add("E " + tag + " " + msg); }
    };

    private final AsyncCallback<Void> callback = new AsyncCallback<Void>() {
        public void onSuccess(Void result) {}
        public void onFailure(int code, String msg) { failures.add(code); }
    };

    @Before
    public void freshSdk() throws Exception {
        // The singleton outlives a test; each one starts from the state a new process has.
        Field state = TcrSdk.class.getDeclaredField("mState");
        state.setAccessible(true);
        state.set(sdk, TcrSdk.State.INIT);
        sdk.setLogger(null);
        // With writer and handler cleared, the next init with file logging on builds fresh ones,
        // which the rotation test reaches through handler.
        LogFileWriter.LogFileWriterHolder.INSTANCE.writer = null;
        LogFileWriter.LogFileWriterHolder.INSTANCE.handler = null;
    }

    /** A plugin URL cannot be loaded: init fails at once, and a later init without one succeeds. */
    @Test
    public void initWithPluginUrlFailsAndCanBeRetried() {
        sdk.init(ctx, "https://sdk.example/plugins/", callback);
        // The failure arrives during the init call itself, so the list can be checked right after
        // it.
        assertEquals(Arrays.asList(103001), failures);
        sdk.init(ctx, null, callback);
        // The size stays 1 because the retry reports no failure, so a failed init leaves the SDK
        // able to init again.
        assertEquals(1, failures.size());
    }

    @Test
    public void initLogsBannerThroughProxyAndRejectsNestedInit() {
        sdk.setLogger(logger);
        sdk.init(ctx, null, callback);
        // Detaching the logger stops both recording and nested inits once init returns.
        sdk.setLogger(null);

        // get() throws if no banner line was logged, which fails the test.
        String banner = lines.stream().filter(l -> l.contains("version=3.19.0")).findFirst().get();
        assertTrue(banner, banner.startsWith("I [TCR]TcrSdk version=3.19.0, plugin="));
        assertTrue(banner, banner.contains(", pkg=" + ctx.getPackageName() + ", deviceId="));
        // The first recorded failure comes from the nested init fired by the banner.
        assertEquals(103006, (int) failures.get(0));
    }

    @Test
    public void loggerGetsTaggedLinesInsteadOfLogcat() {
        // init runs before setLogger, so its own lines stay out of lines and only the two probe
        // lines are recorded.
        sdk.init(ctx, null, callback);
        sdk.setLogger(logger);
        ShadowLog.clear();
        // The verbose line is forwarded too, so the logger receives every level passed through
        // LogUtils.
        LogUtils.w("Pcc", "reconnect");
        LogUtils.v("Pcc", "below min level");
        sdk.setLogger(null);

        assertEquals(Arrays.asList("W [TCR]Pcc reconnect", "V [TCR]Pcc below min level"), lines);
        // While a logger is set, nothing for the prefixed tag reaches logcat.
        assertTrue(ShadowLog.getLogsForTag("[TCR]Pcc").isEmpty());
    }

    /**
     * With enable-log on, lines go to tcrlogs/ under the external files dir. Of the old files, only
     * the newest is kept, and once it has reached 20 MB a new file named yyyyMMdd_HHmmss_3.19.0_pid
     * is started, headed by the Build fields.
     */
    @Test
    public void fileLoggingWritesAndRotatesUnderTcrlogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted and given StatFs figures before init, so the writer has
        // somewhere to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        // Turns file logging on. It is set back to empty below, so later tests run without files.
        ShadowSystemProperties.override("log.tag.tcr.enable-log", "true");
        File dir = new File(ctx.getExternalFilesDir(null), "tcrlogs");
        dir.mkdirs();
        // One empty old file and one of exactly 20 MB (20971520 = 20 × 1024 × 1024 bytes). Only
        // the full one is expected to survive, and a new file must be started.
        new File(dir, "20000101_000000_old.log").createNewFile();
        try (RandomAccessFile full = new RandomAccessFile(new File(dir, "20000102_000000_old.log"), "rw")) {
            full.setLength(20971520);
        }

        sdk.init(ctx, null, callback);
        LogUtils.i("Probe", "  hello file  ");
        // flush queues the pending lines, and idling the handler's looper runs the write on the
        // test thread.
        LogUtils.flush();
        shadowOf(LogFileWriter.LogFileWriterHolder.INSTANCE.handler.getLooper()).idle();
        ShadowSystemProperties.override("log.tag.tcr.enable-log", "");

        String[] names = dir.list();
        // Names start with their timestamp, so sorting puts the old file first.
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertEquals("20000102_000000_old.log", names[0]);
        assertTrue(names[1], names[1].matches("\\d{8}_\\d{6}_3\\.19\\.0_" + android.os.Process.myPid() + "\\.log"));
        String text = new String(Files.readAllBytes(new File(dir, names[1]).toPath()));
        // The Build header must come before the first logged line.
        assertTrue(text, text.contains("MODEL\t") && text.indexOf("MODEL\t") < text.indexOf("[TCR]Probe"));
        // Each line has a date, a time with milliseconds, a level letter, two numbers, then the
        // tag. The message is trimmed of its surrounding spaces.
        assertTrue(text, text.matches("(?s).*\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I \\d+ \\d+ \\[TCR]Probe hello file\n.*"));
    }
}
