/*
 * Builds the four shader programs of the check-in animation from the GLSL source held in the
 * string constants and keeps their attribute and uniform locations in one static map keyed by
 * program type. loadPrograms fills the map for the current GL context, and useProgram and
 * getHandles read it, throwing if it was never filled, so loadPrograms must run before either.
 * createProgram compiles a vertex and a fragment shader through loadShader, links them and looks
 * up every attribute and uniform name used by any program. Names a program does not have therefore
 * come back as -1. Compile and link failures are only logged, and the handles are stored anyway.
 */
package com.cydalor.viggle.graphics;

import android.opengl.GLES20;

import com.cydalor.viggle.util.ViggleLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * Compiles the check-in animation's shader programs and hands out their handles. All methods must
 * run on the GL thread; loadPrograms must run again whenever a new GL context is created.
 */
public final class GLProgramManager {

    private static final String TAG = GLProgramManager.class.getSimpleName();

    /**
     * DEFAULT draws per-vertex colours, multiplied by a texture when one is bound. BACKGROUND draws
     * per-vertex colours only. AUDIO_BAR moves the fans of an AudioBar apart by a uniform
     * distance. SPINNER draws plain white.
     */
    public enum ProgramType {
        DEFAULT, BACKGROUND, AUDIO_BAR, SPINNER
    }

    /**
     * Passes colour and texture coordinates through unchanged, so the fragment shader gets them
     * interpolated across each triangle.
     */
    private static final String DEFAULT_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aColor;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec4 vColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vColor = aColor;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "}\n";

    /**
     * uUseTexture picks the texel. At 0, mix gives vec4(1.0), so the output is just vColor. At 1,
     * it gives the sampled texel, which is then multiplied by vColor.
     */
    private static final String DEFAULT_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uUseTexture;\n"
            + "varying vec4 vColor;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vec4 texel = mix(vec4(1.0), texture2D(uTexture, vTexCoord), uUseTexture);\n"
            + "  gl_FragColor = vColor * texel;\n"
            + "}\n";

    /**
     * Declares no aTexCoord, so its textureCoordHandle is -1 and Mesh skips the texture binding
     * for this program.
     */
    private static final String BACKGROUND_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aColor;\n"
            + "varying vec4 vColor;\n"
            + "void main() {\n"
            + "  vColor = aColor;\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "}\n";

    private static final String BACKGROUND_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec4 vColor;\n"
            + "void main() {\n"
            + "  gl_FragColor = vColor;\n"
            + "}\n";

    /**
     * Vertex type 1 (top fan) moves up and type 2 (bottom fan) moves down, each by half the height
     * change, in the bar's own frame before its rotation; the core (type 0) stays put.
     */
    private static final String AUDIO_BAR_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "uniform float uHeightChange;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aVertexType;\n"
            + "void main() {\n"
            + "  vec4 position = aPosition;\n"
            + "  if (aVertexType.x > 1.5) {\n"
            + "    position.y -= uHeightChange / 2.0;\n"
            + "  } else if (aVertexType.x > 0.5) {\n"
            + "    position.y += uHeightChange / 2.0;\n"
            + "  }\n"
            + "  gl_Position = uMVPMatrix * position;\n"
            + "}\n";

    /**
     * Declares only aPosition, so AUDIO_BAR and SPINNER get a colorHandle of -1 and Mesh feeds
     * them no per-vertex colours.
     */
    private static final String WHITE_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "}\n";

    private static final String WHITE_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);\n"
            + "}\n";

    /**
     * Shared by every mesh. It is read and written only inside the synchronized static methods, so
     * all access holds the class lock.
     */
    private static final Map<ProgramType, ShaderHandles> handles =
            new EnumMap<ProgramType, ShaderHandles>(ProgramType.class);

    /**
     * Only the static methods are used, so no instance is ever made.
     */
    private GLProgramManager() {
    }

    /**
     * Compiles and links every program for the current GL context, replacing any handles of an
     * earlier context.
     */
    public static synchronized void loadPrograms() {
        // Handles from an earlier context do not name objects in the new one, so they are dropped
        // before the map is refilled.
        handles.clear();
        handles.put(ProgramType.DEFAULT, createProgram(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER));
        handles.put(ProgramType.BACKGROUND, createProgram(BACKGROUND_VERTEX_SHADER, BACKGROUND_FRAGMENT_SHADER));
        handles.put(ProgramType.AUDIO_BAR, createProgram(AUDIO_BAR_VERTEX_SHADER, WHITE_FRAGMENT_SHADER));
        handles.put(ProgramType.SPINNER, createProgram(WHITE_VERTEX_SHADER, WHITE_FRAGMENT_SHADER));
    }

    public static synchronized void useProgram(ProgramType programType) {
        // Throws IllegalStateException, via getHandles, when loadPrograms has not run yet.
        GLES20.glUseProgram(getHandles(programType).program);
    }

    public static synchronized ShaderHandles getHandles(ProgramType programType) {
        ShaderHandles shaderHandles = handles.get(programType);
        // A missing entry means loadPrograms never ran. An exception here is raised instead of
        // drawing with a program id of zero.
        if (shaderHandles == null) {
            throw new IllegalStateException("Shader programs not loaded: " + programType);
        }
        return shaderHandles;
    }

    private static ShaderHandles createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A link failure is logged but not thrown, so the caller still gets handles, and most of
        // them may be -1.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            ViggleLog.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }

        ShaderHandles shaderHandles = new ShaderHandles();
        shaderHandles.program = program;
        // glGetAttribLocation returns -1 for a name the program lacks. For example, BACKGROUND has
        // no aVertexType, so its vertexTypeHandle is -1 and Mesh leaves that array alone.
        shaderHandles.positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        shaderHandles.colorHandle = GLES20.glGetAttribLocation(program, "aColor");
        shaderHandles.textureCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        shaderHandles.vertexTypeHandle = GLES20.glGetAttribLocation(program, "aVertexType");
        // Uniform lookups also return -1 when absent. Mesh checks useTextureHandle and
        // textureHandle before setting them.
        shaderHandles.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        shaderHandles.textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        shaderHandles.useTextureHandle = GLES20.glGetUniformLocation(program, "uUseTexture");
        shaderHandles.heightChangeHandle = GLES20.glGetUniformLocation(program, "uHeightChange");
        return shaderHandles;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A compile status of 0 is only logged. The shader id is still returned and attached, so
        // the link step then logs its own failure.
        if (compiled[0] == 0) {
            ViggleLog.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
