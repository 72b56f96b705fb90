// Stand-in for the particle batch of the com.gl.ui scene engine (not served): a sprite holding a fixed number of
// quads (each with its own position, rotation, colour, alpha and texture region) that share its texture.
package com.gl.ui.scene.node.particle;

import com.gl.ui.graphics.res.RgbaColor;
import com.gl.ui.graphics.res.Texture;
import com.gl.ui.scene.node.Sprite;
import com.gl.ui.util.Vector3;

public class ParticleBatch extends Sprite {
    private final Quad[] quads;
    private final float quadDepth;

    public ParticleBatch(int count, float quadWidth, float quadHeight, float quadDepth, Texture texture,
            boolean visible) {
        super(quadWidth, quadHeight);
        this.quadDepth = quadDepth;
        quads = new Quad[count];
        for (int i = 0; i < count; i++) {
            quads[i] = new Quad();
        }
        if (texture != null) {
            getTextures().add(texture);
        }
        setVisible(visible);
    }

    public Quad getQuad(int index) {
        return quads[index];
    }

    public class Quad {
        private final Vector3 position = new Vector3(0, 0, 0);
        private final Vector3 rotation = new Vector3(0, 0, 0);
        private final RgbaColor color = new RgbaColor(0xffffffff);
        private float alpha = 255;
        private final float[] region = new float[4];

        public Vector3 position() {
            return position;
        }

        public Vector3 rotation() {
            return rotation;
        }

        public RgbaColor color() {
            return color;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setTextureRegion(float u0, float v0, float u1, float v1) {
            region[0] = u0;
            region[1] = v0;
            region[2] = u1;
            region[3] = v1;
        }

        /** Hands the quad's new values to the batch for the next frame. */
        public void apply() {
            invalidate();
        }
    }
}
