/*
 * Builds and fills an on-screen debug overlay of stream statistics and recent event messages.
 * DebugView creates four DebugTextView children in its constructor and arranges them by the
 * orientation current at that moment. Statistics arrive as a PerfValue through setSdkTextInternal,
 * which must run on the UI thread. The two event setters post their own updates to the UI thread,
 * so any thread may call them.
 */
package com.tencent.tcr.sdk.plugin.debug;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.plugin.bean.ServerSession;
import com.tencent.tcr.sdk.plugin.constant.PerfValue;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Locale;

public class DebugViewManager {

  /**
   * Weak, so a stored DebugView can still be garbage-collected; readers must check get() for null.
   * volatile makes a reassigned reference visible across threads.
   */
  public volatile static WeakReference<DebugView> debugViewRef = null;

  public static class DebugView extends LinearLayout {

    public static final int DEFAULT_VALUE;

    static {
      DEFAULT_VALUE = 0;
    }

    public DebugTextView frameStatsView;
    public DebugTextView networkStatsView;
    public DebugTextView sentEventView;
    public DebugTextView localEventView;
    public final DecimalFormat decimalFormat = new DecimalFormat("#.###");

    /**
     * Reads the orientation once, so a later rotation keeps this arrangement unless the view is
     * rebuilt. Landscape puts the sent and local event views in a column in a top row, then stacks
     * network and frame stats below. Portrait stacks local, sent, network and frame stats in one
     * column.
     */
    public final void initViews() {
      setGravity(Gravity.START | Gravity.TOP);
      setOrientation(VERTICAL);
      sentEventView = new DebugTextView(getContext(), null);
      localEventView = new DebugTextView(getContext(), null);

      frameStatsView = new DebugTextView(getContext(), null);
      networkStatsView = new DebugTextView(getContext(), null);

      boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      if (isLandscape) {
        LinearLayout firstRow = new LinearLayout(getContext());
        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this 10 is not scaled by density. The same params object is
        // reused below by networkStatsView and frameStatsView, giving each full width and the same
        // top margin.
        rowLayoutParams.setMargins(0, 10, 0, 0);
        firstRow.setLayoutParams(rowLayoutParams);
        firstRow.setOrientation(HORIZONTAL);

        {
          LinearLayout firstRowFirstCol = new LinearLayout(getContext());
          firstRowFirstCol.setOrientation(VERTICAL);
          firstRowFirstCol.addView(sentEventView);
          firstRowFirstCol.addView(localEventView);
          LayoutParams colLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
          colLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
          firstRowFirstCol.setLayoutParams(colLayoutParams);
          firstRow.addView(firstRowFirstCol);
        }
        addView(firstRow);
        {
          LinearLayout secondRow = new LinearLayout(getContext());
          secondRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
          secondRow.setOrientation(VERTICAL);
          networkStatsView.setLayoutParams(rowLayoutParams);
          secondRow.addView(networkStatsView);
          frameStatsView.setLayoutParams(rowLayoutParams);
          secondRow.addView(frameStatsView);
          addView(secondRow);
        }
      } else {
        // One shared wrap-content params instance sizes all four text views and their column.
        LayoutParams originLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout firstColView = new LinearLayout(getContext());
        firstColView.setOrientation(VERTICAL);
        localEventView.setLayoutParams(originLayoutParams);
        sentEventView.setLayoutParams(originLayoutParams);
        networkStatsView.setLayoutParams(originLayoutParams);
        frameStatsView.setLayoutParams(originLayoutParams);
        firstColView.setLayoutParams(originLayoutParams);
        firstColView.addView(localEventView);
        firstColView.addView(sentEventView);
        firstColView.addView(networkStatsView);
        firstColView.addView(frameStatsView);
        addView(firstColView);
      }
    }

    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initViews();
    }

    /**
     * Uses the default locale, but the callers here pass only %s placeholders, whose output does
     * not depend on it. Each line ends with a newline, so concatenated lines stack in one
     * TextView.
     */
    public static String formatLine(String format, Object... args) {
      return String.format(format, args) + "\n";
    }

    /**
     * Replaces the local event text with msg rather than adding to it.
     */
    public static void appendEvent(DebugView debugLayout, String msg) {
      debugLayout.setLocalEventMsg(msg);
    }

    public static void setSentEvent(DebugView debugLayout, String msg) {
      debugLayout.setSentEventText(msg);
    }

    // Fills the frame and network statistics views; nothing is shown without a server session.
    void setSdkTextInternal(PerfValue perfValue, ServerSession serverSession) {
      // serverSession is only null-checked; none of its fields are displayed.
      if (serverSession == null) {
        LogUtils.w("DebugViewManager", "setSdkTextInternal()serverSession=null");
        return;
      }
      // %.1f with Locale.ENGLISH rounds a freezeDuration of 2.345 to "2.3". decimalFormat instead
      // follows the default locale, so its decimal separator may differ.
      Locale locale = Locale.ENGLISH;
      String freezeDuration = String.format(locale, "%.1f", perfValue.freezeDuration);
      String freezeLast10s = String.format(locale, "%.1f", perfValue.freezeDurationLast10s);
      // Divides by 1024 twice and keeps at most three decimals: 1500000 gives 1.43051, shown as
      // "1.431", and 2097152 gives "2" because #.### drops trailing zeros.
      String videoBitrateReceived = decimalFormat.format(perfValue.videoBitrate / 1024.0 / 1024.0);
      String videoBitrateSent = decimalFormat.format(perfValue.videoBitrateSent / 1024.0 / 1024.0);
      String audioBitrateReceived = decimalFormat.format(perfValue.audioBitrate / 1024.0 / 1024.0);
      String audioBitrateSent = decimalFormat.format(perfValue.audioBitrateSent / 1024.0 / 1024.0);
      // Calls setText directly, so this method must run on the UI thread, as when posted through
      // DebugViewUpdater. The Render column uses getFps, so it shows the SR output when that is
      // enabled.
      frameStatsView.setText(
        formatLine("Frames: Received/Decode/Drop: %s/%s/%s",
          perfValue.framesReceived, perfValue.framesDecoded, perfValue.framesDropped)
          + formatLine("Video Packet: Received/Sent/Lost: %s/%s/%s",
          perfValue.packetsReceived, perfValue.videoPacketsSent, perfValue.packetsLost)
          + formatLine("Audio Packet: Received/Sent/Lost: %s/%s/%s",
          perfValue.audioPacketsReceived, perfValue.audioPacketsSent, perfValue.audioPacketsLost)
          + formatLine("FreezeCnt/FreezeDuration/FreezeLast10s: %s/%s/%s",
          perfValue.freezeCount, freezeDuration, freezeLast10s)
          + formatLine("VideoBitrate(Received): %sMbit/s", videoBitrateReceived)
          + formatLine("VideoBitrate(sent): %sMbit/s", videoBitrateSent)
          + formatLine("AudioBitrate(Received): %sMbit/s", audioBitrateReceived)
          + formatLine("AudioBitrate(Sent): %sMbit/s", audioBitrateSent)
          + formatLine("Fps:Received/Decode/Render: %s/%s/%s",
          perfValue.receiveFrameRate, perfValue.decodedFrameRate, perfValue.getFps()));
      networkStatsView.setText(
        formatLine("Stun Ping(Request/Response): %s/%s", perfValue.stunPingRequest, perfValue.stunPingResponse)
          + formatLine("JitterBuffer: %sms", perfValue.jitterBufferDelay)
          + formatLine("RTT: %sms", perfValue.rawRtt)
          + formatLine("Gate_RTT: %sms", 0L)
          + formatLine("Baidu_RTT: %sms", 0L)
          + formatLine("Ack Cost: %sms", perfValue.responseCost)
          + formatLine("Nack: %s", perfValue.nackCount)
          + formatLine("Target Delay: %sms", perfValue.targetDelay)
          + formatLine("Current Delay: %sms", perfValue.currentDelay));
    }

    private void setLocalEventMsg(final String msg) {
      // Posting lets any thread call this; msg is final so the Runnable can capture it, and the
      // last message posted wins.
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          localEventView.setText(msg);
        }
      });
    }

    private void setSentEventText(final String msg) {
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          sentEventView.setText(msg);
        }
      });
    }
  }
}
