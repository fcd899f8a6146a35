/*
 * Supplies vertex positions and triangle indices for a renderable shape.
 */
package com.cydalor.viggle.graphics.geometry;

public interface Geometry {
  public abstract float[] getVertices();
  public abstract short[]  getIndices();
}
