/*
 * Extends TcrSession with remote desktop info, observer registration, a readiness check and
 * sending raw byte buffers.
 */
package com.tencent.tcr.sdk.hide;

import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;

import java.nio.ByteBuffer;

public interface TcrRemoteSession extends TcrSession {
	RemoteDesktopInfo getRemoteDesktopInfo();

	void addObserver(Observer observer);

	void removeObserver(Observer observer);

	boolean isReady();

	void sendBuffer(ByteBuffer buffer);
}
