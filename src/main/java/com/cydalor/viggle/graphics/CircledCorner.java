/*
 * Builds the triangle fan for one rounded corner: the area between a square corner point and a
 * quarter-circle arc of the given radius. The constructor allocates arrays sized from the triangle
 * count, writes vertex positions (x, y, z = 0), writes fan indices, and then derives the counts,
 * so that order must be kept. Vertex 0 is the corner point and vertices 1 to numTriangles + 1 lie
 * on the arc, with the two wing getters exposing the arc ends.
 */
package com.cydalor.viggle.graphics;

import java.nio.FloatBuffer;

/**
 * Class that represents the vertex buffers of the bar rounded corner animations
 * 
 */
public class CircledCorner {
    private static final float ROOT_2 = (float) Math.sqrt(2);
    private static final float PI_OVER_2 = (float) Math.PI / 2;
    private static final float PI_OVER_4 = (float) Math.PI / 4;

    private final int numVertices;

    private final int numIndices;

    private float[] vertices;
    private short[] indices;
    /**
     * Two floats per vertex, wrapped into the buffer returned by getVertexTypes.
     */
    private float[] vertexTypes;

    private FloatBuffer vertexTypesBuffer;

    public CircledCorner(float radius, float angleToRotateWith, int numTriangles,
                         float xOffset, float yOffset) {
        initializeBuffers(numTriangles);
        configureVertices(radius, angleToRotateWith, numTriangles, xOffset, yOffset);
        configureIndices(numTriangles);

        numVertices = vertices.length / 3;
        numIndices = indices.length;
    }

    public float[] getVertices() {
        return vertices;
    }

    public short[] getIndices() {
        return indices;
    }

    public FloatBuffer getVertexTypes() {
        return vertexTypesBuffer;
    }

    public int getNumVertices() {
        return numVertices;
    }

    public int getOriginVertex() {
        return 0;
    }

    public int getLeftWingVertex() {
        return 1;
    }

    public int getRightWingVertex() {
        return numVertices - 1;
    }

    private void configureVertices(float radius, float angleToRotateWith, int numTriangles,
                                   float xOffset, float yOffset) {
        // The arc center sits radius * √2 from the corner point along angle + π/4, diagonally
        // inside the corner; with angle 0 and radius r it is (r, r) relative to the offset.
        float centerX = (float) (radius * ROOT_2 * Math.cos(angleToRotateWith + PI_OVER_4));
        float centerY = (float) (radius * ROOT_2 * Math.sin(angleToRotateWith + PI_OVER_4));

        // The sweep starts at angle + π and covers π/2. With angle 0 it runs from (0, r) to (r,
        // 0), so the arc bulges toward vertex 0.
        float unitVecAngle = (float) (angleToRotateWith + Math.PI);

        float radiansPerSegment = PI_OVER_2 / numTriangles;

        setVertex(0, xOffset, yOffset);
        // The inclusive bound yields numTriangles + 1 arc points, filling slots 1 to n + 1.
        for (int i = 0; i <= numTriangles; i++) {
            float unitVecX = (float) Math.cos(i * radiansPerSegment + unitVecAngle);
            float unitVecY = (float) Math.sin(i * radiansPerSegment + unitVecAngle);

            setVertex(i + 1, unitVecX * radius + centerX + xOffset,
                    unitVecY * radius + centerY + yOffset);
        }

        vertexTypesBuffer = Mesh.convertToFloatBuffer(vertexTypes);
    }

    /**
     * Triangle i joins vertex 0 to arc vertices n + 1 - i and n - i, so neighbouring triangles
     * share an edge. For n = 3 this gives (0,4,3), (0,3,2) and (0,2,1).
     */
    private void configureIndices(int numTriangles) {
        short originVertex = 0;
        short rightWingVertex = (short) numTriangles;
        for (short i = 0; i < numTriangles; i++) {
            setIndex(i, originVertex, (short) (rightWingVertex + 1 - i), (short) (rightWingVertex
                    - i));
        }
    }

    private void setIndex(int triangle, short vertexOne, short vertexTwo, short vertexThree) {
        triangle *= 3;
        indices[triangle] = vertexOne;
        indices[triangle + 1] = vertexTwo;
        indices[triangle + 2] = vertexThree;
    }

    private void setVertex(int whichVertex, float x, float y) {
        whichVertex *= 3;
        vertices[whichVertex] = x;
        vertices[whichVertex + 1] = y;
        vertices[whichVertex + 2] = 0;
    }

    private void initializeBuffers(int numTriangles) {
        // n + 2 vertices (the corner plus n + 1 arc points) of three floats each, and three
        // indices per triangle.
        vertices = new float[(numTriangles + 2) * 3];
        indices = new short[numTriangles * 3];
        vertexTypes = new float[vertices.length / 3 * 2];
    }
}
