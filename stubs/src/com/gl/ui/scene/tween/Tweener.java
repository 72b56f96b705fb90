// Stand-in for the Tweener class of the com.gl.ui scene engine (not served): moves nodes from their values at the
// start of a tween to the TweenSpec's end values over the duration, on the SceneHost's frames.
package com.gl.ui.scene.tween;

import android.os.SystemClock;

import com.gl.ui.Engine;
import com.gl.ui.scene.node.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Tweener {
    private static final List<Tween> tweens = new ArrayList<Tween>();

    private Tweener() {
    }

    public static void animate(Node node, int duration, TweenSpec spec) {
        Tween tween = new Tween();
        tween.node = node;
        tween.duration = duration;
        tween.spec = spec;
        tween.start = SystemClock.uptimeMillis() + spec.delay;
        tweens.add(tween);
        Engine.requestRender();
    }

    public static void cancel(Node node) {
        Iterator<Tween> it = tweens.iterator();
        while (it.hasNext()) {
            if (it.next().node == node) {
                it.remove();
            }
        }
    }

    /** Advances every tween to the current time; returns whether any is still running. */
    public static boolean step() {
        long now = SystemClock.uptimeMillis();
        List<Tween> ended = new ArrayList<Tween>();
        for (Tween tween : tweens) {
            if (now < tween.start) {
                continue;
            }
            if (!tween.begun) {
                tween.begun = true;
                tween.fromY = tween.node.position().y;
                tween.fromScaleX = tween.node.scale().x;
                tween.fromScaleY = tween.node.scale().y;
                tween.fromAlpha = tween.node.getAlpha();
            }
            float fraction = tween.duration <= 0 ? 1f : Math.min(1f, (now - tween.start) / (float) tween.duration);
            if (fraction >= 1f) {
                ended.add(tween);
            }
            TweenSpec spec = tween.spec;
            float value = spec.interpolator == null ? fraction : spec.interpolator.getInterpolation(fraction);
            if (fraction >= 1f) {
                value = 1f;
            }
            if (spec.targetY != null) {
                tween.node.position().y = lerp(tween.fromY, spec.targetY, value);
            }
            if (spec.targetScaleX != null) {
                tween.node.scale().x = lerp(tween.fromScaleX, spec.targetScaleX, value);
            }
            if (spec.targetScaleY != null) {
                tween.node.scale().y = lerp(tween.fromScaleY, spec.targetScaleY, value);
            }
            if (spec.targetAlpha != null) {
                tween.node.setAlpha(lerp(tween.fromAlpha, spec.targetAlpha, value));
            }
        }
        tweens.removeAll(ended);
        for (Tween tween : ended) {
            tween.spec.onEnd();
        }
        return !tweens.isEmpty();
    }

    private static float lerp(float from, float to, float value) {
        return value >= 1f ? to : from + (to - from) * value;
    }

    private static class Tween {
        Node node;
        int duration;
        TweenSpec spec;
        long start;
        boolean begun;
        float fromY;
        float fromScaleX;
        float fromScaleY;
        float fromAlpha;
    }
}
