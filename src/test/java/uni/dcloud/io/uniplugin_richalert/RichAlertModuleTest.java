/*
 * Checks the rich alert dialog, initCmbi and getAppInfo without a cloud session. module builds a
 * RichAlertModule on a Robolectric activity and points both SDK instance fields at one
 * UniSDKInstance. Received keeps whatever the module hands to JS, so each check reads its newest
 * entry. The dialog is checked through the children of its content root: title, content, checkbox
 * and button row, in that order. Each user action must produce one JSON callback.
 */
package uni.dcloud.io.uniplugin_richalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvanix.sdk.mbi.manager.MBIInit;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The module's jobs that need no cloud session: the rich alert, initCmbi and getAppInfo. */
@RunWith(RobolectricTestRunner.class)
public class RichAlertModuleTest {
    /** What the host's JS side would receive: invoke and invokeAndKeepAlive alike. */
    static class Received implements UniJSCallback {
        /**
         * Every value passed to either invoke method, oldest first.
         */
        final List<Object> data = new ArrayList<>();
        public void invoke(Object o) { data.add(o); }
        public void invokeAndKeepAlive(Object o) { data.add(o); }
        /**
         * Gives null when nothing has arrived, and otherwise the newest value as a string.
         */
        String last() { return data.isEmpty() ? null : String.valueOf(data.get(data.size() - 1)); }
        /**
         * Compares parsed objects, so key order and quoting do not matter.
         */
        void assertLast(String json) { assertEquals(JSON.parseObject(json), JSON.parseObject(last())); }
    }

    static RichAlertModule module(PandoraEntryActivity page) {
        RichAlertModule module = new RichAlertModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.mWXSDKInstance = module.mUniSDKInstance;
        return module;
    }

    @Test
    public void showReportsButtonsCheckboxLinksAndBackCancel() {
        RichAlertModule module = module(Robolectric.buildActivity(PandoraEntryActivity.class).setup().get());
        Received cb = new Received();
        // The options ask for a red, left-aligned title, HTML content with one link, a selected
        // checkbox, two buttons and a bottom position.
        module.show(JSON.parseObject("{title:'T',titleColor:'#ff0000',titleAlign:'left',content:'Hi <a href=\"u1\">link</a>!',"
                + "position:'bottom',checkBox:{title:'again',isSelected:true},buttons:[{title:'OK'},{title:'No',titleColor:'#00ff00'}]}"), cb);
        RichAlert alert = (RichAlert) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(Gravity.BOTTOM, alert.getWindow().getAttributes().gravity);
        // The first child of the content frame is the alert's vertical layout.
        LinearLayout root = (LinearLayout) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) root.getChildAt(0);
        assertEquals("T", title.getText().toString());
        assertEquals(0xffff0000, title.getCurrentTextColor());
        // The left alignment is checked as START after masking the relative horizontal bits.
        assertEquals(Gravity.START, title.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        TextView content = (TextView) root.getChildAt(1);
        // The tag is gone from the shown text, and the link remains as a clickable span.
        assertEquals("Hi link!", content.getText().toString());
        ((Spanned) content.getText()).getSpans(0, 9, ClickableSpan.class)[0].onClick(content);
        cb.assertLast("{'type':'a','url':'u1'}");
        CheckBox box = (CheckBox) root.getChildAt(2);
        assertTrue(box.isChecked());
        // Unchecking the box reports the new value false.
        box.performClick();
        cb.assertLast("{'type':'checkBox','value':false}");
        // The button row is the fourth child, and its child at index 1 is "No", with its own green
        // color.
        Button no = (Button) ((LinearLayout) root.getChildAt(3)).getChildAt(1);
        assertEquals(0xff00ff00, no.getCurrentTextColor());
        // A button click reports its index and closes the alert.
        no.performClick();
        cb.assertLast("{'type':'button','index':1}");
        assertFalse(alert.isShowing());
        // module.alert is cleared by queued main-thread work, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(module.alert);

        // No title and no buttons: only the content; back cancels with backCancel.
        cb.data.clear();
        module.show(JSON.parseObject("{content:'plain & simple'}"), cb);
        alert = (RichAlert) ShadowDialog.getLatestDialog();
        root = (LinearLayout) ((ViewGroup) alert.findViewById(android.R.id.content)).getChildAt(0);
        // With no title, checkbox or buttons, the layout holds only the content view.
        assertEquals(1, root.getChildCount());
        // Plain text containing & comes back unchanged.
        assertEquals("plain & simple", ((TextView) root.getChildAt(0)).getText().toString());
        // A back press reports backCancel once the looper runs.
        alert.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        cb.assertLast("{'type':'backCancel'}");

        // dismiss() from JS closes the open alert and reports nothing.
        module.show(JSON.parseObject("{title:'again'}"), cb);
        alert = (RichAlert) ShadowDialog.getLatestDialog();
        module.dismiss();
        assertFalse(alert.isShowing());
        // dismiss adds no callback: the single entry is the backCancel from before.
        assertEquals(1, cb.data.size());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initCmbiSendsDeviceJsonAndStartsCrashReportAndPackageScan() throws Exception {
        PandoraEntryActivity page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionName = "2.5";
        // The scan must log this extra installed package with its name and its version 2.5.
        shadowOf(page.getPackageManager()).installPackage(other);
        RichAlertModule module = module(page);
        Received cb = new Received();
        module.initCmbi(cb);
        // initCmbi starts crash reporting, which shows in the app id it sets.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        assertTrue(ShadowLog.getLogsForTag(RichAlertModule.TAG).stream().anyMatch(l -> l.msg.contains("com.example.other") && l.msg.endsWith("2.5")));
        // The device JSON arrives later, so the loop polls up to 250 times at 20 ms, about 5 s,
        // and runs main-looper tasks on each pass.
        for (int i = 0; i < 250 && cb.data.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject info = JSON.parseObject(cb.last());
        assertEquals(page.getPackageName(), info.getString("packageName"));
        // deviceid must be 36 characters long.
        assertEquals(36, info.getString("deviceid").length());
        // The JSON sent to the callback equals what getAppInfo returns.
        assertEquals(module.getAppInfo(), cb.last());
        // MBI starts once a process; later tests start it again.
        ReflectionHelpers.setStaticField(MBIInit.class, "isStart", false);
    }
}
