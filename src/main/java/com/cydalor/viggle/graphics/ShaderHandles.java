package com.cydalor.viggle.graphics;

/**
 * The GL program id of one shader program and the locations of its attributes and uniforms. A
 * location is -1 where the program has no such variable.
 */
public class ShaderHandles {
    public int program;

    /** attribute vec4: vertex position */
    public int positionHandle = -1;
    /** attribute vec4: per-vertex RGBA colour */
    public int colorHandle = -1;
    /** attribute vec2: texture coordinates */
    public int textureCoordHandle = -1;
    /** attribute vec2: the AudioBar vertex type (core, top fan or bottom fan) */
    public int vertexTypeHandle = -1;

    /** uniform mat4: projection times model matrix */
    public int mvpMatrixHandle = -1;
    /** uniform sampler2D: the texture */
    public int textureHandle = -1;
    /** uniform float: 1 when a texture is bound, 0 otherwise */
    public int useTextureHandle = -1;
    /** uniform float: how far the AudioBar fans are pushed apart */
    public int heightChangeHandle = -1;
}
