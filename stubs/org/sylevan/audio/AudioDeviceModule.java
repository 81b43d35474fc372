// Stand-in for WebRTC's audio device module interface (org.sylevan.audio).
package org.sylevan.audio;

/**
 * Only release(); WebRTC's interface also has mute setters.
 */
public interface AudioDeviceModule {
    void release();
}
