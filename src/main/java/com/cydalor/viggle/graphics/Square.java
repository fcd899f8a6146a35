/*
 * Builds a unit square mesh from four corner vertices and two triangles. It places the square on
 * screen by scaling it to width and height, translating it by a pixel offset and rotating it about
 * the z axis. The constructor uploads positions and indices, and also a color buffer unless the
 * program is AUDIO_BAR. Per-vertex color edits stay in a local array until submitColorValues
 * pushes them. The centering helpers read width and height, so those must be set first.
 */
package com.cydalor.viggle.graphics;

import android.content.Context;
import android.opengl.Matrix;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.graphics.GLProgramManager.ProgramType;

public class Square extends Mesh {
  
  private static final String TAG = Square.class.getSimpleName();

  /**
   * The corners are (0,0), (1,0), (0,1) and (1,1). Because the square spans 0 to 1, scaling by
   * width and height makes the translation the position of the lower-left corner.
   */
  private float[] mSquareVertices = {
      0f, 0f, 0f,
      1f, 0f, 0f,
      0f, 1f, 0f,
      1f, 1f, 0f
  };

  /**
   * Two counter-clockwise triangles that share the diagonal from vertex 1 to vertex 2.
   */
  private short[] mIndices = {
      0, 1, 2,
      1, 3, 2
  };

  /**
   * Vertex (0,0) gets texture coordinate (0,1), so the texture's vertical axis runs opposite to
   * vertex y.
   */
  private float[] mTextureCoords = {
      0f, 1f,
      1f, 1f,
      0f, 0f,
      1f, 0f
  };
  
  /**
   * Four RGBA entries, one per vertex, which start as opaque white.
   */
  private float[] mColorCoords = {
      1f, 1f, 1f, 1f, 
      1f, 1f, 1f, 1f,
      1f, 1f, 1f, 1f,
      1f, 1f, 1f, 1f
  };
  
  private Context applicationContext = ViggleApp.getAppContext();
  
  private int screenWidth;
  private int screenHeight;
  
  private float width;
  private float height;
  
  private float mTranslateX = 0f;
  private float mTranslateY = 0f;
  
  private float rotation;

  private ProgramType programType = ProgramType.DEFAULT;

  public Square(ProgramType programType, int screenWidth, int screenHeight) {
    this.programType = programType;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    setVertexBuffer(mSquareVertices);
    setIndexBuffer(mIndices);

    if (programType != ProgramType.AUDIO_BAR) {
      setColorBuffer(mColorCoords);
    }
  }

  public float getWidth() {
    return width;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public float getHeight() {
    return height;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  @Override
  public void setTextureFromResource(int resourceId) {
    super.setTextureFromResource(resourceId);

    // Texture coordinates are only supplied once a texture has been set.
    setTextureBuffer(mTextureCoords);
  }
  
  public void centerSquareInSurface() {
    centerSquareHorizontally();
    setVerticalPosition(0.5f);
  }
  
  public void centerSquareHorizontally() {
     // For example, a screen width of 1080 and a width of 200 give 540 - 100 = 440.
     mTranslateX = screenWidth*0.5f - width/2f;
  }
  
  public void setVerticalPosition(float percent) {
    // percent is a fraction of screen height, so 0.5 centers the square. For example, height 1920,
    // percent 0.5 and square height 300 give 960 - 150 = 810.
    mTranslateY = screenHeight*percent - height/2f;
  }
  
  public void setTranslation(float x, float y){
    mTranslateX = x;
    mTranslateY = y;
    
  }
  
  public void setRotation(float angle) {
    rotation = angle;
  }
  
  public void setColorValue(int vertexIndex, int resourceId) {
    // Only the RGB bits are used, and alpha is forced to 1 below. For example, 0xFF8000 gives red
    // 1, green about 0.502 and blue 0.
    int color = applicationContext.getResources().getColor(resourceId);
    // Dividing by 255 turns a full channel of 255 into 1.
    float red = ((color & 0xFF0000) >> 16 & 0xFF) / 255f; 
    float green = ((color & 0x00FF00) >> 8 & 0xFF) / 255f; 
    float blue = ((color & 0x0000FF) & 0xFF) / 255f; 
    
    // Each vertex owns four floats, so vertex 2 fills slots 8 to 11. vertexIndex must be 0 to 3.
    int startingIndex = vertexIndex * 4;
    mColorCoords[startingIndex] = red;
    mColorCoords[startingIndex + 1] = green;
    mColorCoords[startingIndex + 2] = blue;
    mColorCoords[startingIndex + 3] = 1f;
  }
  
  public void setColorValue(int vertexIndex, float red, float green, float blue) {
    int startingIndex = vertexIndex * 4;
    mColorCoords[startingIndex] = red;
    mColorCoords[startingIndex + 1] = green;
    mColorCoords[startingIndex + 2] = blue;
    mColorCoords[startingIndex + 3] = 1f;
  }
  
  /**
   * Call this after setColorValue; until then the edits exist only in mColorCoords.
   */
  public void submitColorValues() {
    setColorBuffer(mColorCoords);
  }
  
  @Override
  protected void addTranslation(float[] matrix) {
    Matrix.translateM(matrix, 0, mTranslateX, mTranslateY, 0);    
  }

  @Override
  protected void addRotation(float[] matrix) {
    // The angle is in degrees about the z axis.
    Matrix.rotateM(matrix, 0, rotation, 0f, 0f, 1f);
    
  }

  @Override
  protected void addScaling(float[] matrix) {
    Matrix.scaleM(matrix, 0, width, height, 1f);
  }
  
  @Override
  public void setUseProgram() {
    GLProgramManager.useProgram(programType);
  }

  @Override
  public ShaderHandles getHandles() {
    return GLProgramManager.getHandles(programType);
  }
}
