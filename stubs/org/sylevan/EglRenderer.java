// Stand-in for WebRTC's EGL video renderer (org.sylevan): it draws nothing. Each frame is counted;
// the first one and each change of size are reported to the RendererEvents, the frame rate to
// onStats about once a second, and a FrameListener gets a Bitmap of the frame's size. A
// SurfaceTexture target that listens for its own frames (the post-processing input) hears of
// each frame drawn into it.
package org.sylevan;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class EglRenderer implements VideoSink {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public enum ScaleType { SCALE_FILL, SCALE_CROP, SCALE_FIT }

    protected final String name;
    private final Object lock = new Object();
    private RendererCommon.RendererEvents events;
    private Object target;
    private boolean released;
    /**
     * Colour, scale type and view rotation are only stored and never read, since nothing is drawn,
     * unlike WebRTC's renderer, which clears and draws with its settings.
     */
    private final float[] clearColor = new float[4];
    private ScaleType scaleType = ScaleType.SCALE_FIT;
    private int viewRotation;
    private FrameListener frameListener;
    private long frameIntervalNs;
    private long nextListenerFrameNs;
    private boolean firstFrameRendered;
    private int width;
    private int height;
    private int rotation;
    private long framesReceived;
    private long statsFrames;
    private long statsStartNs;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (lock) {
            events = rendererEvents;
            released = false;
        }
    }

    public void createEglSurface(Surface surface) {
        setTarget(surface);
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        setTarget(surfaceTexture);
    }

    private void setTarget(Object newTarget) {
        synchronized (lock) {
            target = newTarget;
        }
    }

    /**
     * The callback runs at once on the caller's thread, whereas WebRTC posts the release to its
     * render thread and runs the callback there afterwards.
     */
    public void releaseEglSurface(Runnable completionCallback) {
        setTarget(null);
        if (completionCallback != null) {
            completionCallback.run();
        }
    }

    public void release() {
        synchronized (lock) {
            released = true;
            target = null;
            events = null;
            frameListener = null;
        }
    }

    public void setGlClearColorValue(float r, float g, float b, float a) {
        synchronized (lock) {
            clearColor[0] = r;
            clearColor[1] = g;
            clearColor[2] = b;
            clearColor[3] = a;
        }
    }

    public void setScaleType(ScaleType scaleType) {
        synchronized (lock) {
            this.scaleType = scaleType;
        }
    }

    public void setRotation(int degrees) {
        synchronized (lock) {
            viewRotation = degrees;
        }
    }

    /** A limit of 0 or less hands on every frame. */
    public void setFrameListener(FrameListener listener, float frameRateLimit) {
        synchronized (lock) {
            frameListener = listener;
            frameIntervalNs = frameRateLimit > 0 ? (long) (1e9 / frameRateLimit) : 0;
            nextListenerFrameNs = 0;
        }
    }

    /** The next frame is reported again as the first one, with its size. */
    public void resetState() {
        synchronized (lock) {
            firstFrameRendered = false;
            width = 0;
            height = 0;
            rotation = 0;
            statsFrames = 0;
            statsStartNs = 0;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        int w = frame.getBuffer().getWidth();
        int h = frame.getBuffer().getHeight();
        int r = frame.getRotation();
        long now = System.nanoTime();
        RendererCommon.RendererEvents rendererEvents;
        Object drawTarget;
        FrameListener listener = null;
        boolean first = false;
        boolean resized = false;
        float fps = -1;
        long received;
        synchronized (lock) {
            if (released) {
                return;
            }
            rendererEvents = events;
            drawTarget = target;
            received = ++framesReceived;
            if (w != width || h != height || r != rotation) {
                width = w;
                height = h;
                rotation = r;
                resized = true;
            }
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                first = true;
            }
            if (statsStartNs == 0) {
                statsStartNs = now;
            }
            statsFrames++;
            if (now - statsStartNs >= 1_000_000_000L) {
                fps = statsFrames * 1e9f / (now - statsStartNs);
                statsFrames = 0;
                statsStartNs = now;
            }
            if (frameListener != null && now >= nextListenerFrameNs) {
                listener = frameListener;
                nextListenerFrameNs = now + frameIntervalNs;
            }
        }
        // Called here on the frame's thread with no image written, whereas a real SurfaceTexture
        // calls its listener after a draw reaches it, on its handler's thread.
        if (drawTarget instanceof SurfaceTexture.OnFrameAvailableListener) {
            ((SurfaceTexture.OnFrameAvailableListener) drawTarget).onFrameAvailable((SurfaceTexture) drawTarget);
        }
        if (rendererEvents != null) {
            if (resized) {
                rendererEvents.onFrameResolutionChanged(w, h, r);
            }
            if (first) {
                rendererEvents.onFirstFrameRendered();
            }
            if (fps >= 0) {
                rendererEvents.onStats(frame.getRotatedWidth(), frame.getRotatedHeight(), fps, received, 0);
            }
        }
        if (listener != null) {
            // The Bitmap is blank: no pixels of the frame are copied, unlike WebRTC, where frame
            // listeners get the rendered image.
            listener.onFrame(Bitmap.createBitmap(frame.getRotatedWidth(), frame.getRotatedHeight(),
                    Bitmap.Config.ARGB_8888));
        }
    }
}
