/*
 * Builds one indexed triangle mesh for a single audio bar and sets how far it stretches each
 * frame. The mesh is a rectangular core with a semicircular fan above and below it, plus two quads
 * that join each fan to the core. The constructor lays out the arrays in a fixed order: top fan
 * vertices, then bottom fan vertices, then the four core vertices last. Fan triangles come first,
 * and the core and stretch triangles take the last six slots. Each frame, onPreDraw asks the
 * AudioBarListener for the animation time and two amplitudes, turns them into a stretch distance,
 * and passes it with the vertex types to the AUDIO_BAR program. While the listener reports
 * disabled, neither onPreDraw nor draw does any work.
 */
package com.cydalor.viggle.graphics;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cydalor.viggle.graphics.geometry.SemiCircle;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class AudioBar extends Mesh {

    /**
     * Length in milliseconds of one interpolation step between two amplitude readings; the
     * animation time is divided by it, so times 0..65 map to 0 up to about 0.98 of the way.
     */
    public static final int ANIMATION_DURATION = 66;

    /**
     * Per-bar stretch factor looked up by index, so index must be 0..4; the middle bar (index 2)
     * stretches fully and the outer two to 60%.
     */
    private static final float[] HEIGHT_ADJ = { 0.6f, 0.9f, 1f, 0.9f, 0.6f };

    /**
     * Amplitudes at or below MINIMUM_AMPLITUDE give no stretch; the range above it, 32768 - 800 =
     * 31968, maps to the full stretchHeight.
     */
    private static final int MAXIMUM_AMPLITUDE = 32768;
    private static final int MINIMUM_AMPLITUDE = 800;

    private int translationX;
    private int translationY;

    private int width;
    private int coreHeight;
    private int stretchHeight;

    /**
     * Rotation in degrees about the z axis, applied in addRotation.
     */
    private float angle;

    private int numFanPolygons;
    /**
     * This bar's place in the row, used only to pick its HEIGHT_ADJ factor.
     */
    private int index;

    private int totalNumPolygons;
    private float[] vertices;
    private int totalVertices;

    /**
     * Holds two floats per vertex; only the first of each pair is written (0 core, 1 top fan, 2
     * bottom fan) and the second stays 0.
     */
    private FloatBuffer vertexTypesBuffer;

    private short[] indices;
    private AudioBarListener listener;

    public interface AudioBarListener {
        public int getCurrentAnimationTime();
        public int getPreviousAmplitude();
        public int getNextAmplitude();
        public boolean isDisabled();
    }


    private static final int CORE_VERTEX_TYPE = 0;
    private static final int TOP_FAN_VERTEX_TYPE = 1;
    private static final int BOTTOM_FAN_VERTEX_TYPE = 2;

    private static final int NUM_VERTICES_IN_CORE = 4;
    private static final int NUM_FLOATS_PER_VERTEX = 3;
    private static final int NUM_POLYGONS_IN_CORE_AND_STRETCH = 6;
    private static final int NUM_INDICES_PER_TRIANGLE = 3;
    private static final int NUM_FANS = 2;
    private static final int NUM_ADDITIONAL_VERTICES_PER_FAN = 2;

    private float[] vertexTypes;

    /**
     * Order matters here: totalNumPolygons must be set before getIndexArraySize and
     * loadCoreVertices read it, and totalVertices before vertexTypes is sized and the core is
     * placed at its end. With numFanPolygons 16 this gives 120 floats (40 vertices), 38 triangles
     * (114 indices), and core vertices 36..39.
     */
    public AudioBar(int numFanPolygons, int width, int coreHeight, int stretchHeight, float angle,
                    AudioBarListener listener, int idx) {
        this.numFanPolygons = numFanPolygons;
        this.width = width;
        this.coreHeight = coreHeight;
        this.stretchHeight = stretchHeight;
        this.angle = angle;
        this.listener = listener;
        index = idx;

        totalNumPolygons = getTotalNumPolygons();

        vertices = new float[getVertexArraySize()];
        indices = new short[getIndexArraySize()];
        totalVertices = vertices.length / NUM_FLOATS_PER_VERTEX;
        vertexTypes = new float[totalVertices * 2];

        loadCoreVertices();
        loadFanVertices();
        setVertexBuffer(vertices);
        setIndexBuffer(indices);
        setVertexTypeBuffer();
    }

    private void setVertexTypeBuffer() {
        vertexTypesBuffer = convertToFloatBuffer(vertexTypes);
    }

    /**
     * The top fan's vertices and indices start at offset 0. The bottom fan's floats follow the top
     * fan's floats, and each of its indices is shifted by the top fan's vertex count (float count
     * / 3).
     */
    private void loadFanVertices() {
        SemiCircle topFan = new SemiCircle(width / 2, numFanPolygons, 0.0, 0, coreHeight / 2);
        loadSemiCircleVertices(topFan, TOP_FAN_VERTEX_TYPE, 0);
        loadSemiCircleIndices(topFan, 0, (short) 0);

        SemiCircle bottomFan = new SemiCircle(width / 2, numFanPolygons, Math.PI, 0, -coreHeight / 2);
        loadSemiCircleVertices(bottomFan, BOTTOM_FAN_VERTEX_TYPE, topFan.getVertices().length);
        loadSemiCircleIndices(bottomFan, topFan.getIndices().length, (short) (topFan.getVertices().length / NUM_FLOATS_PER_VERTEX));

        loadIndicesForStretchArea(topFan, bottomFan);
    }

    /**
     * Fills the last four triangle slots. The first pair joins the core's top edge
     * (totalVertices-4 and -3, at y = +coreHeight/2) to the top fan's base corners. The second
     * pair joins the core's bottom edge (totalVertices-2 and -1) to the bottom fan's base corners.
     */
    private void loadIndicesForStretchArea(SemiCircle topFan, SemiCircle bottomFan) {
        int topLeft = topFan.getBottomLeftIndex();
        int topRight = topFan.getBottomRightIndex();

        int bottomLeft = totalVertices - 4;
        int bottomRight = totalVertices - 3;

        setTriangleInIndexBuffer(totalNumPolygons - 4, (short) bottomLeft, (short) bottomRight, (short) topLeft);
        setTriangleInIndexBuffer(totalNumPolygons - 3, (short) bottomRight, (short) topRight, (short) topLeft);

        topLeft = totalVertices - 2;
        topRight = totalVertices - 1;

        // Bottom fan indices are local to that fan, so they are shifted by the top fan's vertex
        // count; the pairing is crossed, with the fan's right base index matched to the core's
        // left corner.
        bottomLeft = bottomFan.getBottomRightIndex() + topFan.getVertices().length / NUM_FLOATS_PER_VERTEX;
        bottomRight = bottomFan.getBottomLeftIndex() + topFan.getVertices().length / NUM_FLOATS_PER_VERTEX;

        setTriangleInIndexBuffer(totalNumPolygons - 2, (short) bottomLeft, (short) bottomRight, (short) topLeft);
        setTriangleInIndexBuffer(totalNumPolygons - 1, (short) bottomRight, (short) topRight, (short) topLeft);
    }

    /**
     * vertexIndexOffset counts floats, not vertices: it offsets the copy directly and is divided
     * by 3 to find the first vertex whose type is written.
     */
    private void loadSemiCircleVertices(SemiCircle semiCircle, int vertexType, int vertexIndexOffset) {
        float[] vertices = semiCircle.getVertices();

        int i;
        for (i = 0; i < vertices.length; i++) {
            this.vertices[i + vertexIndexOffset] = vertices[i];
        }

        int lastIndex = vertices.length / NUM_FLOATS_PER_VERTEX;
        int vertexTypeIndexOffset = vertexIndexOffset / NUM_FLOATS_PER_VERTEX;
        for (i = 0; i < lastIndex; i++) {
            this.vertexTypes[(i + vertexTypeIndexOffset) * 2] = vertexType;
        }
    }

    /**
     * indexOffset counts shorts in the index array; vertexOffset is added to every fan-local index
     * so it points to where that fan's vertices were copied.
     */
    private void loadSemiCircleIndices(SemiCircle semiCircle, int indexOffset, short vertexOffset) {
        short[] indices = semiCircle.getIndices();
        int i;
        for (i = 0; i < indices.length; i++) {
            this.indices[i + indexOffset] = (short) (indices[i] + vertexOffset);
        }
    }

    /**
     * Core vertices fill the last four vertex slots: top-left, top-right, bottom-left,
     * bottom-right at ±width/2, ±coreHeight/2, where integer division rounds odd sizes toward
     * zero.
     */
    private void loadCoreVertices() {
        // define vertices
        int startIndex = totalVertices - NUM_VERTICES_IN_CORE;
        setVertex(startIndex, CORE_VERTEX_TYPE, -width / 2, coreHeight / 2);
        setVertex(startIndex + 1, CORE_VERTEX_TYPE, width / 2, coreHeight / 2);
        setVertex(startIndex + 2, CORE_VERTEX_TYPE, -width / 2, -coreHeight / 2);
        setVertex(startIndex + 3, CORE_VERTEX_TYPE, width / 2, -coreHeight / 2);

        // link vertices to form triangles
        short startingVertexIndex = (short)(totalVertices - NUM_VERTICES_IN_CORE);
        // The two core triangles follow the 2*numFanPolygons fan triangles, leaving the final four
        // slots to loadIndicesForStretchArea; both wind counter-clockwise with y up.
        int firstTriangleIndex = totalNumPolygons - NUM_POLYGONS_IN_CORE_AND_STRETCH;
        setTriangleInIndexBuffer(firstTriangleIndex, (short) (startingVertexIndex + 2), (short) (startingVertexIndex + 3), startingVertexIndex);
        setTriangleInIndexBuffer(firstTriangleIndex + 1, (short) (startingVertexIndex + 3), (short) (startingVertexIndex + 1), startingVertexIndex);
    }

    /**
     * Allows numFanPolygons + 2 vertices per fan plus 4 core vertices, 3 floats each; each
     * SemiCircle's vertex array must fit within its share or the fan copy overruns.
     */
    private int getVertexArraySize() {
        return ((numFanPolygons + NUM_ADDITIONAL_VERTICES_PER_FAN) * NUM_FANS + NUM_VERTICES_IN_CORE) * NUM_FLOATS_PER_VERTEX;
    }

    private int getIndexArraySize() {
        return totalNumPolygons * NUM_INDICES_PER_TRIANGLE;
    }

    /**
     * vertexNumber is a vertex index, scaled by 3 for the position array (z always 0) and by 2 for
     * the type array.
     */
    private void setVertex(int vertexNumber, int vertexType, float x, float y) {
        int index = vertexNumber * NUM_FLOATS_PER_VERTEX;
        vertices[index] = x;
        vertices[index + 1] = y;
        vertices[index + 2] = 0;
        vertexTypes[vertexNumber * 2] = vertexType;
    }

    private void setTriangleInIndexBuffer(int triangleNumber, short vertex1, short vertex2, short vertex3) {
        int index =  triangleNumber * NUM_INDICES_PER_TRIANGLE;
        indices[index] = vertex1;
        indices[index + 1] = vertex2;
        indices[index + 2] = vertex3;
    }

    /**
     * Two fans of numFanPolygons triangles each, plus 2 core and 4 stretch triangles.
     */
    private int getTotalNumPolygons() {
        return numFanPolygons * NUM_FANS + NUM_POLYGONS_IN_CORE_AND_STRETCH;
    }

    public void setCenteredVertically(int screenHeight) {
        translationY = screenHeight / 2;
    }

    public void setVerticalPosition(int screenHeight, float percentOfScreenHeight) {
        // For example, a height of 1920 at 0.6 gives translationY 1152, since the cast truncates.
        translationY = (int)(screenHeight * percentOfScreenHeight);
    }

    public void setCenteredHorizontallyWithOffset(int screenWidth, int offset) {
        // offset moves the bar away from the horizontal centre, with negative values to the left.
        translationX = screenWidth / 2 + offset;
    }

    /**
     * Clamps both amplitudes to the range above MINIMUM_AMPLITUDE, then interpolates linearly from
     * previous to next by time / ANIMATION_DURATION and scales that fraction of 31968 by
     * stretchHeight and HEIGHT_ADJ[index]. Example: previous 800 becomes 0, next 16784 becomes
     * 15984, and time 33 gives 0.5, so the result is 7992, or 0.25 of stretchHeight for the middle
     * bar.
     */
    private float getCurrentStretchDistance(int currentAnimationTime, int previousAmplitude, int nextAmplitude) {
        int maximumAmplitude = MAXIMUM_AMPLITUDE - MINIMUM_AMPLITUDE;
        previousAmplitude = Math.max(0, previousAmplitude - MINIMUM_AMPLITUDE);
        nextAmplitude = Math.max(0, nextAmplitude - MINIMUM_AMPLITUDE);

        float percentStretch = currentAnimationTime / (float) ANIMATION_DURATION;
        int amplitudeDiff = Math.abs(nextAmplitude - previousAmplitude);

        int intermediaryAmplitude;
        // Both branches equal previous + (next - previous) * percent; the split only keeps
        // amplitudeDiff non-negative, and the int cast truncates.
        if (previousAmplitude > nextAmplitude) {
            intermediaryAmplitude = (int)(previousAmplitude - amplitudeDiff * percentStretch);
        } else {
            intermediaryAmplitude = (int)(previousAmplitude + amplitudeDiff * percentStretch);
        }

        percentStretch = (float) intermediaryAmplitude / maximumAmplitude;

        return stretchHeight * percentStretch * HEIGHT_ADJ[index];
    }

    @Override
    protected void onPreDraw() {
        // When disabled, even super.onPreDraw is skipped, matching draw.
        if (!listener.isDisabled()) {
            super.onPreDraw();

            float currentStretch = getCurrentStretchDistance(listener.getCurrentAnimationTime(),
                    listener.getPreviousAmplitude(), listener.getNextAmplitude());
            ((Buffer) vertexTypesBuffer).position(0);
            GLES20.glVertexAttribPointer(getHandles().vertexTypeHandle, 2,
                    GLES20.GL_FLOAT, false, 0, vertexTypesBuffer);

            GLES20.glEnableVertexAttribArray(getHandles().vertexTypeHandle);

            // The stretch distance goes to the program as the heightChange uniform and is
            // recomputed every frame.
            GLES20.glUniform1f(getHandles().heightChangeHandle, currentStretch);
        }
    }

    @Override
    public void draw() {
        if (!listener.isDisabled()) {
            super.draw();
        }
    }

    /**
     * Left empty, so the bar is drawn at the size its vertex coordinates give.
     */
    @Override
    protected void addScaling(float[] matrix) {

    }

    @Override
    protected void addTranslation(float[] matrix) {
        Matrix.translateM(matrix, 0, translationX, translationY, 0);
    }

    @Override
    protected void addRotation(float[] matrix) {
        Matrix.rotateM(matrix, 0, angle, 0, 0, 1);
    }

    @Override
    public ShaderHandles getHandles() {
        return GLProgramManager.getHandles(GLProgramManager.ProgramType.AUDIO_BAR);
    }

    @Override
    public void setUseProgram() {
        GLProgramManager.useProgram(GLProgramManager.ProgramType.AUDIO_BAR);
    }

}
