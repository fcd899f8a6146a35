package com.cydalor.viggle.graphics;

import android.opengl.Matrix;

import com.cydalor.viggle.graphics.GLProgramManager.ProgramType;
import com.cydalor.viggle.graphics.meshes.SemiCircleMesh;

/**
 * A ring of the given centre-line radius and thickness, cut into numFragments segments, that
 * fills clockwise from the top as the animation percent grows. Two semicircle meshes round off the
 * ring's ends: one stays at the start, the other follows the end of the filled part. The renderer
 * draws the semicircles as separate geometry (see getImmobileSemiCircle and getEndSemiCircle).
 */
public class SmoothSpinner extends Mesh {

    private static final int NUM_CAP_SEGMENTS = 16;
    private static final int INDICES_PER_FRAGMENT = 6;
    private static final double START_ANGLE = Math.PI / 2;

    private final int numFragments;
    private final double radius;

    private final SemiCircleMesh immobileSemiCircle;
    private final SemiCircleMesh endSemiCircle;

    private int screenWidth;
    private int screenHeight;

    private float centerX;
    private float centerY;

    private float scaleFactor = 1f;
    private double currentAnimationPercent = 0;

    public SmoothSpinner(int numFragments, double radius, double thickness) {
        this.numFragments = numFragments;
        this.radius = radius;

        float innerRadius = (float) (radius - thickness / 2);
        float outerRadius = (float) (radius + thickness / 2);

        float[] vertices = new float[(numFragments + 1) * 2 * 3];
        for (int i = 0; i <= numFragments; i++) {
            double angle = getAngle((double) i / numFragments);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            int index = i * 6;
            vertices[index] = innerRadius * cos;
            vertices[index + 1] = innerRadius * sin;
            vertices[index + 2] = 0f;
            vertices[index + 3] = outerRadius * cos;
            vertices[index + 4] = outerRadius * sin;
            vertices[index + 5] = 0f;
        }

        short[] indices = new short[numFragments * INDICES_PER_FRAGMENT];
        for (int i = 0; i < numFragments; i++) {
            short inner = (short) (2 * i);
            short outer = (short) (2 * i + 1);
            short nextInner = (short) (2 * i + 2);
            short nextOuter = (short) (2 * i + 3);
            int index = i * INDICES_PER_FRAGMENT;
            indices[index] = inner;
            indices[index + 1] = outer;
            indices[index + 2] = nextInner;
            indices[index + 3] = outer;
            indices[index + 4] = nextOuter;
            indices[index + 5] = nextInner;
        }

        setVertexBuffer(vertices);
        setIndexBuffer(indices);

        immobileSemiCircle = new SemiCircleMesh((float) (thickness / 2), NUM_CAP_SEGMENTS);
        endSemiCircle = new SemiCircleMesh((float) (thickness / 2), NUM_CAP_SEGMENTS);

        setCurrentAnimationPercent(0);
    }

    /**
     * Angle in radians of the point the given fraction of the way round, clockwise from the top.
     */
    private double getAngle(double percent) {
        return START_ANGLE - percent * 2 * Math.PI;
    }

    public SemiCircleMesh getImmobileSemiCircle() {
        return immobileSemiCircle;
    }

    public SemiCircleMesh getEndSemiCircle() {
        return endSemiCircle;
    }

    public void setScreenDimensions(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void centerInScreen() {
        centerHorizontally();
        setVerticalPosition(0.5f);
    }

    public void centerHorizontally() {
        centerX = screenWidth / 2f;
        updateSemiCircles();
    }

    /**
     * Puts the centre at the given fraction of the screen height, measured from the bottom.
     */
    public void setVerticalPosition(float percentOfScreenHeight) {
        centerY = screenHeight * percentOfScreenHeight;
        updateSemiCircles();
    }

    public void enableSemiCircles() {
        immobileSemiCircle.enableMesh();
        endSemiCircle.enableMesh();
    }

    public void disableSemiCircles() {
        immobileSemiCircle.disableMesh();
        endSemiCircle.disableMesh();
    }

    /**
     * Fills the given fraction (0 to 1) of the ring.
     */
    public void setCurrentAnimationPercent(double percent) {
        currentAnimationPercent = Math.max(0, Math.min(1, percent));
        setNumIndicesToDraw((int) Math.round(currentAnimationPercent * numFragments) * INDICES_PER_FRAGMENT);
        updateSemiCircles();
    }

    /**
     * Scales the ring and its end caps about the ring's centre.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        updateSemiCircles();
    }

    private void updateSemiCircles() {
        // The start cap bulges back against the fill direction, the end cap forward along it; an
        // unrotated semicircle bulges towards +y.
        placeSemiCircle(immobileSemiCircle, START_ANGLE, START_ANGLE);
        double endAngle = getAngle(currentAnimationPercent);
        placeSemiCircle(endSemiCircle, endAngle, endAngle - Math.PI);
    }

    private void placeSemiCircle(SemiCircleMesh semiCircle, double positionAngle, double rotation) {
        semiCircle.setScaling(scaleFactor, scaleFactor);
        semiCircle.setTranslation(
                (float) (centerX + scaleFactor * radius * Math.cos(positionAngle)),
                (float) (centerY + scaleFactor * radius * Math.sin(positionAngle)));
        semiCircle.setRotation((float) Math.toDegrees(rotation));
    }

    @Override
    protected void addScaling(float[] matrix) {
        Matrix.scaleM(matrix, 0, scaleFactor, scaleFactor, 1f);
    }

    @Override
    protected void addTranslation(float[] matrix) {
        Matrix.translateM(matrix, 0, centerX, centerY, 0f);
    }

    @Override
    protected void addRotation(float[] matrix) {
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
