// Part of the WebRTC stand-in (org.sylevan), not a WebRTC type: writes the SDP text that the
// stand-in PeerConnection offers and answers, and reads back the m-sections, the ICE user fragment
// (by which a connection finds its peer) and the video codec.
package org.sylevan;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class Sdp {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CRLF = "\r\n";

    static final class Section {
        final String kind;
        final String mid;
        final String direction;

        Section(String kind, String mid, String direction) {
            this.kind = kind;
            this.mid = mid;
            this.direction = direction;
        }
    }

    private Sdp() {
    }

    public static String newUfrag() {
        return randomText(8);
    }

    private static String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static void header(StringBuilder sb, String ufrag, String setup, List<String> mids) {
        sb.append("v=0").append(CRLF)
                .append("o=- ").append(RANDOM.nextLong() & Long.MAX_VALUE).append(" 2 IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF)
                .append("a=group:BUNDLE ").append(String.join(" ", mids)).append(CRLF)
                .append("a=ice-ufrag:").append(ufrag).append(CRLF)
                .append("a=ice-pwd:").append(randomText(24)).append(CRLF)
                .append("a=setup:").append(setup).append(CRLF)
                .append("a=msid-semantic: WMS").append(CRLF);
    }

    static String offer(String ufrag, List<Section> sections) {
        List<String> mids = new ArrayList<>();
        for (Section section : sections) {
            mids.add(section.mid);
        }
        StringBuilder sb = new StringBuilder();
        header(sb, ufrag, "actpass", mids);
        for (Section section : sections) {
            if ("video".equals(section.kind)) {
                sb.append("m=video 9 UDP/TLS/RTP/SAVPF 96 102").append(CRLF);
            } else if ("audio".equals(section.kind)) {
                sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111").append(CRLF);
            } else {
                sb.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel").append(CRLF);
            }
            sb.append("c=IN IP4 0.0.0.0").append(CRLF).append("a=mid:").append(section.mid).append(CRLF);
            if ("video".equals(section.kind)) {
                sb.append("a=").append(section.direction).append(CRLF).append("a=rtcp-mux").append(CRLF)
                        .append("a=rtpmap:96 VP8/90000").append(CRLF)
                        .append("a=rtpmap:102 H264/90000").append(CRLF)
                        .append("a=fmtp:102 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f").append(CRLF);
            } else if ("audio".equals(section.kind)) {
                sb.append("a=").append(section.direction).append(CRLF).append("a=rtcp-mux").append(CRLF)
                        .append("a=rtpmap:111 opus/48000/2").append(CRLF)
                        .append("a=fmtp:111 minptime=10;useinbandfec=1").append(CRLF);
            } else {
                sb.append("a=sctp-port:5000").append(CRLF);
            }
        }
        return sb.toString();
    }

    /**
     * Answers an offer section by section, in its order: the first codec of each media section is
     * taken and each direction is mirrored (what the offerer sends, the answerer receives).
     */
    public static String answer(String offer, String ufrag) {
        List<String> mids = new ArrayList<>();
        for (Section section : sections(offer)) {
            mids.add(section.mid);
        }
        StringBuilder sb = new StringBuilder();
        header(sb, ufrag, "active", mids);
        boolean inMedia = false;
        String payloadType = null;
        for (String line : offer.split(CRLF)) {
            if (line.startsWith("m=")) {
                inMedia = true;
                String[] parts = line.split(" ");
                payloadType = parts.length > 3 && !line.startsWith("m=application") ? parts[3] : null;
                line = payloadType == null ? line : parts[0] + " " + parts[1] + " " + parts[2] + " " + payloadType;
            } else if (!inMedia || line.startsWith("a=ice-") || line.startsWith("a=setup:")) {
                continue;
            } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                String pt = line.substring(line.indexOf(':') + 1).split(" ")[0];
                if (!pt.equals(payloadType)) {
                    continue;
                }
            } else if (line.equals("a=sendonly")) {
                line = "a=recvonly";
            } else if (line.equals("a=recvonly")) {
                line = "a=sendonly";
            }
            sb.append(line).append(CRLF);
        }
        return sb.toString();
    }

    static List<Section> sections(String sdp) {
        List<Section> sections = new ArrayList<>();
        String kind = null;
        String mid = null;
        String direction = "sendrecv";
        for (String line : (sdp + CRLF + "m=").split(CRLF)) {
            if (line.startsWith("m=")) {
                if (kind != null) {
                    sections.add(new Section(kind, mid, direction));
                }
                kind = line.length() > 2 ? line.substring(2).split(" ")[0] : null;
                mid = String.valueOf(sections.size());
                direction = "sendrecv";
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring(6);
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
                    || line.equals("a=inactive")) {
                direction = line.substring(2);
            }
        }
        return sections;
    }

    public static String ufrag(String sdp) {
        for (String line : sdp.split(CRLF)) {
            if (line.startsWith("a=ice-ufrag:")) {
                return line.substring(12);
            }
        }
        return null;
    }

    static String videoCodec(String sdp) {
        boolean inVideo = false;
        for (String line : sdp.split(CRLF)) {
            if (line.startsWith("m=")) {
                inVideo = line.startsWith("m=video");
            } else if (inVideo && line.startsWith("a=rtpmap:")) {
                String codec = line.split(" ")[1];
                return codec.substring(0, codec.indexOf('/'));
            }
        }
        return "";
    }
}
