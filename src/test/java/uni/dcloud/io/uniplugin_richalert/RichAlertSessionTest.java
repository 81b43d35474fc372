/*
 * Joins the module to a test cloud the way a host page would. init yields a client session,
 * startGame receives the cloud's matching server session, and the test then reads the session,
 * render view, float ball and settings dialog through static fields. The module keeps that state
 * in statics, so open resets isMute and the dialog before each test. close calls closeWindow,
 * idles the main looper and then shuts the cloud. Assertions follow each action to the session, to
 * the cloud's data channel, and back to the listener as clickType JSON.
 */
package uni.dcloud.io.uniplugin_richalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tencent.tcr.sdk.plugin.impl.CloudSessionTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.StatsInfo;
import com.tencent.tcr.sdk.api.view.MobileTouchListener;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.plugin.impl.TcrSessionImpl;

import floatwindow.PlatformFloatWindowsManger;
import floatwindow.ResourcesUtil;
import io.dcloud.PandoraEntryActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudService;

/** The module's jobs on a cloud session, joined as the host example joins them. */
@RunWith(RobolectricTestRunner.class)
public class RichAlertSessionTest {
    /**
     * Each test instance gets its own cloud, which close shuts down.
     */
    private final CloudService cloud = new CloudService();
    /**
     * Receives the clickType callbacks that setListener routes to JS.
     */
    private final RichAlertModuleTest.Received listener = new RichAlertModuleTest.Received();
    private PandoraEntryActivity page;
    private RichAlertModule module;
    private TcrSessionImpl session;

    @Before
    public void open() {
        // Statics left by an earlier test would otherwise carry over into this one.
        RichAlertModule.isMute = false;
        RichAlertModule.mAlerDialog = null;
        page = Robolectric.buildActivity(PandoraEntryActivity.class).setup().get();
        module = RichAlertModuleTest.module(page);
    }

    @After
    public void close() {
        // closeWindow runs first, and the looper is idled so its queued teardown runs before the
        // cloud is closed.
        module.closeWindow();
        ShadowLooper.idleMainLooper();
        cloud.close();
    }

    /** init, setListener and startGame with the cloud's server session for init's client session. */
    private void start() {
        RichAlertModuleTest.Received init = new RichAlertModuleTest.Received();
        module.init(init);
        // init's callback carries the client session, and await polls until last() is no longer
        // null.
        String client = await(init::last);
        module.setListener(listener);
        // The game JSON gives a device id and name and two phones whose instanceIds the phone list
        // reports; serverSession is built from init's client session.
        module.startGame("{id:'d-001',name:'phone 1',phoneList:[{name:'A',instanceId:'cai-a'},{name:'B',instanceId:'cai-b'}],"
                + "serverSession:'" + cloud.serverSession(client) + "'}");
        // The module holds the session in a static field, which is read back here for the state
        // checks.
        session = ReflectionHelpers.getStaticField(RichAlertModule.class, "mTcrSession");
        await(() -> session.isConnectedAndChannelOpen());
    }

    /** Waits for a data-channel message from the client (or its request data) with these members. */
    private void sent(String json) {
        JSONObject expected = JSON.parseObject(json);
        // Each message on the empty-named channel is parsed; a request's members sit under data,
        // other messages are matched at top level, and every expected key and value must be
        // present.
        await(() -> cloud.received("").stream().map(JSON::parseObject)
                .map(m -> m.containsKey("data") ? m.getJSONObject("data") : m)
                .anyMatch(m -> m.entrySet().containsAll(expected.entrySet())));
    }

    private Object ball() {
        return ReflectionHelpers.getStaticField(PlatformFloatWindowsManger.class, "myPDFloatWindows");
    }

    private boolean audioPlaying() {
        // The audio manager's writeEnabled shows whether remote audio is being played.
        return session.peerConnectionClient.manager.writeEnabled;
    }

    private <V extends View> V view(String id) {
        // Dialog views are found by resource name through ResourcesUtil, so the ids are the
        // layout's names.
        return RichAlertModule.mAlerDialog.findViewById(ResourcesUtil.getId(id));
    }

    @Test
    public void initAndStartGameConnectWithRenderViewAndFloatBall() {
        start();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The render view is the last child added to the content frame.
        View render = content.getChildAt(content.getChildCount() - 1);
        assertTrue(render instanceof TcrRenderView);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, render.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, render.getLayoutParams().height);
        // Touches on the render view go through a MobileTouchListener.
        assertTrue(shadowOf(render).getOnTouchListener() instanceof MobileTouchListener);
        // The toast shown after connecting.
        assertTrue(ShadowToast.showedToast("连接成功"));
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(ball(), "isShowing"));
        assertTrue(audioPlaying());

        // A start that the session refuses (it is already connected) reports clickType 4.
        module.startGame("{serverSession:'x'}");
        // The refusal reaches the listener only after queued main-thread work has run.
        ShadowLooper.idleMainLooper();
        assertEquals("{\"clickType\":\"4\"}", listener.last());
        assertEquals("连接失败，请查看日志", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseResumeAndMuteFollowToTheSession() {
        start();
        // Pause and resume each send a video_trans message carrying their action.
        module.pauseStreaming();
        sent("{type:'video_trans',action:'pause'}");
        module.resumeStreaming();
        sent("{type:'video_trans',action:'resume'}");
        // Muting stops audio writes and sets the static isMute flag.
        module.setMuteState(true);
        assertFalse(audioPlaying());
        assertTrue(RichAlertModule.isMute);
        // Muting from JS is one-way.
        module.setMuteState(false);
        // Audio stays off after setMuteState(false).
        assertFalse(audioPlaying());
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at (x, y) with down time and event time both set to now, recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void floatBallDragStaysOnScreenAndTapOpensTheDialog() {
        start();
        Object ball = ball();
        ImageView image = ReflectionHelpers.getField(ball, "mImageview");
        WindowManager.LayoutParams params = ReflectionHelpers.getField(ball, "wmParams");
        int width = ReflectionHelpers.getField(ball, "mScreenWidth");
        // The lowest y the ball may reach is the screen height without the bar minus the ball's
        // height.
        int bottom = ReflectionHelpers.<Integer>getField(ball, "mScreenHeight_Nobar") - image.getHeight();
        // A laid-out, non-zero height is needed for the clamping checks below to mean anything.
        assertTrue(image.getHeight() > 0);
        // The down at x 10 sets the grab offset, so a move to width - 100 lands the ball at width
        // - 110, the pointer position minus that offset.
        touch(image, MotionEvent.ACTION_DOWN, 10, 400);
        // A y far past the screen must be clamped to the bottom.
        touch(image, MotionEvent.ACTION_MOVE, width - 100, 100_000);
        assertEquals(width - 110, params.x);
        assertEquals(bottom, params.y);
        // A negative y must be clamped to 0.
        touch(image, MotionEvent.ACTION_MOVE, width - 100, -50);
        assertEquals(0, params.y);
        touch(image, MotionEvent.ACTION_UP, width - 100, -50);
        ShadowLooper.idleMainLooper();
        // A drag that ends with an up opens no dialog.
        assertNull(RichAlertModule.mAlerDialog);

        // A tap snaps the ball to the side it was dropped on and opens the dialog.
        touch(image, MotionEvent.ACTION_DOWN, width - 90, 10);
        touch(image, MotionEvent.ACTION_UP, width - 90, 10);
        ShadowLooper.idleMainLooper();
        // Dropped near the right edge, the ball snaps to x equal to the width minus the ball's
        // width.
        assertEquals(width - image.getWidth(), params.x);
        assertTrue(RichAlertModule.mAlerDialog.isShowing());
    }

    private static StatsInfo stats(long rtt) {
        // Only rtt is set; every other value is zero or an empty string.
        return new StatsInfo("", "", 0, rtt, 0, 0, 0, 0, 0, 0, 0, 0.0, 0, 0, 0, 0, 0, 0, "");
    }

    @Test
    public void dialogShowsTheDeviceAndSpeedAndDrivesSessionAndListener() {
        start();
        RichAlertModule.showConfigWindowsDialog(page);
        assertEquals("phone 1", ((TextView) view("pd_sdk_device_name")).getText().toString());
        assertEquals("d-001", ((TextView) view("pd_sdk_device_id")).getText().toString());
        // The cloud's stats (30 ms) come from a network thread; the bounds are fed as they would come.
        TextView speed = view("pd_sdk_netspeed_id_name");
        // The label waits for the first real stats from the cloud; 30 ms is under 200, hence
        // green.
        await(() -> speed.getText().toString().matches("网速  \\d+ms"));
        assertEquals(page.getColor(R.color.pd_sdk_color_green), speed.getCurrentTextColor());
        TcrSession.Observer observer = ReflectionHelpers.getField(module, "mSessionEventObserver");
        // The bounds are: under 200 green, 200 to 400 yellow, over 400 red; so 199 is green, 200
        // and 400 are yellow, and 401 is red.
        long[] rtts = {199, 200, 400, 401};
        int[] colors = {R.color.pd_sdk_color_green, R.color.pd_sdk_color_yellow, R.color.pd_sdk_color_yellow, R.color.pd_sdk_color_red};
        for (int i = 0; i < rtts.length; i++) {
            // Events go straight to the module's observer, so each bound can be hit exactly.
            observer.onEvent(TcrSession.Event.CLIENT_STATS, stats(rtts[i]));
            assertEquals("网速  " + rtts[i] + "ms", speed.getText().toString());
            assertEquals(page.getColor(colors[i]), speed.getCurrentTextColor());
        }

        // Mute with the button, unmute with the icon.
        ImageView icon = view("slience_im");
        Button mute = view("slience_bt");
        assertEquals(R.drawable.voice_on, shadowOf(icon.getBackground()).getCreatedFromResId());
        // The button mutes: audio stops, the button's text and the icon change, and a toast shows.
        mute.performClick();
        assertFalse(audioPlaying());
        assertEquals("已静音", mute.getText().toString());
        assertEquals(R.drawable.voice_off, shadowOf(icon.getBackground()).getCreatedFromResId());
        assertEquals("开启静音", ShadowToast.getTextOfLatestToast());
        // The icon unmutes, restoring the text and icon with a different toast.
        icon.performClick();
        assertTrue(audioPlaying());
        assertEquals("静音", mute.getText().toString());
        assertEquals("关闭静音", ShadowToast.getTextOfLatestToast());

        ((Button) view("reboot")).performClick();
        // reboot reports clickType 2 and exit reports clickType 1.
        assertEquals("{\"clickType\":\"2\"}", listener.last());
        ((Button) view("exit_button")).performClick();
        assertEquals("{\"clickType\":\"1\"}", listener.last());
        ListView phones = view("phone_listview");
        // Item 1 is phone B, so its instanceId cai-b comes with clickType 3.
        phones.performItemClick(null, 1, 1);
        listener.assertLast("{clickType:'3',instanceId:'cai-b'}");

        // A bitrate option asks the cloud for its range and is checked again on reopening.
        assertTrue(((RadioButton) view("auto_bit_rb")).isChecked());
        ((RadioButton) view("normal_bit_rb")).performClick();
        // normal asks for bitrates 2000 to 3000 and low for 1000 to 2000, both at 60 fps.
        sent("{type:'res_mode',min_bitrate:2000,max_bitrate:3000,fps:60}");
        ((RadioButton) view("low_bit_rb")).performClick();
        sent("{type:'res_mode',min_bitrate:1000,max_bitrate:2000,fps:60}");
        // Reopening after the ball is closed shows the last choice still checked.
        RichAlertModule.closeFloatBall();
        RichAlertModule.showConfigWindowsDialog(page);
        assertTrue(((RadioButton) view("low_bit_rb")).isChecked());

        // Paste sends the clipboard's text and closes the dialog.
        ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "hello cloud"));
        ((Button) view("paste_button")).performClick();
        // The clipboard text goes out as paste_text.
        sent("{type:'paste_text',text:'hello cloud'}");
        assertEquals("已粘贴到云手机", ShadowToast.getTextOfLatestToast());
        assertFalse(RichAlertModule.mAlerDialog.isShowing());

        // Back, home and menu: key down, key up after the delay, then the dialog closes.
        String[] keys = {"back_button", "destop_bt", "menu_bt"};
        // Each button's key code, and the delay before its key up.
        int[] codes = {158, 172, 139};
        int[] delays = {50, 300, 300};
        long[] closedAt = new long[1];
        for (int i = 0; i < keys.length; i++) {
            RichAlertModule.showConfigWindowsDialog(page);
            // closedAt records when the dialog closes, so the check below can confirm it waited
            // for the delay.
            RichAlertModule.mAlerDialog.setOnDismissListener(dialog -> closedAt[0] = SystemClock.uptimeMillis());
            long clickedAt = SystemClock.uptimeMillis();
            ((Button) view(keys[i])).performClick();
            // The dialog stays open until the key up has been sent.
            assertTrue(RichAlertModule.mAlerDialog.isShowing());
            sent("{type:'keyboard',key:" + codes[i] + ",down:true}");
            // Running the looper for the delay lets the delayed key up and the close happen.
            ShadowLooper.idleMainLooper(delays[i], TimeUnit.MILLISECONDS);
            sent("{type:'keyboard',key:" + codes[i] + ",down:false}");
            assertFalse(RichAlertModule.mAlerDialog.isShowing());
            // The dialog closed no sooner than the delay after the click.
            assertTrue(closedAt[0] - clickedAt >= delays[i]);
        }
    }

    private void assertTornDown(View render) {
        // Teardown posts main-thread work, so the looper runs before anything is checked.
        ShadowLooper.idleMainLooper();
        // After teardown the session is CLOSED, the render view is detached, the dialog is hidden,
        // the ball is gone, clickType 4 has been sent and the close toast has shown.
        assertEquals(TcrSessionImpl.SessionState.CLOSED, session.state);
        assertNull(render.getParent());
        assertFalse(RichAlertModule.mAlerDialog.isShowing());
        assertNull(ball());
        assertEquals("{\"clickType\":\"4\"}", listener.last());
        assertTrue(ShadowToast.showedToast("会话关闭"));
    }

    @Test
    public void closeWindowAndACloudCloseTearDownEverything() {
        start();
        RichAlertModule.showConfigWindowsDialog(page);
        // The render view is kept so its detachment can be checked after teardown.
        View render = ReflectionHelpers.getStaticField(RichAlertModule.class, "mRenderView");
        module.closeWindow();
        assertTornDown(render);

        // The next session is ended by the cloud: it goes away, the reconnect fails on a network
        // thread and the session closes there.
        listener.data.clear();
        start();
        RichAlertModule.showConfigWindowsDialog(page);
        render = ReflectionHelpers.getStaticField(RichAlertModule.class, "mRenderView");
        // Closing the cloud ends the session from the cloud's side, and the ball going away marks
        // that the module has torn down.
        cloud.close();
        await(() -> ball() == null);
        // A reconnecting toast shows before the close.
        assertTrue(ShadowToast.showedToast("重连中..."));
        assertTornDown(render);
    }
}
