// Stand-in for WebRTC's Camera2 enumerator (org.sylevan): lists the cameras CameraManager knows;
// their capturers open no camera and hand blank I420 frames of the asked size and rate to the
// capturer observer.
package org.sylevan;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Camera2Enumerator implements CameraEnumerator {
    private static final ScheduledExecutorService CAPTURE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CaptureThread");
        thread.setDaemon(true);
        return thread;
    });

    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Ignores deviceName and eventsHandler in this stub, unlike WebRTC, whose capturer opens
        // the named camera and reports camera events to the handler.
        return new Capturer();
    }

    private static class Capturer implements CameraVideoCapturer {
        private CapturerObserver observer;
        private ScheduledFuture<?> capture;

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                               CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            stop();
            JavaI420Buffer buffer = JavaI420Buffer.allocate(width, height);
            // Each tick hands the same blank buffer on the daemon CaptureThread, whereas WebRTC's
            // camera frames come as textures through the SurfaceTextureHelper that initialize
            // ignores here.
            capture = CAPTURE.scheduleAtFixedRate(() -> observer.onFrameCaptured(new VideoFrame(buffer, 0, System.nanoTime())),
                    0, 1000 / Math.max(1, framerate), TimeUnit.MILLISECONDS);
        }

        @Override
        public void changeCaptureFormat(int width, int height, int framerate) {
            startCapture(width, height, framerate);
        }

        @Override
        public synchronized void stopCapture() {
            stop();
        }

        private void stop() {
            if (capture != null) {
                capture.cancel(false);
                capture = null;
            }
        }

        @Override
        public void dispose() {
            stopCapture();
        }
    }
}
