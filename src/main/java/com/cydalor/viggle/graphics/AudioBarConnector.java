/*
 * Builds one mesh from four CircledCorner pieces plus four joining triangles, sized from a gap
 * distance and a thickness. It draws with the AUDIO_BAR program at a set translation and a fixed
 * 30 degree tilt. The constructor must create the corners first, since both buffer builders read
 * their vertices and indices. Vertices are joined in the order top-left, top-right, bottom-left,
 * bottom-right, and each corner's indices are shifted by the vertex count of the corners before
 * it.
 */
package com.cydalor.viggle.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class AudioBarConnector extends Mesh {

    private float[] vertices;
    private short[] indices;

    /**
     * Type attribute data, all zeros; onPreDraw binds it but sets no heightChange uniform.
     */
    private FloatBuffer vertexTypes;

    /**
     * 80% of gapDistance; for example, a gap of 72 gives 57.6.
     */
    private final float width;

    private CircledCorner topLeftCorner;
    private CircledCorner topRightCorner;
    private CircledCorner bottomLeftCorner;
    private CircledCorner bottomRightCorner;

    private int translationX;
    private int translationY;


    public AudioBarConnector(float gapDistance, float thickness, int numLargeSegments, int numSmallSegments) {
        width = (float) (gapDistance * 0.8);

        initializeCorners(thickness, numLargeSegments, numSmallSegments);
        setVertexBuffers();
        setIndexBuffers();
    }

    private void setVertexBuffers() {
        // numVertices here counts floats (the sum of the four array lengths), and each offset
        // advances by the previous corner's float count.
        int numVertices = topLeftCorner.getVertices().length +
                topRightCorner.getVertices().length +
                bottomLeftCorner.getVertices().length +
                bottomRightCorner.getVertices().length;

        vertices = new float[numVertices];

        int offset = 0;
        loadVertices(topLeftCorner.getVertices(), offset);

        offset += topLeftCorner.getVertices().length;
        loadVertices(topRightCorner.getVertices(), offset);

        offset += topRightCorner.getVertices().length;
        loadVertices(bottomLeftCorner.getVertices(), offset);

        offset += bottomLeftCorner.getVertices().length;
        loadVertices(bottomRightCorner.getVertices(), offset);

        setVertexBuffer(vertices);

        // Two entries for each element of vertices, all left at Java's default of 0.
        float[] vertexTypes = new float[numVertices * 2];
        this.vertexTypes = convertToFloatBuffer(vertexTypes);
    }

    private void loadVertices(float[] vertices, int offset) {
        for (int i = 0; i < vertices.length; i++) {
            this.vertices[i + offset] = vertices[i];
        }
    }

    private void setIndexBuffers() {
        // The 12 extra indices form four triangles joining the corners, placed after all corner
        // indices.
        int numIndices = topLeftCorner.getIndices().length +
                topRightCorner.getIndices().length +
                bottomLeftCorner.getIndices().length +
                bottomRightCorner.getIndices().length + 12;

        indices = new short[numIndices];

        int indexOffset = 0;
        int vertexOffset = 0;
        loadIndices(topLeftCorner.getIndices(), indexOffset, vertexOffset);

        indexOffset += topLeftCorner.getIndices().length;
        // The vertex offset advances by vertex count, not float count, since indices address whole
        // vertices.
        vertexOffset += topLeftCorner.getNumVertices();
        loadIndices(topRightCorner.getIndices(), indexOffset, vertexOffset);

        indexOffset += topRightCorner.getIndices().length;
        vertexOffset += topRightCorner.getNumVertices();
        loadIndices(bottomLeftCorner.getIndices(), indexOffset, vertexOffset);

        indexOffset += bottomLeftCorner.getIndices().length;
        vertexOffset += bottomLeftCorner.getNumVertices();
        loadIndices(bottomRightCorner.getIndices(), indexOffset, vertexOffset);

        indexOffset += bottomRightCorner.getIndices().length;

        // First vertex of each corner within the combined array.
        int tlO = 0;
        int trO = 0 + topLeftCorner.getNumVertices();
        int blO = 0 + topLeftCorner.getNumVertices() + topRightCorner.getNumVertices();
        int brO = 0 + topLeftCorner.getNumVertices() + topRightCorner.getNumVertices() + bottomLeftCorner.getNumVertices();

        // Wing vertices are corner-local, so the bottom-right one is shifted by the three
        // preceding corners' counts; the top-left corner starts at 0 and needs no shift.
        int tlRW = topLeftCorner.getRightWingVertex();
        int brLW = bottomRightCorner.getRightWingVertex() + topLeftCorner.getNumVertices() + topRightCorner.getNumVertices() + bottomLeftCorner.getNumVertices();

        // The four triangles are (bottom-left first, bottom-right wing, top-left first),
        // (bottom-right wing, top-left wing, top-left first), (bottom-right wing, bottom-right
        // first, top-left wing), and (bottom-right first, top-right first, top-left wing).
        indices[indexOffset] = (short) blO;
        indices[indexOffset + 1] = (short) brLW;
        indices[indexOffset + 2] = (short) tlO;
        indices[indexOffset + 3] = (short)brLW;
        indices[indexOffset + 4] = (short)tlRW;
        indices[indexOffset + 5] = (short)tlO;
        indices[indexOffset + 6] = (short)brLW;
        indices[indexOffset + 7] = (short)brO;
        indices[indexOffset + 8] = (short)tlRW;
        indices[indexOffset + 9] = (short)brO;
        indices[indexOffset + 10] = (short)trO;
        indices[indexOffset + 11] = (short)tlRW;

        setIndexBuffer(indices);
    }

    private void loadIndices(short[] indices, int indexOffset, int vertexOffset) {
        for (int i = 0; i < indices.length; i++) {
            this.indices[i + indexOffset] = (short) (indices[i] + vertexOffset);
        }
    }

    private void initializeCorners(float thickness, int numLargeSegments, int numSmallSegments) {
        // Top-left and bottom-right get 3/4 of width and numLargeSegments; the other two get 1/4
        // and numSmallSegments. They are passed ±width/2 and ±thickness/2 with angles 0, π/2, 3π/2
        // and π.
        topLeftCorner = new CircledCorner(3 * width / 4f, 0, numLargeSegments, -1 * width / 2f, thickness / 2f);
        topRightCorner = new CircledCorner(width / 4f, (float) (Math.PI / 2), numSmallSegments, width / 2f, thickness / 2f);
        bottomLeftCorner = new CircledCorner(width / 4f, (float) (3 * Math.PI / 2), numSmallSegments, -1 * width / 2f, -1 * thickness / 2f);
        bottomRightCorner = new CircledCorner(3 * width / 4f, (float) (Math.PI), numLargeSegments, width / 2f, -1 * thickness / 2f);
    }

    @Override
    protected void onPreDraw() {
        // Base setup runs first, then the type buffer is rewound so glVertexAttribPointer reads
        // from its first element.
        super.onPreDraw();
        ((Buffer) vertexTypes).position(0);
        GLES20.glVertexAttribPointer(getHandles().vertexTypeHandle, 2,
                GLES20.GL_FLOAT, false, 0, vertexTypes);

        GLES20.glEnableVertexAttribArray(getHandles().vertexTypeHandle);
    }

    @Override
    public ShaderHandles getHandles() {
        return GLProgramManager.getHandles(GLProgramManager.ProgramType.AUDIO_BAR);
    }

    @Override
    public void setUseProgram() {
        GLProgramManager.useProgram(GLProgramManager.ProgramType.AUDIO_BAR);
    }

    public void setHorizontalPosition(int screenWidth, int offset) {
        // For example, a screen width of 1080 with offset 96 gives translationX 636.
        translationX = screenWidth / 2 + offset;
    }

    public void setVerticalPosition(int screenHeight, float percentOfScreenHeight) {
        translationY = (int)(screenHeight * percentOfScreenHeight);
    }

    @Override
    protected void addScaling(float[] matrix) {

    }

    @Override
    protected void addTranslation(float[] matrix) {
        Matrix.translateM(matrix, 0, translationX, translationY, 0);
    }

    @Override
    protected void addRotation(float[] matrix) {
        // Fixed 30 degree tilt about z, the same angle AudioBarAnimation gives each AudioBar.
        Matrix.rotateM(matrix, 0, 30, 0, 0, 1);
    }
}
