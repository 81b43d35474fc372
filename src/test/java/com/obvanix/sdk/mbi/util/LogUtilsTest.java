package com.obvanix.sdk.mbi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    /** getAppInfo before initCmbi: the screen size comes from the given context. */
    @Test
    @Config(qualifiers = "w700dp-h400dp-xhdpi")
    public void deviceJsonWithoutInitHasRealResolution() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject json = new JSONObject(LogUtils.getUniGameEventContent(ctx));
        assertEquals("800*1400", json.getString("resolution"));
        assertEquals(ctx.getPackageName(), json.getString("packageName"));
        assertEquals("0", json.getString("operators"));
    }

    /** printLogLine creates the named file under the log dir; printLogContent only appends to one that exists. */
    @Test
    public void logLinesLandInNamedFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MBIServiceManager.getInstance().setActivity(activity);
        MBIServiceManager.getInstance().setLogDirName("NEWMBI");
        File dir = new File(activity.getFilesDir(), "NEWMBI");

        assertTrue(LogUtils.printLogLine(activity, "game.log", "a\u0001b"));
        assertTrue(LogUtils.printLogContent(activity, "game.log", "c"));
        assertFalse(LogUtils.printLogContent(activity, "other.log", "d"));

        assertEquals("a\u0001b\r\nc\r\n",
                new String(Files.readAllBytes(new File(dir, "game.log").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "other.log").exists());
        assertEquals("succeed", SPUtils.getCreateDirSP(activity));
    }
}
