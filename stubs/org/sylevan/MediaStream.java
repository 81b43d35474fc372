// Stand-in for WebRTC's media stream (org.sylevan), which the Plan-B callbacks carry.
package org.sylevan;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
}
