/*
 * Drives a row of five AudioBars: it builds them on the renderer and feeds each one, through a
 * listener, the current animation time and a pair of amplitude readings. Readings come from
 * FingerprintProducer.getMaxAmplitude() and are shifted through a six-slot history. Bar i animates
 * from slot i+1 to slot i, so each reading moves one bar to the right every ANIMATION_DURATION ms.
 * update() must run every frame to advance the clock, and startAnimation() must run before any bar
 * shows, since the shared disabled flag starts true.
 */
package com.cydalor.viggle.graphics;

import com.cydalor.viggle.checkin.FingerprintProducer;

public class AudioBarAnimation {

    private static final double WEIGHT = 0.4;
    private static final int NUM_BAR_POLYGONS = 16;
    /**
     * Newest reading is in slot 0; there are six slots so the last bar (index 4) can read slot 5.
     */
    private int[] audioBarAmplitudes;
    /**
     * Number of whole ANIMATION_DURATION periods elapsed when the last reading was taken.
     */
    private long lastUpdatePeriod;
    private int currentAnimationTime;

    private long startTime;
    private boolean disabled;

    public AudioBarAnimation(ViggleOpenGLES20Renderer renderer) {
        disabled = true;

        audioBarAmplitudes = new int[6];
        initAudioBars(renderer);
    }

    /**
     * Clears the history and takes a reading at once so slot 0 holds a value; disabled is cleared
     * last.
     */
    public void startAnimation() {
        startTime = System.currentTimeMillis();

        // start with fresh values for the audio bars
        audioBarAmplitudes = new int[6];
        lastUpdatePeriod = 0;
        getNewAmplitudeReading();
        disabled = false;
    }

    public void stopAnimation() {
        disabled = true;
    }

    public boolean isAnimating() {
        return !disabled;
    }

    /**
     * For example, 150 ms after start is period 2, so one reading is taken if the last was in
     * period 1, and the animation time is 150 % 66 = 18. If several periods pass between calls,
     * only one reading is shifted in.
     */
    public void update() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        long currentUpdatePeriod = elapsedTime / AudioBar.ANIMATION_DURATION;

        if (lastUpdatePeriod < currentUpdatePeriod) {
            getNewAmplitudeReading();
            lastUpdatePeriod = currentUpdatePeriod;
        }

        currentAnimationTime = (int)(elapsedTime % AudioBar.ANIMATION_DURATION);
    }

    private void getNewAmplitudeReading() {
        // Copies from the end toward the front so no slot is overwritten before it is read; the
        // oldest reading drops off.
        for (int i = audioBarAmplitudes.length - 1; i > 0; i--) {
            audioBarAmplitudes[i] = audioBarAmplitudes[i - 1];
        }

        audioBarAmplitudes[0] = FingerprintProducer.getMaxAmplitude();
    }

    /**
     * Screen size is read only here, so later size changes don't move the bars. At a width of 1080
     * this gives bar width 120, gap 72, and offsets -384, -192, 0, 192, 384; core heights are 1.2,
     * 2, 2.8, 2 and 1.2 times screenHeight / 12.
     */
    private void initAudioBars(ViggleOpenGLES20Renderer renderer) {
        int screenWidth = renderer.getWidth();
        int screenHeight = renderer.getHeight();

        int ninthOfScreen = screenWidth / 9;
        int gapDistance = (int)(ninthOfScreen * 0.6);
        int barWidth = ninthOfScreen;
        int stretchHeight = (int)(screenHeight * 0.55);
        int coreHeight = screenHeight / 12;
        int index = 0;

        addNewAudioBar(renderer, -2 * (barWidth + gapDistance), barWidth, stretchHeight, (int)(coreHeight * 1.2), index);
        index++;
        addNewAudioBar(renderer, -1 * (barWidth + gapDistance), barWidth, stretchHeight, coreHeight * 2, index);
        index++;
        addNewAudioBar(renderer, 0, barWidth, stretchHeight, (int)(coreHeight * 2.8), index);
        index++;
        addNewAudioBar(renderer, barWidth + gapDistance, barWidth, stretchHeight, coreHeight * 2, index);
        index++;
        addNewAudioBar(renderer, 2 * (barWidth + gapDistance), barWidth, stretchHeight, (int)(coreHeight * 1.2), index);
    }

    /**
     * @param horizontalOffset this bar's horizontal offset from the screen centre.
     */
    private void addNewAudioBar(ViggleOpenGLES20Renderer renderer, int horizontalOffset, int barWidth, int stretchHeight, int coreHeight, final int index) {
        // Every bar gets 16 fan polygons, a 30 degree tilt, and a vertical position of 60% of the
        // screen height.
        AudioBar audioBar = new AudioBar(NUM_BAR_POLYGONS, barWidth, coreHeight, stretchHeight, 30, getAudioBarListener(index), index);
        audioBar.setVerticalPosition(renderer.getHeight(), 0.6f);
        audioBar.setCenteredHorizontallyWithOffset(renderer.getWidth(), horizontalOffset);
        renderer.addGeometry(audioBar);
    }

    /**
     * Each listener captures its bar's index and reads disabled live, so stopAnimation hides every
     * bar on the next frame.
     */
    private AudioBar.AudioBarListener getAudioBarListener(final int index) {
        return new AudioBar.AudioBarListener() {
            @Override
            public int getCurrentAnimationTime() {
                return AudioBarAnimation.this.getCurrentAnimationTime();
            }

            @Override
            public int getPreviousAmplitude() {
                return AudioBarAnimation.this.getPreviousAmplitude(index);
            }

            @Override
            public int getNextAmplitude() {
                return AudioBarAnimation.this.getNextAmplitude(index);
            }

            @Override
            public boolean isDisabled() {
                return AudioBarAnimation.this.disabled;
            }
        };
    }

    private int getCurrentAnimationTime() {
        return currentAnimationTime;
    }

    private int getPreviousAmplitude(int index) {
        return audioBarAmplitudes[index + 1];
    }

    private int getNextAmplitude(int index) {
        return audioBarAmplitudes[index];
    }
}
