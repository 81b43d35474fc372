// Stand-in for the cloud rendering service and its HTTP endpoints (a server that commands other
// machines, not rebuilt): it answers client sessions, streams a blank screen and a tone to the
// clients that connect, keeps what they send and answers their requests.
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.sylevan.DataChannel;
import org.sylevan.JavaI420Buffer;
import org.sylevan.PeerConnection;
import org.sylevan.Sdp;
import org.sylevan.VideoFrame;

/**
 * The cloud, for tests and the example.
 * <pre>
 * CloudService cloud = new CloudService();  // HTTP server on 127.0.0.1, a free port
 * cloud.screen(1280, 720).fps(30).rttMs(30); // for the connections that follow (these are the defaults)
 * cloud.field("plan", "MobilePlanJetson");   // a field of each server session (any Gson value);
 *                                            // defaults: request_id (new UUID), user_id "user", server_ip
 *                                            // (the base URL), server_port, plat "android", plan "",
 *                                            // screen_config {orientation, screenWidth, screenHeight}
 * String server = cloud.serverSession(clientSession); // Base64 server session for STATE_INITED's
 *                                            // client session; null when that is not one
 * cloud.experience(clientSession);           // what CreateExperienceSession answers when its body
 *                                            // carries no "ClientSession"
 * List&lt;String&gt; sent = cloud.received(""); // texts a client sent on that data-channel label, in order
 * List&lt;byte[]&gt; raw = cloud.receivedBytes(label);
 * cloud.send(label, json); cloud.send(label, bytes); // to the last client that connected; false if none
 * cloud.reply(false);                        // stop answering requests that carry a seq
 * cloud.audioReceived(); cloud.videoReceived(); // bytes of client audio, frames of client video
 * cloud.drop();                              // every connected client sees DISCONNECTED
 * cloud.http().baseUrl();                    // "http://127.0.0.1:PORT", for log.tag.tcr.host
 * cloud.http().requests();                   // every HTTP request received (method, path, query, body)
 * cloud.close();
 * </pre>
 * A message {"seq":n,"data":{...}} gets {"seq":n,"data":{...the request's data, "code":0}} on the
 * same label; for "user_sdk_update" the reply's sdp is the answer to the offer. HTTP: POST
 * /reconnect gives {"code":0,"server_session":"&lt;JSON&gt;"} for the posted offer, POST
 * /webrtc/v1/pullstream {"errcode":0,"remotesdp":{"type":"answer","sdp":...}} for its localsdp,
 * /CreateExperienceSession {"Code":0,"ServerSession":...}, /StopExperienceSession {"Code":0};
 * anything else (metric and log bulks, analytics) {"code":0}.
 */
public class CloudService implements PeerConnection.Remote, Closeable {
    private final ScheduledExecutorService media = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "cloud-media");
        thread.setDaemon(true);
        return thread;
    });
    private final Http http;
    private final Map<String, JsonElement> fields = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> received = new LinkedHashMap<>();
    private final List<String> ufrags = new CopyOnWriteArrayList<>();
    private final Map<PeerConnection, List<ScheduledFuture<?>>> connections = new LinkedHashMap<>();
    private final AtomicLong audioReceived = new AtomicLong();
    private final AtomicLong videoReceived = new AtomicLong();
    private volatile int width = 1280;
    private volatile int height = 720;
    private volatile int fps = 30;
    private volatile int rttMs = 30;
    private volatile boolean reply = true;
    private volatile String experience;
    private volatile PeerConnection last;

    public CloudService() {
        try {
            http = new Http();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public CloudService screen(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public CloudService fps(int fps) {
        this.fps = fps;
        return this;
    }

    public CloudService rttMs(int rttMs) {
        this.rttMs = rttMs;
        return this;
    }

    public CloudService reply(boolean reply) {
        this.reply = reply;
        return this;
    }

    public synchronized CloudService field(String key, Object value) {
        fields.put(key, new com.google.gson.Gson().toJsonTree(value));
        return this;
    }

    public CloudService experience(String clientSession) {
        experience = clientSession;
        return this;
    }

    public Http http() {
        return http;
    }

    public String serverSession(String clientSession) {
        String offer = offerOf(clientSession);
        return offer == null ? null : Base64.getEncoder().encodeToString(
                session(offer).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String offerOf(String clientSession) {
        try {
            String json = new String(Base64.getDecoder().decode(clientSession), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject().get("sdp").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A server session answering the offer; its answer's ICE user fragment leads to this cloud. */
    private synchronized JsonObject session(String offer) {
        String ufrag = Sdp.newUfrag();
        ufrags.add(ufrag);
        PeerConnection.REMOTES.put(ufrag, this);
        JsonObject screen = new JsonObject();
        screen.addProperty("orientation", width >= height ? "landscape" : "portrait");
        screen.addProperty("screenWidth", width);
        screen.addProperty("screenHeight", height);
        JsonObject session = new JsonObject();
        session.addProperty("code", 0);
        session.addProperty("retcode", 0);
        session.addProperty("type", "answer");
        session.addProperty("sdp", Sdp.answer(offer, ufrag));
        session.addProperty("request_id", UUID.randomUUID().toString());
        session.addProperty("user_id", "user");
        session.addProperty("server_ip", http.baseUrl());
        session.addProperty("server_port", String.valueOf(http.port()));
        session.addProperty("plat", "android");
        session.addProperty("plan", "");
        session.add("screen_config", screen);
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            session.add(field.getKey(), field.getValue());
        }
        return session;
    }

    public synchronized List<String> received(String label) {
        List<String> texts = new ArrayList<>();
        for (byte[] bytes : receivedBytes(label)) {
            texts.add(new String(bytes, StandardCharsets.UTF_8));
        }
        return texts;
    }

    public synchronized List<byte[]> receivedBytes(String label) {
        List<byte[]> list = received.get(label);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public boolean send(String label, String text) {
        return send(label, text.getBytes(StandardCharsets.UTF_8), false);
    }

    public boolean send(String label, byte[] data) {
        return send(label, data, true);
    }

    private boolean send(String label, byte[] data, boolean binary) {
        PeerConnection connection = last;
        return connection != null && connection.deliverMessage(label, new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
    }

    public long audioReceived() {
        return audioReceived.get();
    }

    public long videoReceived() {
        return videoReceived.get();
    }

    public void drop() {
        List<PeerConnection> dropped;
        synchronized (this) {
            dropped = new ArrayList<>(connections.keySet());
        }
        for (PeerConnection connection : dropped) {
            stop(connection);
            connection.disconnect();
        }
    }

    @Override
    public void close() {
        drop();
        for (String ufrag : ufrags) {
            PeerConnection.REMOTES.remove(ufrag);
        }
        media.shutdownNow();
        http.server.stop(0);
    }

    @Override
    public int rttMs() {
        return rttMs;
    }

    /** Streams the screen (blank I420 frames at the frame rate) and a 440 Hz tone (20 ms of 48 kHz stereo PCM at a time). */
    @Override
    public void onConnected(PeerConnection connection) {
        JavaI420Buffer screen = JavaI420Buffer.allocate(width, height);
        for (ByteBuffer plane : new ByteBuffer[]{screen.getDataY(), screen.getDataU(), screen.getDataV()}) {
            while (plane.hasRemaining()) {
                plane.put((byte) 0x80);
            }
        }
        ByteBuffer tone = ByteBuffer.allocate(960 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 960; i++) {
            short sample = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 48000));
            tone.putShort(sample).putShort(sample);
        }
        List<ScheduledFuture<?>> pumps = new ArrayList<>();
        pumps.add(media.scheduleAtFixedRate(() -> connection.deliverVideo(new VideoFrame(screen, 0, System.nanoTime())),
                0, 1000 / Math.max(1, fps), TimeUnit.MILLISECONDS));
        pumps.add(media.scheduleAtFixedRate(() -> connection.deliverAudio(tone.array()), 0, 20, TimeUnit.MILLISECONDS));
        synchronized (this) {
            connections.put(connection, pumps);
            last = connection;
        }
    }

    private void stop(PeerConnection connection) {
        List<ScheduledFuture<?>> pumps;
        synchronized (this) {
            pumps = connections.remove(connection);
            if (last == connection) {
                last = null;
            }
        }
        if (pumps != null) {
            for (ScheduledFuture<?> pump : pumps) {
                pump.cancel(false);
            }
        }
    }

    @Override
    public void onMessage(PeerConnection connection, String label, DataChannel.Buffer buffer) {
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(bytes);
        synchronized (this) {
            received.computeIfAbsent(label, k -> new ArrayList<>()).add(bytes);
        }
        JsonObject data = null;
        JsonObject request;
        try {
            request = buffer.binary ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            if (reply && request != null && request.has("seq") && request.get("data").isJsonObject()) {
                data = request.getAsJsonObject("data").deepCopy();
            }
        } catch (RuntimeException e) {
            return;
        }
        if (data == null) {
            return;
        }
        data.addProperty("code", 0);
        JsonElement sdp = data.remove("sdp");
        JsonElement type = data.get("type");
        if (sdp != null && type != null && "user_sdk_update".equals(type.getAsString())) {
            data.addProperty("sdp", Sdp.answer(sdp.getAsString(), Sdp.newUfrag()));
        }
        JsonObject response = new JsonObject();
        response.add("seq", request.get("seq"));
        response.add("data", data);
        connection.deliverMessage(label, new DataChannel.Buffer(
                ByteBuffer.wrap(response.toString().getBytes(StandardCharsets.UTF_8)), false));
    }

    @Override
    public void onAudio(PeerConnection connection, byte[] pcm) {
        audioReceived.addAndGet(pcm.length);
    }

    @Override
    public void onVideo(PeerConnection connection, VideoFrame frame) {
        videoReceived.incrementAndGet();
    }

    @Override
    public void onClosed(PeerConnection connection) {
        stop(connection);
    }

    /** One HTTP request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** The cloud's HTTP endpoints on 127.0.0.1. */
    public class Http {
        final HttpServer server;
        private final List<Request> requests = new CopyOnWriteArrayList<>();

        Http() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "cloud-http");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", this::handle);
            server.start();
        }

        public int port() {
            return server.getAddress().getPort();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + port();
        }

        public List<Request> requests() {
            return new ArrayList<>(requests);
        }

        private void handle(HttpExchange exchange) throws IOException {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), body);
            requests.add(request);
            int status = 200;
            String response;
            try {
                response = answer(request).toString();
            } catch (RuntimeException e) {
                status = 400;
                response = "{\"code\":-1,\"message\":\"" + e + "\"}";
            }
            byte[] out = response.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        }

        private JsonObject answer(Request request) {
            JsonObject response = new JsonObject();
            if (request.path.endsWith("/reconnect")) {
                String offer = JsonParser.parseString(request.body).getAsJsonObject().get("sdp").getAsString();
                response.addProperty("code", 0);
                response.addProperty("server_session", session(offer).toString());
            } else if (request.path.endsWith("/webrtc/v1/pullstream")) {
                JsonObject localSdp = JsonParser.parseString(request.body).getAsJsonObject().getAsJsonObject("localsdp");
                JsonObject remoteSdp = new JsonObject();
                remoteSdp.addProperty("type", "answer");
                remoteSdp.add("sdp", session(localSdp.get("sdp").getAsString()).get("sdp"));
                response.addProperty("errcode", 0);
                response.add("remotesdp", remoteSdp);
            } else if (request.path.endsWith("/CreateExperienceSession")) {
                JsonElement given = JsonParser.parseString(request.body).getAsJsonObject().get("ClientSession");
                String server = serverSession(given != null ? given.getAsString() : experience);
                response.addProperty("Code", server == null ? 1 : 0);
                response.addProperty("Message", server == null ? "no client session" : "");
                if (server != null) {
                    response.addProperty("ServerSession", server);
                }
            } else if (request.path.endsWith("/StopExperienceSession")) {
                response.addProperty("Code", 0);
                response.addProperty("Message", "");
            } else {
                response.addProperty("code", 0);
            }
            return response;
        }
    }
}
