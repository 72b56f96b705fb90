package com.telbenex.wallpaper.market.stars;

import com.gl.ui.scene.node.particle.ParticleBatch;
import com.gl.ui.util.Metrics;

/**
 * A single particle inside a particle system
 */
public class Particle {

    private float posX = 0;
    private float posY = 0;
    private float posZ = 0;
    private float angle = 0;
    private float velX = 0;
    private float velY = 0;
    private float velZ = 0;
    private float spin = 0;
    private ParticleBatch.Quad sprite;

    public Particle(ParticleBatch.Quad sprite) {
        this.sprite = sprite;
    }

    /**
     * Position, velocity and angle return to zero. Spin is randomised again below, so no earlier
     * value carries over.
     */
    public void reset() {
        posX = 0;
        posY = 0;
        posZ = 0;
        velX = 0;
        velY = 0;
        velZ = 0;
        angle = 0;
        sprite.setAlpha(255.0F);

        // The same random value goes to all three arguments.
        float color = (float) Math.random();
        sprite.color().set(color, color, color);

        sprite.setTextureRegion(0, 0, 1, 1);

        sprite.apply();

        // Each value lies in ±[base, base+range): velocities ±1 to 6, velZ ±5 to 20, spin ±10 to
        // 20.
        velX = randomRange(1, 5);
        velY = randomRange(1, 5);
        velZ = randomRange(5, 15);
        spin = randomRange(10, 10);

        sprite.position().setX(posX * Metrics.scale);
        sprite.position().setY(posY * Metrics.scale);
        sprite.position().setZ(posZ * Metrics.scale);

        sprite.rotation().z = angle;
        sprite.apply();
    }

    /**
     * @param base  minimum value to add to range
     * @param range range starting after base
     * @return random value within base and range, randomly returns positive or negative value
     */
    public float randomRange(float base, float range) {
        float value = (float) (Math.random() * range);

        float sign = Math.random() > .5 ? 1 : -1;

        return (value + base) * sign;
    }

    /**
     * Every quantity decays by 0.98 per call. velY also loses 0.05 before damping, so vertical
     * motion drifts negative over time. Always returns true.
     */
    public boolean update() {

        velX = velX * 0.98f;
        posX = posX + velX;

        velY -= 0.05f;
        velY = velY * 0.98f;
        posY = posY + velY;

        velZ = velZ * 0.98f;
        posZ = posZ + velZ;

        spin = spin * 0.98f;
        angle = angle + spin;

        sprite.position().setX(posX * Metrics.scale);
        sprite.position().setY(posY * Metrics.scale);
        sprite.position().setZ(posZ * Metrics.scale);

        sprite.rotation().z = angle;

        sprite.apply();

        return true;

    }

}
