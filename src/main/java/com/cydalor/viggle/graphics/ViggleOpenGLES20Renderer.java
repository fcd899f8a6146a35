package com.cydalor.viggle.graphics;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the added meshes in the order they were added, in screen pixels with the origin at the
 * bottom left. The geometry is built through the GLViggleInterface once the surface size is first
 * known.
 */
public class ViggleOpenGLES20Renderer implements GLSurfaceView.Renderer {

    private final GLViggleInterface glViggleInterface;

    private final List<Mesh> geometries = new CopyOnWriteArrayList<Mesh>();

    private final float[] projectionMatrix = new float[16];

    private int width;
    private int height;

    private boolean geometryInitialized = false;

    public ViggleOpenGLES20Renderer(GLViggleInterface glViggleInterface) {
        this.glViggleInterface = glViggleInterface;
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void addGeometry(Mesh mesh) {
        mesh.setProjectionMatrix(projectionMatrix);
        geometries.add(mesh);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // A new context has no programs or textures; build them again for meshes that exist.
        GLProgramManager.loadPrograms();
        for (Mesh mesh : geometries) {
            mesh.reloadTexture();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        Matrix.orthoM(projectionMatrix, 0, 0f, width, 0f, height, -1f, 1f);

        if (!geometryInitialized) {
            geometryInitialized = true;
            glViggleInterface.initializeGeometry();
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (glViggleInterface.isPaused()) {
            return;
        }

        glViggleInterface.onPreDraw();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        for (Mesh mesh : geometries) {
            mesh.draw();
        }
    }
}
