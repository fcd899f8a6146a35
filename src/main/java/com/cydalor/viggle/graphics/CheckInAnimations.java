/*
 * Owns a GL surface view for the check-in screen and switches its drawing between idle, listening
 * and connecting states. The constructor adds the view to the given frame, but geometry
 * (background, logo, audio bars, connectors, spinner) is built only when initializeGeometry is
 * invoked on the interface handed to the view. The state setters may therefore run before any
 * geometry exists, so they guard or defer their work. Every frame, onPreDraw reads the current
 * state: listening advances the audio bars and shows the listener's progress on the spinner,
 * connecting pulses the spinner and cycles the background colors, and idle drops the view to
 * on-demand rendering.
 */
package com.cydalor.viggle.graphics;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.cydalor.viggle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that handles all the listening checkin animations of a single
 * CheckInGLSurfaceView.
 * 
 */
public class CheckInAnimations {
    private static final String TAG = "CheckInAnimations";

    /*** Spinner constants ***/
    private static final int SPINNER_NUM_FRAGMENTS = 160;

    /**
     * Reference size that the logo side is divided by when deriving spinner thickness.
     */
    private static final double LOGO_ORIGINAL_DIMENSION = 64.0;
    private static final double LOGO_WIDTH_MULTIPLIER = 0.3;
    /**
     * Spinner radius as a fraction of the logo side.
     */
    private static final double SPINNER_RADIUS_MULTIPLER = 0.8;
    private static final int SPINNER_THICKNESS_DIVISOR = 10;

    private enum CurrentAnimationState {
        NONE, LISTENING, CONNECTING
    }

    private BackgroundAnimation backgroundAnimation;
    private Square viggleLogo;
    private SmoothSpinner smoothSpinner;

    private CheckInGLSurfaceView glSurfaceView;

    private List<AudioBarConnector> audioBarConnectors = new ArrayList<AudioBarConnector>();
    private AudioBarAnimation audioBarAnimation;

    private CheckInAnimationsInterface checkInAnimationsListener;

    private ViggleOpenGLES20Renderer renderer;

    /*** Spinner values ***/
    private int spinnerThickness;

    /**
     * Start of the connecting state in ms, -1 until first set. The background listener also reads
     * it as the origin of its color cycle, so every connecting phase starts the cycle from the
     * beginning.
     */
    private long connectingTimeStamp = -1;
    /**
     * Half of one pulse in ms: the spinner grows for 1500 ms and shrinks for 1500 ms, by at most
     * scalingAmount (8 %).
     */
    private long pulsatingPeriod = 1500;
    private float scalingAmount = 0.08f;

    /*** Current state ***/
    private CurrentAnimationState state = CurrentAnimationState.NONE;

    /*** Whether the geometry has been inited ***/
    private boolean isGeometrySetUp = false;

    /**
     * glViggleInterface is a field initializer, so it is already set when passed here, even though
     * it is declared further down.
     */
    public CheckInAnimations(Activity activity, FrameLayout glSurfaceFrame,
    		CheckInAnimationsInterface checkInAnimationsListener) {
        this.checkInAnimationsListener = checkInAnimationsListener;
        glSurfaceView = new CheckInGLSurfaceView(activity, glViggleInterface);
        glSurfaceFrame.addView(glSurfaceView);

        renderer = glSurfaceView.getRenderer();

        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Starts the animation characteristic of listening
     */
    public void startListeningAnimation() {
        // Null until initializeGeometry runs; resets the colors that connecting leaves mid-cycle.
        if (backgroundAnimation != null) {
            backgroundAnimation.setPurpleBackground();
        }

        state = CurrentAnimationState.LISTENING;

        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        // Shows the connectors again; those created later stay hidden unless state is already
        // LISTENING.
        for (AudioBarConnector connector : audioBarConnectors) {
            connector.enableMesh();
        }
    }

    /**
     * Starts the animation characteristic of check in beginning (with a pulsing spinner)
     */
    public void startConnectingAnimation() {
        state = CurrentAnimationState.CONNECTING;

        // Both the pulse and the background color cycle measure from this timestamp, so it must be
        // set before the next frame.
        connectingTimeStamp = System.currentTimeMillis();

        if (audioBarAnimation != null) {
            audioBarAnimation.stopAnimation();
        }

        // Restores continuous rendering in case onPreDraw switched to on-demand while idle.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        disableConnectors();
    }

    /**
     * Stops all animations/rendering on the surface view for this checkin animations class
     */
    public void stopAnimating() {
        // Before geometry exists this only records NONE, and initializeGeometry calls back in here
        // afterwards. The null check on backgroundAnimation stands for all geometry, because every
        // piece is created in that same call.
        state = CurrentAnimationState.NONE;
        if (backgroundAnimation != null) {
            backgroundAnimation.setPurpleBackground();
            audioBarAnimation.stopAnimation();
            smoothSpinner.disableSemiCircles();
            smoothSpinner.setCurrentAnimationPercent(1.0);
            checkInAnimationsListener.notifyAnimationStopped();
            disableConnectors();
        }
    }

    private void disableConnectors() {
        for (AudioBarConnector connector : audioBarConnectors) {
            connector.disableMesh();
        }
    }

    private void initLogo() {
        viggleLogo = new Square(GLProgramManager.ProgramType.DEFAULT,
                renderer.getWidth(), renderer.getHeight());

        // The logo is square, with side round(0.3 * width); a 1080 px wide screen gives 324.
        long logoWidth = Math.round(LOGO_WIDTH_MULTIPLIER * renderer.getWidth());
        viggleLogo.setWidth(logoWidth);
        viggleLogo.setHeight(logoWidth);
        viggleLogo.setTextureFromResource(R.drawable.animation_v);
        // Uses the same 0.6 vertical position as the spinner and the audio bar connectors.
        viggleLogo.setVerticalPosition(0.6f);
        viggleLogo.centerSquareHorizontally();

        renderer.addGeometry(viggleLogo);
    }

    private void initSpinner() {
        long width = Math.round(LOGO_WIDTH_MULTIPLIER * renderer.getWidth());

        // Radius is 0.8 of the logo side, e.g. 324 * 0.8 = 259.2 on a 1080 px screen.
        smoothSpinner = new SmoothSpinner(SPINNER_NUM_FRAGMENTS,
                (width * SPINNER_RADIUS_MULTIPLER),
                determineSpinnerThickness());
        smoothSpinner.setScreenDimensions(renderer.getWidth(), renderer.getHeight());
        smoothSpinner.centerInScreen();
        smoothSpinner.setVerticalPosition(0.6f);
        smoothSpinner.centerHorizontally();

        renderer.addGeometry(smoothSpinner);
        renderer.addGeometry(smoothSpinner.getImmobileSemiCircle());
        renderer.addGeometry(smoothSpinner.getEndSemiCircle());
    }

    /**
     * Scales a base of 10 by logo side / 64 and truncates; 324 / 64 * 10 = 50.625 gives 50. Also
     * stores the result in spinnerThickness.
     */
    private double determineSpinnerThickness() {
        long width = Math.round(LOGO_WIDTH_MULTIPLIER * renderer.getWidth());
        spinnerThickness =
                (int) (width / LOGO_ORIGINAL_DIMENSION * SPINNER_THICKNESS_DIVISOR);

        return spinnerThickness;
    }

    private void initBackground() {
        // Times the color cycle from the moment connecting began.
        backgroundAnimation = new BackgroundAnimation(renderer,
                new BackgroundAnimation.BackgroundAnimationListener() {
                    @Override
                    public long getAnimationTime() {
                        return connectingTimeStamp;
                    }
                });
    }

    private void initAudioBars() {
        audioBarAnimation = new AudioBarAnimation(renderer);
    }

    private void initAudioBarConnectors() {
        // Places four connectors symmetric about the center, with width / 9 as the bar size and
        // 0.6 of it as the gap. On a 900 px screen offset is 100 and innerOffset 60, giving
        // offsets -240, -80, 80 and 240, each 160 = size + innerOffset apart.
        int offset = (renderer.getWidth() / 9);
        int size = offset;
        int innerOffset = (int) (0.6 * offset);

        addNewAudioBarConnector(
                -1 * (size / 2 + innerOffset / 2 + size + innerOffset), innerOffset);
        addNewAudioBarConnector(-1 * (size / 2 + innerOffset / 2), innerOffset);
        addNewAudioBarConnector((size / 2 + innerOffset / 2), innerOffset);
        addNewAudioBarConnector((size / 2 + innerOffset / 2 + size + innerOffset), innerOffset);
    }

    private void addNewAudioBarConnector(int offset, int innerOffset) {
        AudioBarConnector connector = new AudioBarConnector(innerOffset, 12.0f, 6, 4);
        connector.setHorizontalPosition(
                renderer.getWidth(), offset);
        connector.setVerticalPosition(renderer.getHeight(), 0.6f);
        renderer.addGeometry(connector);

        // Connectors built while not listening start hidden; startListeningAnimation enables them.
        if (state != CurrentAnimationState.LISTENING) {
            connector.disableMesh();
        }

        audioBarConnectors.add(connector);
    }

    private GLViggleInterface glViggleInterface = new GLViggleInterface() {
        // Kept in this callback object so the first-frame notice fires once per instance.
        private boolean isFirstFrameDrawn = false;
        @Override
        public void initializeGeometry() {
            // Background is created first, and stopAnimating uses it as the sign that geometry
            // exists.
            initBackground();
            initLogo();
            initAudioBars();
            initAudioBarConnectors();
            initSpinner();

            isGeometrySetUp = true;

            // A stop requested before geometry existed did nothing, so it is replayed here. This
            // resets the colors, hides the spinner parts and notifies the listener.
            if (state == CurrentAnimationState.NONE) {
                stopAnimating();
            }
        }

        @Override
        public void onPreDraw() {
            // Until setup finishes nothing is updated and the first frame is not reported.
            if (isGeometrySetUp) {
                /*** Notify first frame drawn only once ***/
                if (!isFirstFrameDrawn) {
                    checkInAnimationsListener.onFirstFrameDrawn();
                    isFirstFrameDrawn = true;
                }

                switch (state) {
                    case NONE:
                        // Start methods set continuous mode again, and onResume requests a single
                        // frame.
                        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                        break;
                    case LISTENING:
                        // Started lazily on the first listening frame, because connecting and
                        // stopping halt the bars.
                        if (!audioBarAnimation.isAnimating()) {
                            audioBarAnimation.startAnimation();
                        }

                        audioBarAnimation.update();

                        smoothSpinner.setScaleFactor(1.0f);
                        smoothSpinner.enableSemiCircles();
                        smoothSpinner
                        .setCurrentAnimationPercent(checkInAnimationsListener
                        		.getPercentComplete());
                        break;
                    case CONNECTING:
                        smoothSpinner.disableSemiCircles();
                        smoothSpinner.setCurrentAnimationPercent(1.0);

                        // Produces a triangle wave over a 3000 ms cycle: positions below 1500 grow
                        // the scale from 1.0 to 1.08, and the rest shrink it back. E.g. 750 ms
                        // gives 1 + 0.5 * 0.08 = 1.04, and 2250 ms gives 1.08 - 0.5 * 0.08 = 1.04.
                        long currentAnimationTime = System.currentTimeMillis() - connectingTimeStamp;
                        long currentAnimationPosition = currentAnimationTime %
                                (pulsatingPeriod * 2);
                        // Integer division is 0 only for positions below 1500.
                        boolean pulsatingOut = (currentAnimationPosition / pulsatingPeriod) == 0;

                        float scale = 1.0f;
                        if (pulsatingOut) {
                            scale += (((float) currentAnimationPosition) / pulsatingPeriod)
                                    * scalingAmount;
                        } else {
                            scale = 1.0f
                                    + scalingAmount
                                    - (((float) (currentAnimationPosition - pulsatingPeriod)) /
                                            pulsatingPeriod) * scalingAmount;
                        }

                        smoothSpinner.setScaleFactor(scale);
                        backgroundAnimation.updateBackgroundColors();
                        break;
                }
            }
        }

        @Override
        public boolean isPaused() {
            // Never reports a pause.
            return false;
        }
    };

    public void onResume() {
        glSurfaceView.onResume();
        // Needed because in on-demand mode, which is set while idle, nothing is drawn until a
        // render is requested.
        glSurfaceView.requestRender();
    }

    public void onPause() {
        glSurfaceView.onPause();
    }

    public void onDestroy() {
        // Same as stopAnimating, so the listener is notified here too once geometry exists.
        stopAnimating();
    }

    public ViggleOpenGLES20Renderer getRenderer() {
        return renderer;
    }

    public interface CheckInAnimationsInterface {
    	/**
    	 * getPercentComplete() gets the percentage complete for check-in, from 0 to 1
    	 * @return percentage complete
    	 */
        double getPercentComplete();

        /**
         * notifyAnimationStopped() is executed when the check-in animations have been stopped
         */
        void notifyAnimationStopped();

        /**
         * onFirstFrameDrawn is executed when the first frame has been drawn
         */
        void onFirstFrameDrawn();
    }
}
