/*
 * Applies one enable or disable request to the video transceiver's sender on the given client.
 * When the sender has no track and both enable and createTrackIfMissing are set, it builds camera
 * capture and attaches a new track. The guards run in a fixed order: stopped client, existing
 * source, camera permission, capturer found. Any guard that fails returns with nothing changed.
 * Objects it creates are stored in the client's fields, so the next run and the client's other
 * code see them.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.utils.SystemUtil;
import com.tencent.tcr.sdk.plugin.bean.VideoProfile;

import org.sylevan.Camera2Enumerator;
import org.sylevan.MediaStreamTrack;
import org.sylevan.SurfaceTextureHelper;
import org.sylevan.VideoCapturer;
import org.sylevan.VideoTrack;

/**
 * Applies a local-camera enable or disable request to the video sender's track, creating the
 * capturer, source and track on first enable when asked to. The video twin of
 * LocalAudioTrackUpdater.
 */
public class LocalVideoTrackUpdater implements Runnable {
    public final PeerConnectionClient client;
    public final boolean enable;
    public final boolean createTrackIfMissing;

    public LocalVideoTrackUpdater(PeerConnectionClient client, boolean enable, boolean createTrackIfMissing) {
        this.client = client;
        this.enable = enable;
        this.createTrackIfMissing = createTrackIfMissing;
    }

    @Override
    public void run() {
        LogUtils.i("PeerConnectionClient", "setEnableLocalVideo() enable=" + enable);
        MediaStreamTrack track = client.videoTransceiver.getSender().track();
        // When the sender already holds a track, only its enabled flag changes, whatever
        // createTrackIfMissing says.
        if (track != null) {
            track.setEnabled(enable);
            return;
        }
        // Disabling with no track, or enabling without leave to create, has nothing to act on.
        if (!enable || !createTrackIfMissing) {
            return;
        }
        if (client.hasStopped) {
            LogUtils.w("PeerConnectionClient", "initLocalVideoTrackInner() mHasStop");
            return;
        }
        // A non-null source means capture was already built, so a second capturer is never
        // started.
        if (client.videoSource != null) {
            LogUtils.w("PeerConnectionClient", "initLocalVideoTrackInner() already exist");
            return;
        }
        if (!SystemUtil.checkPermission(HostEnvironment.context, "android.permission.CAMERA")) {
            LogUtils.w("PeerConnectionClient", "initLocalVideoTrackInner() no permission.CAMERA.");
            return;
        }
        VideoProfile profile = client.videoProfile;
        // The profile's front-camera flag picks the camera. A null capturer ends the run before
        // any client field is set.
        VideoCapturer capturer = PeerConnectionClient.createCameraCapturer(
                new Camera2Enumerator(HostEnvironment.context), profile.isFrontCamera);
        if (capturer == null) {
            return;
        }
        // The capturer, helper and source are kept on the client so a later stop disposes them.
        client.videoCapturer = capturer;
        client.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", client.eglBase.getEglBaseContext());
        client.videoSource = client.peerConnectionFactory.createVideoSource(false);
        // The capturer pushes frames into the source's observer, so the source must exist first
        // and initialize must precede startCapture.
        capturer.initialize(client.surfaceTextureHelper, HostEnvironment.context, client.videoSource.getCapturerObserver());
        capturer.startCapture(profile.width, profile.height, profile.fps);
        // The new track wraps the source just created, and only then replaces the sender's missing
        // track.
        VideoTrack videoTrack = client.peerConnectionFactory.createVideoTrack("ARDAMSv0", client.videoSource);
        client.videoTransceiver.getSender().setTrack(videoTrack, true);
    }
}
