/*
 * Checks media in both directions: remote audio and video reach the sinks the test installs, and
 * local custom audio and the camera reach the cloud only while enabled. Audio is judged by the
 * peak of the PCM buffer the sink last saw and by a Robolectric listener that counts writes to the
 * speaker. Video is judged by the first frame's size and first luma byte. The fields are written
 * from session threads and read inside await, hence the copy-on-write list, the volatile field and
 * the atomic counter.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;

import com.tencent.tcr.sdk.api.AudioSink;
import com.tencent.tcr.sdk.api.VideoFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCameraCharacteristics;

public class TcrSessionMediaTest extends CloudSessionTestBase {
    /**
     * Each onAudioFormat call is kept as "format channelConfig sampleRate".
     */
    private final List<String> formats = new CopyOnWriteArrayList<>();
    /** The loudest sample of the last PCM the sink got. */
    private volatile int peak = -1;
    private final AtomicInteger played = new AtomicInteger();
    /**
     * Counts each write that Robolectric's AudioTrack shadow sees, so played stays 0 while
     * playback is off.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.incrementAndGet();

    private final AudioSink sink = new AudioSink() {
        public void onAudioFormat(int format, int channelConfig, int sampleRate) {
            formats.add(format + " " + channelConfig + " " + sampleRate);
        }

        public void onAudioData(byte[] data, int offset, int size) {
            // Samples are 16-bit little-endian; e.g. bytes 0x18 0xFC read as -1000, whose absolute
            // value 1000 competes for the peak.
            ByteBuffer pcm = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
            int max = 0;
            // An odd trailing byte is left unread, and an empty buffer gives a peak of 0.
            while (pcm.remaining() >= 2) {
                max = Math.max(max, Math.abs(pcm.getShort()));
            }
            // peak is replaced rather than maxed, so it reflects only the latest buffer.
            peak = max;
        }
    };

    @Test
    public void remoteAudioAndVideoReachTheSinksAtTheSetVolume() throws InterruptedException {
        // The listener is registered statically and removed once the audio checks end.
        ShadowAudioTrack.addAudioDataListener(speaker);
        cloud.screen(640, 360);
        connect();
        session.setAudioSink(sink);
        // At the default profile the peak lies in (2500, 3000]; profile 2 must lift it above 5000
        // and -1 must bring silence, as the next awaits require.
        await(() -> peak > 2500 && peak <= 3000);
        assertEquals(List.of(AudioFormat.ENCODING_PCM_16BIT + " " + AudioFormat.CHANNEL_OUT_STEREO + " 48000"), formats);
        session.setRemoteAudioPlayProfile(2);
        await(() -> peak > 5000);
        session.setRemoteAudioPlayProfile(-1);
        await(() -> peak == 0);

        // Muted playback still feeds the sink.
        session.setEnableAudioPlaying(false);
        // The pause lets buffers queued before muting play out, so the counter reset after it
        // counts only writes made while muted.
        Thread.sleep(100);
        played.set(0);
        // The sink never produces -1, so the await below waits for a fresh buffer, which is silent
        // because the profile is still -1.
        peak = -1;
        await(() -> peak == 0);
        // No speaker writes happen while playing is off, even though the sink keeps getting data.
        assertEquals(0, played.get());
        session.setEnableAudioPlaying(true);
        await(() -> played.get() > 0);
        ShadowAudioTrack.removeAudioDataListener(speaker);

        List<VideoFrame> frames = new CopyOnWriteArrayList<>();
        session.setVideoSink(frames::add);
        // await returns the first non-null value the supplier gives, here the first frame.
        VideoFrame frame = await(() -> frames.isEmpty() ? null : frames.get(0));
        assertEquals(640, frame.getWidth());
        assertEquals(360, frame.getHeight());
        // The expected first Y byte 0x80 is cast to byte so the signed comparison matches.
        assertEquals((byte) 0x80, ((VideoFrame.I420Buffer) frame.getBuffer()).getDataY().get(0));
    }

    @Test
    public void localAudioAndCameraGoToTheCloud() throws InterruptedException {
        // Both permissions and a front camera are registered before connect, so local audio and
        // video can start under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("1", front);
        // Custom capture is switched on in the config before connect, so that sendCustomAudioData
        // has a capture to feed.
        config.enableCustomAudioCapture(true, 48000, false);
        connect();

        session.setEnableLocalAudio(true);
        // Data is sent inside the poll because the track may not be up yet; each poll sends once
        // more until the cloud counts anything.
        await(() -> {
            session.sendCustomAudioData(ByteBuffer.allocate(960), 0);
            return cloud.audioReceived() > 0;
        });
        session.setEnableLocalAudio(false);
        // Once the track is off, what is sent no longer goes out.
        await(() -> {
            // This passes only when a send leaves the cloud's count unchanged, so data still in
            // flight from before the switch can land on earlier polls.
            long before = cloud.audioReceived();
            session.sendCustomAudioData(ByteBuffer.allocate(960), 0);
            return cloud.audioReceived() == before;
        });

        // A side under 128 or a minimum over the maximum is refused; the camera captures with
        // the profile accepted before.
        session.setLocalVideoProfile(320, 240, 15, 100, 500, true);
        // Refused, because the side of 100 is under 128.
        session.setLocalVideoProfile(100, 240, 15, 100, 500, true);
        // Refused, because the minimum of 600 is over the maximum of 500.
        session.setLocalVideoProfile(320, 240, 15, 600, 500, true);
        session.setEnableLocalVideo(true);
        await(() -> cloud.videoReceived() > 0);
        // The profile kept is the first call's: width 320 and minimum 100.
        assertEquals(320, session.peerConnectionClient.videoProfile.width);
        assertEquals(100, session.peerConnectionClient.videoProfile.minBitrate);
        session.setEnableLocalVideo(false);
        // The first pause lets frames in flight arrive, and the count must then stay flat over the
        // next 300 ms.
        Thread.sleep(200);
        long sent = cloud.videoReceived();
        Thread.sleep(300);
        assertEquals(sent, cloud.videoReceived());
    }
}
