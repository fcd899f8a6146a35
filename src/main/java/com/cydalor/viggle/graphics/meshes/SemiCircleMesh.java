/*
 * Renders a semicircle centered at the origin, with its flat edge on the x axis and the arc above
 * it, always using the SPINNER program. The setters store scale, translation and rotation, and the
 * three add hooks apply them to a matrix. The defaults leave the shape unchanged.
 */
package com.cydalor.viggle.graphics.meshes;

import android.opengl.Matrix;

import com.cydalor.viggle.graphics.GLProgramManager;
import com.cydalor.viggle.graphics.GLProgramManager.ProgramType;
import com.cydalor.viggle.graphics.Mesh;
import com.cydalor.viggle.graphics.ShaderHandles;
import com.cydalor.viggle.graphics.geometry.SemiCircle;

public class SemiCircleMesh extends Mesh {

  private float mScaleX = 1f;
  private float mScaleY = 1f;
  
  private float mTranslateX = 0f;
  private float mTranslateY = 0f;
  
  private float mRotationInDegrees = 0f;
  
  private SemiCircle mSemiCircle;
  
  public SemiCircleMesh(float radius, int numSegments) {
    // No angle or position offset is used here; placement comes from the matrix instead.
    mSemiCircle = new SemiCircle(radius, numSegments, 0d, 0f, 0f);

    setVertexBuffer(mSemiCircle.getVertices());
    setIndexBuffer(mSemiCircle.getIndices());

  }

  public void setScaling(float scaleX, float scaleY) {
    mScaleX = scaleX;
    mScaleY = scaleY;
  }

  public void setTranslation(float x, float y) {
    mTranslateX = x;
    mTranslateY = y;
  }

  public void setRotation(float degrees) {
    mRotationInDegrees = degrees;
  }

  @Override
  protected void addScaling(float[] matrix) {
    Matrix.scaleM(matrix, 0, mScaleX, mScaleY, 1f);
  }

  @Override
  protected void addTranslation(float[] matrix) {
    Matrix.translateM(matrix, 0, mTranslateX, mTranslateY, 0f);
  }

  @Override
  protected void addRotation(float[] matrix) {
    // Degrees, around the z axis.
    Matrix.rotateM(matrix, 0, mRotationInDegrees, 0f, 0f, 1f);
  }

  @Override
  public void setUseProgram() {
    GLProgramManager.useProgram(ProgramType.SPINNER);
  }

  @Override
  public ShaderHandles getHandles() {
    return GLProgramManager.getHandles(ProgramType.SPINNER);
  }
}
