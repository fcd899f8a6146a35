/*
 * Drives a four-vertex background Square whose colors cycle over time. The constructor builds the
 * Square at the renderer's full size, fills it with a fixed purple gradient and registers it with
 * the renderer. Each call to updateBackgroundColors takes the time elapsed since the listener's
 * start time and turns it into an angle. From that angle it picks two colors per edge from the
 * cycle tables, cross-fades them by cosine weights and submits the result. setPurpleBackground
 * restores the static gradient at any time.
 */
package com.cydalor.viggle.graphics;

/**
 * Responsible for initializing the OpenGL background animation,
 * as well as updating the vertex colors according to a given time
 * 
 */
public class BackgroundAnimation {
    /**
     * Colors are packed as 0xRRGGBB and read back one byte per channel in
     * getMultipliedColorChannel.
     */
    private final int COLOR_CORAL = 0xAD2650;
    private final int COLOR_TEAL = 0x229789;
    private final int COLOR_PURPLE = 0x4B1347;
    private final int COLOR_GOLD = 0xE2BB23;
    /**
     * Bounds the indices taken from the cycle tables: getColorOne wraps 8 back to 0 and
     * getColorTwo wraps 7 back to 1, so only entries 0 to 6 of each table are ever read.
     */
    private final int NUM_ANIMATIONS = 7;

    /*** Time for a single animation's complete cycle ***/
    private final float BACKGROUND_ROTATION_TIME_MILLI = 10000;

    /**
     * Blended into vertex 3: even entries feed the first weight and odd entries the second.
     */
    private final int[] TOP_RIGHT_COLOR_CYCLE =
            new int[] {COLOR_PURPLE, COLOR_PURPLE, COLOR_TEAL,
                    COLOR_GOLD, COLOR_CORAL, COLOR_PURPLE,
                    COLOR_GOLD, COLOR_PURPLE, COLOR_PURPLE};

    /**
     * Blended into vertex 0 with the same index rules as the top table.
     */
    private final int[] BOTTOM_LEFT_COLOR_CYCLE =
            new int[] {COLOR_PURPLE, COLOR_TEAL, COLOR_CORAL,
                    COLOR_CORAL, COLOR_PURPLE, COLOR_CORAL, COLOR_CORAL,
                    COLOR_GOLD, COLOR_CORAL};

    /**
     * Supplies the cycle's start time in milliseconds, compared against System.currentTimeMillis
     * on every update.
     */
    private BackgroundAnimationListener listener;

    private Square background;

    public BackgroundAnimation(ViggleOpenGLES20Renderer renderer, BackgroundAnimationListener listener) {
        this.listener = listener;

        background = new Square(GLProgramManager.ProgramType.BACKGROUND,
                renderer.getWidth(), renderer.getHeight());
        background.setWidth(renderer.getWidth());
        background.setHeight(renderer.getHeight());
        setPurpleBackground();

        renderer.addGeometry(background);
    }

    public void updateBackgroundColors() {
        // Since % and / bind equally and evaluate left to right, this is (elapsed % 10000) /
        // 10000, a fraction in [0, 1) that restarts every 10 s; e.g. 13000 ms elapsed gives 3000 /
        // 10000 = 0.3.
        float currentAnimationTimePercentage = (System.currentTimeMillis() - listener.getAnimationTime()) %
                BACKGROUND_ROTATION_TIME_MILLI / BACKGROUND_ROTATION_TIME_MILLI;

        // Four full cosine periods per cycle, so the angle runs from 0 up to just below 8π.
        float animationAngle = (float) (currentAnimationTimePercentage * Math.PI * 8);

        // Weight of the first color is 1 at even multiples of π and 0 at odd ones; the second
        // weight is its complement, so the pair always sums to 1.
        float topFirstColorPercent = ((float) Math.cos(animationAngle) + 1) / 2;
        float topSecondColorPercent = 1 - topFirstColorPercent;

        float bottomColorOnePercent = ((float) Math.cos(animationAngle) + 1) / 2;
        float bottomColorTwoPercent = 1 - bottomColorOnePercent;

        // A table index changes only where its own weight is 0: color one switches at π, 3π, 5π,
        // 7π and color two at 2π, 4π, 6π, so a swap never causes a visible jump. At angle 2.5π,
        // color one is index 2 and color two index 3, each with weight 0.5.
        int topColor1 = getTopColorOne(animationAngle);
        int topColor2 = getTopColorTwo(animationAngle);
        int bottomColor1 = getBottomColorOne(animationAngle);
        int bottomColor2 = getBottomColorTwo(animationAngle);

        // Channel 2 is the red byte, 1 green and 0 blue; each blended channel stays within [0, 1]
        // because the weights sum to 1.
        float red1 = getMultipliedColorChannel(topColor1, 2, topFirstColorPercent) + getMultipliedColorChannel(topColor2, 2, topSecondColorPercent);
        float green1 = getMultipliedColorChannel(topColor1, 1, topFirstColorPercent) + getMultipliedColorChannel(topColor2, 1, topSecondColorPercent);
        float blue1 = getMultipliedColorChannel(topColor1, 0, topFirstColorPercent) + getMultipliedColorChannel(topColor2, 0, topSecondColorPercent);

        background.setColorValue(3, red1, green1, blue1);

        float red2 = getMultipliedColorChannel(bottomColor1, 2,
                bottomColorOnePercent) + getMultipliedColorChannel(bottomColor2, 2, bottomColorTwoPercent);
        float green2 = getMultipliedColorChannel(bottomColor1, 1, bottomColorOnePercent)
                + getMultipliedColorChannel(bottomColor2, 1, bottomColorTwoPercent);
        float blue2 = getMultipliedColorChannel(bottomColor1, 0, bottomColorOnePercent)
                + getMultipliedColorChannel(bottomColor2, 0, bottomColorTwoPercent);

        background.setColorValue(0, red2, green2, blue2);

        // Vertices 1 and 2 take the plain mean of the top and bottom colors.
        background.setColorValue(1, 0.5f * red1 + 0.5f * red2, 0.5f * green1 + 0.5f * green2,
                0.5f * blue1 + 0.5f * blue2);
        background.setColorValue(2, 0.5f * red1 + 0.5f * red2, 0.5f * green1 + 0.5f * green2,
                0.5f * blue1 + 0.5f * blue2);

        // Pushed once, after all four vertices are set.
        background.submitColorValues();
    }

    /**
     * Dark purple goes on vertex 0 and light purple on vertex 3, with vertices 1 and 2 near their
     * mean, e.g. red (0.294 + 0.153) / 2 ≈ 0.224. Does nothing while background is null.
     */
    public void setPurpleBackground() {
        if (background != null) {
            float lightPurpleRed = 0.294f;
            float lightPurpleGreen = 0.075f;
            float lightPurpleBlue = 0.278f;

            float darkPurpleRed = 0.153f;
            float darkPurpleGreen = 0.075f;
            float darkPurpleBlue = 0.118f;

            float halfPurpleRed = 0.224f;
            float halfPurpleGreen = 0.075f;
            float halfPurpleBlue = 0.198f;

            background.setColorValue(0, darkPurpleRed, darkPurpleGreen, darkPurpleBlue);
            background.setColorValue(1, halfPurpleRed, halfPurpleGreen, halfPurpleBlue);
            background.setColorValue(2, halfPurpleRed, halfPurpleGreen, halfPurpleBlue);
            background.setColorValue(3, lightPurpleRed, lightPurpleGreen, lightPurpleBlue);
            background.submitColorValues();
        }
    }

    private int getTopColorOne(float animationAngle) {
        return TOP_RIGHT_COLOR_CYCLE[getColorOne(animationAngle)];
    }

    private int getBottomColorOne(float animationAngle) {
        return BOTTOM_LEFT_COLOR_CYCLE[getColorOne(animationAngle)];
    }

    private int getTopColorTwo(float animationAngle) {
        return TOP_RIGHT_COLOR_CYCLE[getColorTwo(animationAngle)];
    }

    private int getBottomColorTwo(float animationAngle) {
        return BOTTOM_LEFT_COLOR_CYCLE[getColorTwo(animationAngle)];
    }

    /**
     * The +π shifts switch points to odd multiples of π. Angles in [0, 8π) truncate to 0..4,
     * giving indices 0, 2, 4, 6, 8, and 8 wraps to 0.
     */
    private int getColorOne(float animationAngle) {
        int index = (int) ((animationAngle + Math.PI) / (Math.PI * 2));

        index = index * 2;

        if (index >= NUM_ANIMATIONS) {
            index = 0;
        }

        return index;
    }

    /**
     * Switches at multiples of 2π: angles in [0, 8π) truncate to 0..3, giving 1, 3, 5, 7, and 7
     * wraps to 1.
     */
    private int getColorTwo(float animationAngle) {
        int index = (int) ((animationAngle) / (Math.PI * 2));

        index = index * 2 + 1;

        if (index >= NUM_ANIMATIONS) {
            index = 1;
        }

        return index;
    }

    /**
     * Shifts right 8 bits per channel step and masks one byte, then scales to [0, 1] and by the
     * weight; e.g. channel 2 of 0x229789 with multiplier 0.5 gives 34 * 0.5 / 255 ≈ 0.067.
     */
    private float getMultipliedColorChannel(int color, int channel, float multiplier) {
        float colorChannel = (color >> (channel * 8)) & 0xFF;
        return colorChannel * multiplier / 255f;
    }

    public interface BackgroundAnimationListener {
        long getAnimationTime();
    }
}
