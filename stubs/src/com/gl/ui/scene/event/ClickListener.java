// Stand-in for the ClickListener class of the com.gl.ui scene engine (not served): told of a tap on its node.
package com.gl.ui.scene.event;

import android.view.MotionEvent;

import com.gl.ui.scene.node.Node;

public abstract class ClickListener {
    private final Node node;

    public ClickListener(Node node) {
        this.node = node;
    }

    public abstract void onClick(MotionEvent event);
}
