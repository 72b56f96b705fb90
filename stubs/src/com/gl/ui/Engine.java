// Stand-in for the Engine class of the com.gl.ui scene engine (not served): the UI thread's handler, the texture
// loader (decodes the image resource and keeps its size), the mask stack, and frame requests to the SceneHost.
// It renders nothing.
package com.gl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.gl.ui.graphics.res.Texture;
import com.gl.ui.scene.shape.RectShape;

import java.util.ArrayDeque;

public final class Engine {
    private static Context context;
    private static Handler uiHandler;
    private static SceneHost host;
    private static final TextureLoader textureLoader = new TextureLoader();
    private static final Renderer renderer = new Renderer();

    private Engine() {
    }

    static void attach(SceneHost sceneHost, Context appContext) {
        host = sceneHost;
        context = appContext;
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public static Context context() {
        return context;
    }

    public static Handler uiHandler() {
        return uiHandler;
    }

    public static TextureLoader textureLoader() {
        return textureLoader;
    }

    public static Renderer renderer() {
        return renderer;
    }

    public static void requestRender() {
        if (host != null) {
            host.requestRender();
        }
    }

    public static class TextureLoader {
        private int nextId = 1;

        public void load(Texture texture, int resId) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            texture.width = bitmap.getWidth();
            texture.height = bitmap.getHeight();
            bitmap.recycle();
            texture.id = nextId++;
        }
    }

    public static class Renderer {
        private final MaskStack maskStack = new MaskStack();

        public MaskStack maskStack() {
            return maskStack;
        }
    }

    public static class MaskStack {
        private final ArrayDeque<RectShape> masks = new ArrayDeque<RectShape>();

        public void push(RectShape mask) {
            masks.push(mask);
        }

        public void pop() {
            masks.pop();
        }
    }
}
