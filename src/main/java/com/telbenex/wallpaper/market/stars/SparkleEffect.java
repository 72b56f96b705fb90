/*
 * Runs a burst of sixteen particles, one per quad of the batch, and fades it out. start() resets
 * every particle and makes the batch opaque and visible. Each update() then steps all particles.
 * After 60 frames it scales the batch alpha by 0.92 per frame until it drops below 10, then hides
 * the batch, stops running and tells a listener if one is set.
 */
package com.telbenex.wallpaper.market.stars;

import com.gl.ui.scene.node.particle.ParticleBatch;

import java.util.ArrayList;

public class SparkleEffect extends ParticleBatch {

    interface Listener {
        void onFinished();
    }

    private boolean running = false;
    private Listener listener;
    private int frameCount;
    private ArrayList<Particle> particles = new ArrayList<Particle>();
    /**
     * Float copy of the batch alpha, so the 0.92 decay builds on the exact value rather than on
     * the int passed to setAlpha.
     */
    float alpha = 255;

    public SparkleEffect() {
        super(16, 32, 32, 32, null, false);
        createParticles();

    }

    public void createParticles() {
        for (int i = 0; i < 16; i++) {
            Particle particle = new Particle(getQuad(i));
            particles.add(particle);
        }

    }

    public void start() {
        running = true;
        reset();
        alpha = 255;
        setAlpha((int) alpha);
        setVisible(true);
    }

    public void reset() {
        frameCount = 0;
        setAlpha(0.0F);
        for (Particle particle : particles) {
            particle.reset();
        }
    }

    @Override
    public void update() {
        super.update();

        if (running) {
            boolean particlesActive = false;
            frameCount++;
            // From 255 the fade needs 39 frames to fall below 10 (255 × 0.92^39 ≈ 9.9), so a run
            // ends on frame 99.
            if (frameCount > 60) {
                alpha = alpha * 0.92f;
                setAlpha((int) alpha);
                if (alpha < 10) {
                    alpha = 0;
                    setVisible(false);
                } else {
                    particlesActive = true;
                }
            } else {
                particlesActive = true;
            }

            for (Particle particle : particles) {
                particle.update();
            }

            if (particlesActive) {
                invalidate();
            } else {
                running = false;
                notifyFinished();
            }
        }

    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }
}
