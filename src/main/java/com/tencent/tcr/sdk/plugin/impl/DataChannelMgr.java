/*
 * Owns a session's WebRTC data channels. It opens internal channels when constructed, tracks
 * whether all of them are open, and creates user channels by port. It sends text, JSON requests
 * and binary frames through the PeerConnectionClient. A request that expects a reply gets a
 * sequence number and a PendingRequest with a five-second timeout. A reply on an internal channel
 * is matched by seq, which removes the entry, cancels the timeout and calls onResponse. Unmatched
 * payloads go to the session listener, and whichever of reply or timeout removes the entry first
 * is the only callback that runs.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.CustomDataChannel;
import com.tencent.tcr.sdk.hide.TaskExecutors;
import com.tencent.tcr.sdk.plugin.bean.AckRequest;
import com.tencent.tcr.sdk.plugin.bean.AckResponse;
import com.tencent.tcr.sdk.plugin.debug.DebugViewManager;
import com.tencent.tcr.sdk.plugin.utils.CharsetUtils;
import com.tencent.tcr.sdk.plugin.utils.IdGenerator;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;
import com.tencent.tcr.sdk.plugin.webrtc.PeerConnectionClient;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.sylevan.DataChannel;

/**
 * message through which include:
 * - text
 * - binary
 * - request
 */
public class DataChannelMgr {
    /**
     * User channels keyed by port; creating a second channel on the same port replaces the earlier
     * map entry.
     */
    public final HashMap<Integer, CustomDataChannelImpl> channels = new HashMap<>();

    /**
     * expired: 5s
     */
    public final PendingRequests pendingRequests = new PendingRequests();

    /**
     * Chooses both the channel set opened by initChannels and the connect format used by
     * CustomDataChannelImpl.
     */
    public final boolean useTcp;

    public PeerConnectionClient rtcManager;

    /**
     * Open flag per internal label; only labels passed to openChannel are tracked, so user
     * channels never affect allOpen.
     */
    public final Map<String, Boolean> labelStates = new HashMap<>();

    /**
     * Last all-open value reported to the listener, kept so that only transitions are reported.
     */
    public boolean allOpen = false;

    public final MessageListener listener;

    public DataChannelMgr(PeerConnectionClient rtcManager, boolean useTcp, MessageListener listener) {
        this.rtcManager = rtcManager;
        this.useTcp = useTcp;
        this.listener = listener;

        // Channels are created inside the constructor, so rtcManager must already be able to
        // create data channels when this manager is built.
        initChannels();
    }

    /**
     * 初始化响应通道
     */
    public final void initChannels() {
        if (useTcp) {
            openChannel("");
        } else {
            openChannel("");
            openChannel("");
            openChannel("");
            openChannel("");

            openChannel("");
        }
    }

    /**
     * 打开并跟踪一个dc
     */
    public final void openChannel(String label) {
        rtcManager.createDataChannel(label, new LabelObserver(label));
        // A label counts as not open until its observer reports OPEN, so allOpen stays false until
        // every tracked label has opened.
        labelStates.put(label, false);
    }

    /**
     * 跟踪SDK内dc的状态并分发收到的消息
     */
    public class LabelObserver implements DataChannel.Observer {
        public final String label;

        public LabelObserver(String label) {
            this.label = label;
        }

        @Override
        public void onBufferedAmountChange(long l) {
            //no
        }

        @Override
        public void onStateChange() {
            DataChannel.State state = rtcManager.getDataChannelState(label);
            LogUtils.i("DataChannelMgr", "onStateChange() mLabel=" + label + " state=" + state);

            // Any state other than OPEN, such as CLOSING or CLOSED, marks the label as not open.
            labelStates.put(label, state == DataChannel.State.OPEN);

            boolean newAllOpen = true;
            for (Boolean isOpen : labelStates.values()) {
                if (!isOpen) {
                    newAllOpen = false;
                    break;
                }
            }

            // Only changes reach the listener: if one of three open labels closes, allOpen goes
            // from true to false once, and later events that keep it false send nothing.
            if (newAllOpen != allOpen) {
                allOpen = newAllOpen;
                ((TcrSessionImpl.SessionEventListener) listener).onDataChannelStateChange(newAllOpen);
            }
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            String msg = CharsetUtils.CHARSET.decode(buffer.data).toString();

            // Only these labels carry AckResponse JSON. A reply whose seq matches a pending
            // request goes to that callback, with data turned into a string. Otherwise a non-null
            // data payload is forwarded to the listener.
            if (label.equals("") || label.equals("cg_publisher")) {
                AckResponse ackResponse = JsonUtils.fromJson(msg, AckResponse.class, true);
                if (ackResponse == null) {
                    LogUtils.e("DataChannelMgr", "onMessage() not handle. AckResponse fromJson fail."
                            + " label=" + label + " msg=" + msg);
                } else {
                    boolean process = processSendCallback(ackResponse.seq, ackResponse.data == null ? null : ackResponse.data.toString());
                    if (process) {
                        LogUtils.d("DataChannelMgr", "onMessage() handle. processSendCallback."
                                + " label=" + label + " msg=" + msg);
                    } else if (ackResponse.data == null) {
                        LogUtils.w("DataChannelMgr", "onMessage() not handle. ackResponse.data=null."
                                + " label=" + label + " msg=" + msg);
                    } else {
                        ((TcrSessionImpl.SessionEventListener) listener).onMessage(label, ackResponse.data);
                    }
                }
            } else {
                ((TcrSessionImpl.SessionEventListener) listener).onMessage(label, msg);
            }
        }
    }

    public CustomDataChannel createCustomDataChannel(int port, CustomDataChannel.Observer observer) {
        CustomDataChannelImpl channel = new CustomDataChannelImpl(port, observer, this);
        channels.put(port, channel);
        // The channel itself is the DataChannel observer, so its own state changes drive the
        // connect handshake in CustomDataChannelImpl.
        rtcManager.createDataChannel(channel.label, channel);
        return channel;
    }

    public void sendText(String msg) {
        ConnectionMonitor.Holder.INSTANCE.onSend();
        DebugViewManager.DebugView layout =
                DebugViewManager.debugViewRef == null ? null : DebugViewManager.debugViewRef.get();
        if (layout != null) {
            DebugViewManager.DebugView.setSentEvent(layout, msg);
        }
        sendOnLabel("", msg);
    }

    public void sendBinary(ByteBuffer data, ResponseCallback callback) {
        ConnectionMonitor.Holder.INSTANCE.onSend();
        if (callback != null) {
            // The sequence number is written low byte first into index 1 onward of the backing
            // array, so data must be array-backed with room there. Seq 258 (0x0102) writes 0x02 at
            // index 1 and 0x01 at index 2; the loop stops when no higher bytes remain.
            long seq = IdGenerator.SEQUENCE.incrementAndGet();
            byte[] bytes = data.array();
            long l = seq;
            int index = 1;
            while (l > 0) {
                bytes[index++] = (byte) (l & 0xFF);
                l >>= 8;
            }
            // The pending entry keeps the whole frame array as its raw request; the frame is sent
            // whether or not a callback was given.
            pendingRequests.add(callback, seq, bytes);
        }
        rtcManager.sendData("cg_publisher", data);
    }

    public <T, P> void sendRequest(final T data, ResponseCallback<T> callback) {
        long seq = IdGenerator.SEQUENCE.incrementAndGet();
        // The payload is wrapped with its seq in an AckRequest, and the reply's seq is later
        // matched in processSendCallback.
        AckRequest ackRequest = new AckRequest(seq, data);
        String msg = JsonUtils.gson.toJson(ackRequest);
        DebugViewManager.DebugView layout =
                DebugViewManager.debugViewRef == null ? null : DebugViewManager.debugViewRef.get();
        if (layout != null) {
            DebugViewManager.DebugView.setSentEvent(layout, msg);
        }
        // The entry is registered before sending, so a reply arriving quickly still finds it.
        if (callback != null) {
            pendingRequests.add(callback, seq, data);
        }
        sendOnLabel("", msg);
    }

    public void sendOnLabel(String label, String msg){
        if (!label.equals("")) {
            LogUtils.d("DataChannelMgr", "send() label=" + label + " msg=" + msg);
        }
        ByteBuffer buffer = ByteBuffer.wrap(msg.getBytes(CharsetUtils.CHARSET));
        rtcManager.sendData(label, buffer);
    }

    /**
     * 处理类封装
     * @return 执行的回调, 返回false表示无法处理
     */
    private boolean processSendCallback(long seq, String msg) {
        // Removing from the ConcurrentHashMap settles the race with the timeout task: whichever
        // removes seq first runs its callback, and the other finds nothing.
        PendingRequest request = pendingRequests.pending.remove(seq);
        if (request != null) {
            request.timeoutFuture.cancel(false);
        }
        if (request != null) {
            // Half the round trip is stored as the response cost, so a reply arriving 80 ms after
            // the request records 40.
            MetricsHolder.getInstance().perfValues.responseCost =
                    (System.currentTimeMillis() - request.startTime) / 2;
            if (request.callback != null) {
                //noinspection unchecked
                request.callback.onResponse(request.data, msg);
            }
            return true;
        }
        return false;
    }

    /**
     * 队列存储待处理的dc消息
     */
    public static class PendingRequests {
        public final Map<Long, PendingRequest> pending = new ConcurrentHashMap<>();

        /**
         * The timeout task is scheduled before the entry is put, and it acts only on whatever
         * entry sits under seq when it fires five seconds later.
         */
        public <T, P> PendingRequest<T, P> add(ResponseCallback<T> callback, long seq, T data) {
            ScheduledFuture<?> future = TaskExecutors.scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    PendingRequest<T, P> timedOut = pending.remove(seq);
                    if (timedOut != null) {
                        timedOut.callback.onTimeout();
                    }
                }
            }, 5, TimeUnit.SECONDS);
            PendingRequest<T, P> request = new PendingRequest<>(data, callback, future);
            pending.put(seq, request);
            return request;
        }
    }

    public static class PendingRequest<T, P> {
        public final T data;
        public final ResponseCallback<T> callback;
        public final long startTime;
        /**
         * Cancelled with false when a reply arrives, so a timeout task that is already running is
         * not interrupted.
         */
        public ScheduledFuture<?> timeoutFuture;

        public PendingRequest(T data, ResponseCallback<T> callback,
                       ScheduledFuture<?> future) {
            this.data = data;
            this.callback = callback;
            this.startTime = System.currentTimeMillis();
            this.timeoutFuture = future;
        }
    }

    public interface ResponseCallback<T> {

        void onResponse(T rawReq, String res);

        void onTimeout();
    }

    /**
     * Adapts a ResponseCallback to the public AsyncCallback. The raw reply text goes to onSuccess
     * and a timeout goes to onFailure with 100010. Logging happens only when tag is non-empty.
     */
    public static class AsyncCallbackAdapter implements ResponseCallback<Object> {
        public final AsyncCallback<String> callback;
        public final String tag;
        public final String message;

        public AsyncCallbackAdapter(String tag, String message, AsyncCallback<String> callback) {
            this.tag = tag;
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void onResponse(Object rawReq, String res) {
            if (!TextUtils.isEmpty(tag)) {
                LogUtils.i(tag, message + " onResponse() " + res);
            }
            if (callback != null) {
                callback.onSuccess(res);
            }
        }

        @Override
        public void onTimeout() {
            if (!TextUtils.isEmpty(tag)) {
                LogUtils.w(tag, message + " onTimeout()");
            }
            if (callback != null) {
                callback.onFailure(100010, "timeout");
            }
        }
    }

    /**
     * 消息接收的接口
     */
    public interface MessageListener {
    }
}
