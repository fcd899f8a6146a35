package com.cydalor.viggle.graphics;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * Custom GLSurfaceView that includes a Viggle Geometry renderer
 * 
 */
public class CheckInGLSurfaceView extends GLSurfaceView {
    private ViggleOpenGLES20Renderer renderer;
    
    private static final boolean useMultisampling = true;
    
    public CheckInGLSurfaceView(Activity activity, GLViggleInterface glViggleInterface) {
        super(activity);

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        
        // Both this and the client version must be set before setRenderer starts the render
        // thread. GLSurfaceView rejects them afterwards.
        setEGLConfigChooser(new MultisampleConfigChooser());

        // Set our renderer
        renderer = new ViggleOpenGLES20Renderer(glViggleInterface);
        setRenderer(renderer);
    }
    
    /**
     * Returns physical dots per inch, not Android's density scale factor.
     */
    public double getScreenDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // average XDPI and YDPI because they should be equal
        return (metrics.xdpi + metrics.ydpi) / 2.0;
    }
    
    public ViggleOpenGLES20Renderer getRenderer() {
        return renderer;
    }
}
