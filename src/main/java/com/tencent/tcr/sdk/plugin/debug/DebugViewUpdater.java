/*
 * Wraps one stats refresh of a DebugView as a Runnable so it can be posted to the UI thread.
 * perfValue is held by reference, so run shows the values current when it executes, not when it
 * was built.
 */
package com.tencent.tcr.sdk.plugin.debug;

import com.tencent.tcr.sdk.plugin.bean.ServerSession;
import com.tencent.tcr.sdk.plugin.constant.PerfValue;

public class DebugViewUpdater implements Runnable {

  public final DebugViewManager.DebugView layout;
  public final PerfValue perfValue;
  public final ServerSession serverSession;

  @Override
  public void run() {
    layout.setSdkTextInternal(perfValue, serverSession);
  }

  public DebugViewUpdater(DebugViewManager.DebugView layout, PerfValue perfValue, ServerSession serverSession) {
    this.layout = layout;
    this.perfValue = perfValue;
    this.serverSession = serverSession;
  }
}
