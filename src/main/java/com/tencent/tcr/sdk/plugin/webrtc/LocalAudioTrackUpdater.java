/*
 * Queued task that turns the local microphone track on or off: it first updates the client's
 * audio-ready state, then enables or disables the track on the audio transceiver's sender. When
 * enabling finds no sender track, it can build one from a new audio source with four mandatory
 * processing constraints, but only if the client is running, no source exists yet and the
 * RECORD_AUDIO permission is granted.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.utils.SystemUtil;

import org.sylevan.AudioSource;
import org.sylevan.AudioTrack;
import org.sylevan.MediaConstraints;
import org.sylevan.MediaStreamTrack;

public class LocalAudioTrackUpdater implements Runnable {
    public final PeerConnectionClient client;
    public final boolean enable;
    public final boolean createTrackIfMissing;

    public LocalAudioTrackUpdater(PeerConnectionClient client, boolean enable, boolean createTrackIfMissing) {
        this.client = client;
        this.enable = enable;
        this.createTrackIfMissing = createTrackIfMissing;
    }

    @Override
    public void run() {
        LogUtils.i("PeerConnectionClient", "setEnableLocalAudio() enable=" + enable);
        // The ready state is updated before any early return below, so it changes even when no
        // track is found or created.
        PeerConnectionClient.setAudioReady(client, enable);
        MediaStreamTrack track = client.audioTransceiver.getSender().track();
        if (enable) {
            // With enable true and no track, a track is built only when createTrackIfMissing is
            // set; otherwise nothing further happens.
            if (track == null) {
                if (createTrackIfMissing) {
                    String warning;
                    if (client.hasStopped) {
                        warning = "initLocalAudioTrackInner() mHasStop";
                    } else {
                        // An existing audioSource with no sender track is not reused; that case
                        // only logs a warning.
                        if (client.audioSource == null) {
                            if (!SystemUtil.checkPermission(HostEnvironment.context,
                                    "android.permission.RECORD_AUDIO")) {
                                LogUtils.w("PeerConnectionClient",
                                        "initLocalVideoTrackInner() no permission.RECORD_AUDIO.");
                                // Without the permission the task returns before any source is
                                // created, leaving the sender without a track.
                                return;
                            }
                            MediaConstraints constraints = new MediaConstraints();
                            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
                            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
                            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "true"));
                            constraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
                            AudioSource audioSource = client.audioSource =
                                    client.peerConnectionFactory.createAudioSource(constraints);
                            AudioTrack audioTrack = client.peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);
                            // The new track is attached to the existing transceiver's sender, so
                            // no new transceiver is added.
                            client.audioTransceiver.getSender().setTrack(audioTrack, true);
                            return;
                        }
                        warning = "initLocalAudioTrackInner() already exist";
                    }
                    LogUtils.w("PeerConnectionClient", warning);
                }
            } else {
                track.setEnabled(true);
            }
        } else {
            if (track != null) {
                track.setEnabled(false);
            }
        }
    }
}
