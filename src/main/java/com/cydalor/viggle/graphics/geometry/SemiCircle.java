/*
 * Generates a triangle fan for half a disc. Vertex 0 is the center, and numSegments+1 rim vertices
 * sweep π radians from angleOffset, each scaled by radius and shifted by the offsets. The
 * constructor fills both arrays, and the getters return those same arrays. For example,
 * numSegments 4 gives 6 vertices, 18 floats and the triangles (0,1,2) through (0,4,5).
 */
package com.cydalor.viggle.graphics.geometry;

public class SemiCircle implements Geometry {
  private float radius = 1f;
  private int numSegments;
  
  private float xOffset = 0f;
  private float yOffset = 0f;
  
  private float[] mVertices;
  private short[] mIndices;
  
  private double angleOffset;
  
  private short bottomLeftIndex;
  private short bottomRightIndex;
  
  public SemiCircle(float radius, int numSegments, double angleOffset, float xOffset, float yOffset) {
    this.radius = radius;
    this.numSegments = numSegments;
    this.angleOffset = angleOffset;
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    
    // Rim vertex 1 sits at angleOffset and rim vertex numSegments+1 at angleOffset+π. With an
    // offset of 0 they are the right and left ends of the flat edge.
    this.bottomLeftIndex = (short) (numSegments + 1);
    this.bottomRightIndex = (short) 1;

    mVertices = new float[(numSegments + 2) * 3];
    mIndices = new short[numSegments * 3];

    setVertex(0, 0f + xOffset, 0f + yOffset);
    loadFanVertices();
    loadFanIndices();
  }
  
  private void loadFanVertices() {
    double radiansPerSegment = Math.PI / numSegments;
    double angle = 0f;
    float x; float y;
    // The inclusive bound produces numSegments+1 rim points, so both ends of the arc are present.
    for (int i = 0; i <= numSegments; i++) {
      angle = (i * radiansPerSegment) + angleOffset;
      x = (float) Math.cos(angle);
      y = (float) Math.sin(angle);
      
      // scale by radius
      x *= radius;
      y *= radius;
      
      // offset
      x += xOffset;
      y += yOffset;
      
      setVertex(i + 1, x, y);
    }
  }

  private void loadFanIndices() {
    for (int i = 0; i < numSegments; i++) {
      int index = i * 3;
      mIndices[index] = 0;
      mIndices[index + 1] = (short) (i + 1);
      mIndices[index + 2] = (short) (i + 2);
    }
  }
  
  private void setVertex(int index, float x, float y) {
    int calculatedIndex = index * 3;
    
    mVertices[calculatedIndex] = x;
    mVertices[calculatedIndex + 1] = y;
    mVertices[calculatedIndex + 2] = 0f;
  }

  @Override
  public float[] getVertices() {
    return mVertices;
  }
  
  @Override
  public short[] getIndices() {
    return mIndices;
  }

  public short getBottomLeftIndex() {
    return bottomLeftIndex;
  }
  
  public short getBottomRightIndex() {
    return bottomRightIndex;
  }
}
