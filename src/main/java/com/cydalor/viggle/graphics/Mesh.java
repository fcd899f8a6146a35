package com.cydalor.viggle.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.support.v4.content.ContextCompat;

import com.cydalor.viggle.ViggleApp;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Base of everything a ViggleOpenGLES20Renderer draws: indexed triangles with three floats per
 * vertex and, optionally, four colour floats and two texture floats per vertex. Subclasses give the
 * program to draw with and their scaling, rotation and translation; draw() applies them in the
 * order translation, rotation, scaling (so scaling acts first on the vertices).
 */
public abstract class Mesh {

    private static final int BYTES_PER_FLOAT = 4;
    private static final int BYTES_PER_SHORT = 2;

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer colorBuffer;
    private FloatBuffer textureBuffer;

    private int numIndices;
    private int numIndicesToDraw = -1;

    private int textureResourceId;
    private int textureId = -1;

    private volatile boolean enabled = true;

    private float[] projectionMatrix;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public static FloatBuffer convertToFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    private static ShortBuffer convertToShortBuffer(short[] values) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * BYTES_PER_SHORT)
                .order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    protected void setVertexBuffer(float[] vertices) {
        vertexBuffer = convertToFloatBuffer(vertices);
    }

    protected void setIndexBuffer(short[] indices) {
        indexBuffer = convertToShortBuffer(indices);
        numIndices = indices.length;
    }

    protected void setColorBuffer(float[] colors) {
        colorBuffer = convertToFloatBuffer(colors);
    }

    protected void setTextureBuffer(float[] textureCoords) {
        textureBuffer = convertToFloatBuffer(textureCoords);
    }

    /**
     * Draws only the first count indices; a negative count draws them all.
     */
    protected void setNumIndicesToDraw(int count) {
        numIndicesToDraw = count;
    }

    /**
     * Uploads the drawable with the given id as this mesh's texture. Must run on the GL thread.
     */
    public void setTextureFromResource(int resourceId) {
        textureResourceId = resourceId;
        loadTexture();
    }

    /**
     * Uploads the texture again after the GL context was recreated.
     */
    void reloadTexture() {
        if (textureResourceId != 0) {
            loadTexture();
        }
    }

    private void loadTexture() {
        Context context = ViggleApp.getAppContext();
        Drawable drawable = ContextCompat.getDrawable(context, textureResourceId);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 64;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public void enableMesh() {
        enabled = true;
    }

    public void disableMesh() {
        enabled = false;
    }

    /**
     * The renderer hands each mesh its projection matrix; the array is updated in place when the
     * surface size changes.
     */
    void setProjectionMatrix(float[] projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
    }

    /**
     * Makes this mesh's program current and binds its buffers, matrix and texture. Subclasses that
     * feed more attributes or uniforms call this first.
     */
    protected void onPreDraw() {
        setUseProgram();
        ShaderHandles handles = getHandles();

        ((Buffer) vertexBuffer).position(0);
        GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(handles.positionHandle);

        if (handles.colorHandle >= 0) {
            if (colorBuffer != null) {
                ((Buffer) colorBuffer).position(0);
                GLES20.glVertexAttribPointer(handles.colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
                GLES20.glEnableVertexAttribArray(handles.colorHandle);
            } else {
                GLES20.glDisableVertexAttribArray(handles.colorHandle);
                GLES20.glVertexAttrib4f(handles.colorHandle, 1f, 1f, 1f, 1f);
            }
        }

        boolean textured = textureId >= 0 && textureBuffer != null;
        if (handles.textureCoordHandle >= 0) {
            if (textured) {
                ((Buffer) textureBuffer).position(0);
                GLES20.glVertexAttribPointer(handles.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
                GLES20.glEnableVertexAttribArray(handles.textureCoordHandle);
            } else {
                GLES20.glDisableVertexAttribArray(handles.textureCoordHandle);
            }
        }
        if (handles.useTextureHandle >= 0) {
            GLES20.glUniform1f(handles.useTextureHandle, textured ? 1f : 0f);
        }
        if (textured && handles.textureHandle >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(handles.textureHandle, 0);
        }

        GLES20.glUniformMatrix4fv(handles.mvpMatrixHandle, 1, false, mvpMatrix, 0);
    }

    /**
     * Draws the mesh with its current transforms, unless it is disabled or has no geometry yet.
     */
    public void draw() {
        if (!enabled || vertexBuffer == null || indexBuffer == null || projectionMatrix == null) {
            return;
        }

        Matrix.setIdentityM(modelMatrix, 0);
        addTranslation(modelMatrix);
        addRotation(modelMatrix);
        addScaling(modelMatrix);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        onPreDraw();

        int count = numIndicesToDraw < 0 ? numIndices : Math.min(numIndicesToDraw, numIndices);
        if (count > 0) {
            ((Buffer) indexBuffer).position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        ShaderHandles handles = getHandles();
        GLES20.glDisableVertexAttribArray(handles.positionHandle);
        if (handles.colorHandle >= 0) {
            GLES20.glDisableVertexAttribArray(handles.colorHandle);
        }
        if (handles.textureCoordHandle >= 0) {
            GLES20.glDisableVertexAttribArray(handles.textureCoordHandle);
        }
        if (handles.vertexTypeHandle >= 0) {
            GLES20.glDisableVertexAttribArray(handles.vertexTypeHandle);
        }
    }

    protected abstract void addScaling(float[] matrix);

    protected abstract void addTranslation(float[] matrix);

    protected abstract void addRotation(float[] matrix);

    /**
     * Makes this mesh's shader program current.
     */
    public abstract void setUseProgram();

    public abstract ShaderHandles getHandles();
}
