/*
 * Collects client metrics and log lines and posts them to reporting endpoints. recordEvent and
 * recordParams build one JSON record each from commonParams, a timestamp and the given values,
 * then queue it through addRecord. flushRecords swaps the pending list out and posts it as one
 * bulk. It runs every 30 seconds after enablePeriodicFlush and once more on stop. reportLog
 * buffers lines in pendingLogs until getBackupLogsAndDiscard takes the buffer; after that it posts
 * each line as its own one-record bulk. postBulk signs the body with HMAC-SHA256 under
 * signatureKey and needs setRequestQueue to have been called first.
 */
package com.tencent.tcr.sdk.plugin.manager;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.TaskExecutors;
import com.tencent.tcr.sdk.plugin.network.BaseRequest;
import com.tencent.tcr.sdk.plugin.utils.CharsetUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsReporter {
    /**
     * When null or empty, postBulk returns without sending, so records flushed at that time are
     * lost and not re-queued.
     */
    public volatile String signatureKey;
    /**
     * Non-null while the periodic flush is scheduled; stop sets it back to null.
     */
    public volatile ScheduledFuture<?> flushTask;
    public volatile RequestQueue requestQueue;
    public final ConcurrentHashMap<String, Object> commonParams = new ConcurrentHashMap<>();
    /**
     * Zero-length arrays used only as monitors: recordLock guards pendingRecords and logLock
     * guards pendingLogs.
     */
    public final byte[] recordLock = new byte[0];
    public final byte[] logLock = new byte[0];
    /**
     * Initial capacity 100 matches the cap checked in addRecord.
     */
    public volatile ArrayList<JSONObject> pendingRecords = new ArrayList<>(100);
    /**
     * Null after getBackupLogsAndDiscard, which switches reportLog from buffering to direct
     * posting.
     */
    public volatile ArrayList<String> pendingLogs = new ArrayList<>();

    public static class EventReporter {
        public static final MetricsReporter INSTANCE = new MetricsReporter();
    }

    public static MetricsReporter getInstance() {
        return EventReporter.INSTANCE;
    }

    public void setSigKey(String sigKey) {
        this.signatureKey = sigKey;
    }

    public void setRequestQueue(RequestQueue queue) {
        this.requestQueue = queue;
    }

    /**
     * commonParams cannot hold null, so a null value removes the key.
     */
    public void recordCommonParams(String key, Object value) {
        if (value == null) {
            commonParams.remove(key);
        } else {
            commonParams.put(key, value);
        }
    }

    /**
     * This method, reportMetric and addEventIncrement all call recordEvent, so the value is stored
     * as given in a new record and is not added to any earlier total.
     */
    public void report(String key, long value) {
        recordEvent(key, value);
    }

    public void reportMetric(String key, Long value) {
        // A null value leaves the key out of the record, because JSONObject.put with a null value
        // removes the name.
        recordEvent(key, value);
    }

    public void addEventIncrement(String key, long increment) {
        recordEvent(key, increment);
    }

    // Sends the pending records every 30 seconds, well before the cap of 100 is reached.
    public void enablePeriodicFlush() {
        // Repeated calls while a task exists do nothing.
        if (flushTask == null) {
            // The first run comes after an initial 30-second delay.
            flushTask = TaskExecutors.scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    flushRecords(MetricsReporter.this);
                }
            }, 30, 30, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns the logs buffered so far; from then on reportLog posts each line directly.
     */
    public List<String> getBackupLogsAndDiscard() {
        synchronized (logLock) {
            List<String> logs = pendingLogs;
            // A second call returns null, and the returned list is no longer touched by reportLog,
            // so the caller owns it.
            pendingLogs = null;
            return logs;
        }
    }

    // Stops the periodic flush and sends what is left, the final game_stop record included.
    public void stop() {
        ScheduledFuture<?> task = flushTask;
        // Cleared before cancelling so a later enablePeriodicFlush can schedule a new task;
        // cancel(false) lets a run already in progress finish.
        flushTask = null;
        if (task != null) {
            task.cancel(false);
        }
        // Runs on the caller's thread; it and any unfinished scheduled run each take the list
        // under recordLock, so no record is sent twice.
        flushRecords(this);
    }

    // Sends all pending records as one bulk and starts a new pending list.
    public static void flushRecords(MetricsReporter reporter) {
        ArrayList<JSONObject> records;
        synchronized (reporter.recordLock) {
            // With nothing pending, no request is made and the existing list is kept.
            if (reporter.pendingRecords.size() == 0) {
                return;
            }
            records = reporter.pendingRecords;
            // The list is swapped under the lock and the posting happens outside it, so addRecord
            // callers are not blocked by network work.
            reporter.pendingRecords = new ArrayList<>(100);
        }
        JSONArray bulk = new JSONArray();
        for (JSONObject record : records) {
            bulk.put(record);
        }
        // Type 10001 selects the stat metric name and turns on re-queueing in the error listener,
        // which is why the records list is passed along.
        reporter.postBulk(10001, bulk, HostEnvironment.url("https://metrics.example/report_metric_bulk"), records);
    }

    public final void postBulk(final int type, JSONArray bulk, String url, final ArrayList<JSONObject> records) {
        if (TextUtils.isEmpty(this.signatureKey)) {
            LogUtils.w("TcrReporter", "doReport() mSignatureKey empty");
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            // Any other type, such as 10000 from reportLog, is labeled cg_client_log.
            payload.put("metric", type == 10001 ? "cg_client_stat" : "cg_client_log");
            payload.put("bulk", bulk);
        } catch (JSONException e) {
            // The error is only logged; a partly built payload is still signed and sent.
            LogUtils.e("TcrReporter", "doReport() e=" + e.getMessage());
        }
        final String body = payload.toString();
        Charset charset = CharsetUtils.CHARSET;
        byte[] bytes = body.getBytes(charset);
        String key = this.signatureKey;
        // The signature covers at most the first 128 bytes of the body.
        if (bytes.length >= 128) {
            // For example, a 300-byte body is signed over bytes 0 to 127, while a 90-byte body is
            // signed whole.
            byte[] head = new byte[128];
            System.arraycopy(bytes, 0, head, 0, 128);
            bytes = head;
        }
        String signature;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA256"));
            byte[] digest = mac.doFinal(bytes);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; digest != null && i < digest.length; i++) {
                // Each byte becomes two lowercase hex digits, with a leading 0 for values below 16
                // (0x0a becomes "0a"), so the 32-byte digest gives 64 characters.
                String part = Integer.toHexString(digest[i] & 0xff);
                if (part.length() == 1) {
                    hex.append('0');
                }
                hex.append(part);
            }
            signature = hex.toString().toLowerCase();
        } catch (Exception e) {
            LogUtils.e("StringUtil", "generate sha256 failure:" + e);
            // If signing fails, the request is still sent, with an empty sig parameter.
            signature = "";
        }
        String requestUrl = url + ("?sig=" + signature);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int code;
                try {
                    // A reply that is not JSON or has no integer code is treated as code 0 after a
                    // warning; a nonzero code is only logged and is never retried.
                    code = new JSONObject(response).getInt("code");
                } catch (JSONException e) {
                    LogUtils.w("TcrReporter", "doReport() json error. response=" + response);
                    code = 0;
                }
                if (code != 0) {
                    LogUtils.e("TcrReporter", "doReport() code error. response=" + response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only stat bulks are re-queued, and addAll ignores the cap of addRecord; log
                // failures are only logged.
                if (type == 10001) {
                    LogUtils.e("TcrReporter", "report data failure:" + volleyError + " msg=" + volleyError.getMessage());
                    synchronized (MetricsReporter.this.recordLock) {
                        // Re-queued records go out with the next flush.
                        MetricsReporter.this.pendingRecords.addAll(records);
                    }
                    return;
                }
                LogUtils.v("TcrReporter", "report log failure:" + volleyError + " msg=" + volleyError.getMessage());
            }
        };
        // The body is the same string that was signed.
        this.requestQueue.add(new BaseRequest(this.requestQueue, Request.Method.POST, requestUrl, listener, errorListener) {
            @Override
            public byte[] getBody() {
                return body.getBytes(CharsetUtils.CHARSET);
            }
        });
    }

    public void reportLog(final String content) {
        // The unlocked read is a fast path: once pendingLogs is null it stays null, and the second
        // read under the lock catches a discard that happened between the two reads.
        ArrayList<String> logs = this.pendingLogs;
        if (logs != null) {
            synchronized (this.logLock) {
                ArrayList<String> currentLogs = this.pendingLogs;
                if (currentLogs != null) {
                    currentLogs.add(content);
                    return;
                }
            }
        }
        // Each line becomes its own request, built and posted inside the task given to
        // TaskExecutors.SchedulerHolder.execute.
        TaskExecutors.SchedulerHolder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timestamp is taken when the task runs, not when reportLog was called.
                    long currentTimeMillis = System.currentTimeMillis();
                    // Values stored under these keys must be Strings for the casts to succeed; a
                    // missing key gives null, and that field is then left out of the record.
                    String requestId = (String) MetricsReporter.this.commonParams.get("request_id");
                    String serverIp = (String) MetricsReporter.this.commonParams.get("server_ip");
                    String userId = (String) MetricsReporter.this.commonParams.get("user_id");
                    String deviceId = (String) MetricsReporter.this.commonParams.get("device_id");
                    JSONObject record = new JSONObject();
                    record.put("timestamp", currentTimeMillis);
                    record.put("request_id", requestId);
                    record.put("server_ip", serverIp);
                    record.put("device_id", deviceId);
                    record.put("user_id", userId);
                    record.put("content", content);
                    JSONArray bulk = new JSONArray();
                    bulk.put(record);
                    // Passing null records means a failed log post is logged and not retried.
                    MetricsReporter.this.postBulk(10000, bulk, HostEnvironment.url("https://metrics.example/report_log_bulk"), null);
                } catch (JSONException e) {
                    LogUtils.d("TcrReporter", "put " + content + " failed:" + e.getMessage());
                }
            }
        });
    }

    /**
     * A JSONException only drops this key; the rest of the record is kept.
     */
    public static void putParam(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException e) {
            LogUtils.e("TcrReporter", "putParams2Record key=" + key + " value=" + value + " e=" + e.getMessage());
        }
    }

    /**
     * A JSONException stops the loop, so entries after the bad one are left out; which entries
     * those are depends on the map's iteration order.
     */
    public static void putParams(JSONObject record, Map<String, Object> map) {
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            LogUtils.e("TcrReporter", "putParams2Record e=" + e.getMessage());
        }
    }

    /**
     * Fields are written in order: common params, then the timestamp, then the event, so an event
     * key equal to "timestamp" or to a common param name overwrites that value.
     */
    public boolean recordEvent(String key, Object value) {
        JSONObject record = new JSONObject();
        putParams(record, this.commonParams);
        putParam(record, "timestamp", System.currentTimeMillis());
        putParam(record, key, value);
        return addRecord(record);
    }

    public boolean recordParams(Map<String, Object> map) {
        // An empty map returns false and no record is queued.
        if (map.isEmpty()) {
            return false;
        }
        JSONObject record = new JSONObject();
        putParams(record, this.commonParams);
        putParam(record, "timestamp", System.currentTimeMillis());
        putParams(record, map);
        return addRecord(record);
    }

    public boolean addRecord(JSONObject record) {
        synchronized (this.recordLock) {
            int size = this.pendingRecords.size();
            // The check is size > 100, so the list can reach 101 entries: at size 100 one more add
            // succeeds, and at 101 it is refused.
            if (size > 100) {
                LogUtils.e("TcrReporter", "addRecord() fail. size=" + size);
                return false;
            }
            // ArrayList.add returns true here, so false comes only from the refusal above.
            return this.pendingRecords.add(record);
        }
    }
}
