package render;

import android.graphics.RenderNode;

// Helper for RenderNode visual properties
public final class RenderNodeHelper {

    // Apply visual transformations to RenderNode
    public static void applyRotationZ(RenderNode node, float rotation) {
        node.setRotationZ(rotation);
    }

    /**
     * Shifts the node horizontally by offset pixels; negative values move it left.
     */
    public static void applyOffsetLeftRight(RenderNode node, int offset) {
        node.offsetLeftAndRight(offset);
    }

    // Apply 3D camera distance
    public static void applyCameraDistance(RenderNode node, float distance) {
        // Larger distances flatten the perspective of rotations about the X and Y axes.
        node.setCameraDistance(distance);
    }
}
