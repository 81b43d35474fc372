// Stand-in for the post-processing (super-resolution) SDK's entry point (com.tencent.monet.api).
// It loads no native library and processes no pixels: after initSDK, a processor that runs holds
// its output surface and, for each frame drawn into its input texture, calls the output stream's
// RenderFrameListener.
package com.tencent.monet.api;

import android.content.Context;
import android.view.Surface;

import com.tencent.monet.api.inputstream.IMonetSurfaceInputStream;
import com.tencent.monet.api.inputstream.MonetSurfaceTexture;
import com.tencent.monet.api.module.IMonetSingleInputModule;
import com.tencent.monet.api.module.singleinput.IMonetModuleChain;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;
import com.tencent.monet.api.outputstream.RenderFrameListener;

import java.util.ArrayList;
import java.util.List;

public class MonetSDK {
    private static volatile boolean initialized;
    private static volatile IMonetNativeExternalLoader externalLibLoader;

    public static void initSDK(Context context) {
        initialized = true;
    }

    public static void setExternalLibLoader(IMonetNativeExternalLoader loader) {
        externalLibLoader = loader;
    }

    public static IMonetProxyFactory createMonetProxyFactory() {
        return initialized ? new Factory() : null;
    }

    private static class Factory implements IMonetProxyFactory {
        @Override
        public IMonetProcessor createMonetProcessor() {
            return new Processor();
        }

        @Override
        public IMonetSurfaceInputStream createSurfaceInputStream(MonetContext context) {
            return new InputStream();
        }

        @Override
        public IMonetSurfaceOutputStream createSurfaceOutputStream(MonetContext context) {
            return new OutputStream();
        }

        @Override
        public IMonetSingleInputModule createSingleInputModule(MonetContext context, String moduleName) {
            if ("MonetModuleChain".equals(moduleName)) {
                return new ModuleChain();
            }
            return "MonetASRModule".equals(moduleName) ? new IMonetSingleInputModule() { } : null;
        }
    }

    private static class ModuleChain implements IMonetModuleChain {
        final List<IMonetSingleInputModule> modules = new ArrayList<>();

        @Override
        public void addSingleModule(IMonetSingleInputModule module) {
            modules.add(module);
        }
    }

    private static class InputStream implements IMonetSurfaceInputStream {
        volatile Processor processor;
        final MonetSurfaceTexture texture = new MonetSurfaceTexture(() -> {
            Processor p = processor;
            if (p != null) {
                p.process();
            }
        });

        @Override
        public MonetSurfaceTexture getRenderObject() {
            return texture;
        }
    }

    private static class OutputStream implements IMonetSurfaceOutputStream {
        volatile Surface surface;
        volatile RenderFrameListener listener;

        @Override
        public void updateSurface(Surface surface) {
            this.surface = surface;
        }

        @Override
        public void setFrameRenderedListener(RenderFrameListener listener) {
            this.listener = listener;
        }
    }

    private static class Processor implements IMonetProcessor {
        private InputStream input;
        private OutputStream output;
        private volatile boolean running;

        @Override
        public MonetContext initialize() {
            return new MonetContext();
        }

        @Override
        public boolean loadModule(IMonetSingleInputModule module, IMonetSurfaceInputStream inputStream,
                                  IMonetSurfaceOutputStream outputStream) {
            // The module argument is ignored here, unlike the real SDK, which applies the loaded
            // module to each frame; the streams are also cast to this stub's own classes, so
            // streams from any other source throw ClassCastException.
            input = (InputStream) inputStream;
            output = (OutputStream) outputStream;
            input.processor = this;
            return true;
        }

        @Override
        public void run() {
            running = true;
        }

        void process() {
            RenderFrameListener listener = output.listener;
            if (running && listener != null) {
                listener.onFrameRendered();
            }
        }

        @Override
        public void destroy() {
            running = false;
            if (input != null) {
                input.processor = null;
            }
        }
    }
}
