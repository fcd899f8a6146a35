package com.cydalor.viggle.graphics;

/**
 * Callbacks a ViggleOpenGLES20Renderer makes on its GL thread: once when the surface size is first
 * known (to build the geometry), and before every frame.
 */
public interface GLViggleInterface {
    /**
     * Called once, after the surface size is known, so the geometry can be laid out for it.
     */
    void initializeGeometry();

    /**
     * Called before each frame is drawn, to update the geometry for the current time.
     */
    void onPreDraw();

    /**
     * While this returns true the renderer draws nothing.
     */
    boolean isPaused();
}
