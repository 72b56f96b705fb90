// Stand-in for the Texture class of the com.gl.ui scene engine (not served): a handle that Engine.textureLoader()
// fills (id 0 = not loaded) with the size of the decoded image.
package com.gl.ui.graphics.res;

public class Texture {
    public int id;
    public int width;
    public int height;
    public final boolean repeat;

    public Texture(int id, boolean repeat) {
        this.id = id;
        this.repeat = repeat;
    }
}
