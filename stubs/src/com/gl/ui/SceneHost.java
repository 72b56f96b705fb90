// Stand-in for the host view of the com.gl.ui scene engine (not served): a plain View holding the root Group
// (origin at the view's centre, y upwards). It calls Callback.onSceneReady once it has a size, runs frames
// (tweens, then update() of every visible node) while anything moves, and sends a tap to the ClickListener
// of the topmost node under it. It draws no pixels.
package com.gl.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.gl.ui.scene.node.Group;
import com.gl.ui.scene.node.Node;
import com.gl.ui.scene.tween.Tweener;
import com.gl.ui.util.Metrics;

import java.util.List;

public class SceneHost {
    public interface Callback {
        void onSceneReady();
    }

    private static final int FRAME_MS = 16;

    private final HostView view;
    private final Group root = new Group();
    private Callback callback;
    private boolean ready;
    private boolean framePending;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            boolean moving = Tweener.step();
            root.draw();
            if (moving) {
                requestRender();
            }
        }
    };

    public SceneHost(Context context) {
        view = new HostView(context);
        Engine.attach(this, context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public View getView() {
        return view;
    }

    public Group getRootGroup() {
        return root;
    }

    void requestRender() {
        if (ready && !framePending) {
            framePending = true;
            Engine.uiHandler().postDelayed(frame, FRAME_MS);
        }
    }

    private static Node findClickable(Node node, float x, float y, float parentX, float parentY) {
        if (!node.isVisible()) {
            return null;
        }
        float nodeX = parentX + node.position().x;
        float nodeY = parentY + node.position().y;
        if (node instanceof Group) {
            List<Node> children = ((Group) node).getChildren();
            for (int i = children.size() - 1; i >= 0; i--) {
                Node hit = findClickable(children.get(i), x, y, nodeX, nodeY);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return node.hits(x - nodeX, y - nodeY) ? node : null;
    }

    private class HostView extends View {
        HostView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Metrics.setScreenSize(w, h);
            if (!ready) {
                ready = true;
                if (callback != null) {
                    callback.onSceneReady();
                }
            }
            requestRender();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Node hit = findClickable(root, event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY(), 0, 0);
                if (hit != null) {
                    hit.getClickListener().onClick(event);
                }
            }
            return true;
        }
    }
}
