// Stand-in for the Group class of the com.gl.ui scene engine (not served): a node with ordered children and
// clip bounds; a frame updates it, then its children between beforeDrawChildren and afterDrawChildren.
package com.gl.ui.scene.node;

import java.util.ArrayList;
import java.util.List;

public class Group extends Node {
    private final List<Node> children = new ArrayList<Node>();
    private float leftBound;
    private float rightBound;
    private float bottomBound;
    private float topBound;

    public void addChild(Node child) {
        children.add(child);
        invalidate();
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setLeftBound(float bound) {
        leftBound = bound;
    }

    public void setRightBound(float bound) {
        rightBound = bound;
    }

    public void setBottomBound(float bound) {
        bottomBound = bound;
    }

    public void setTopBound(float bound) {
        topBound = bound;
    }

    public void beforeDrawChildren() {
    }

    public void afterDrawChildren() {
    }

    @Override
    public void draw() {
        if (!isVisible()) {
            return;
        }
        update();
        beforeDrawChildren();
        for (Node child : new ArrayList<Node>(children)) {
            child.draw();
        }
        afterDrawChildren();
    }
}
