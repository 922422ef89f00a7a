/*
 * Smooths a camera frame on the GPU with a blur that keeps edges. init compiles the two shader
 * sources and links them into program, and must run in the current GL context before any draw.
 * draw then feeds the shared static QUAD and COORDS buffers, the caller's matrices, the size of
 * one camera pixel and the fixed strength into that program, and paints a four-vertex strip over
 * the viewport.
 */
package org.melritra.filter;

import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Skin smoothing for a camera (OES) texture: each pixel is averaged with the neighbours of a
 * similar colour, and mixed with the original by a strength of level / 5. GL calls run on the GL
 * thread.
 */
public class BeautyFilter {
    /**
     * Places each quad corner by mvp and maps its texture coordinate through texMatrix, so the
     * caller's frame transform is applied before the fragment stage samples.
     */
    private static final String VERTEX = "attribute vec4 pos;\n"
            + "attribute vec4 coord;\n"
            + "uniform mat4 mvp;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "  gl_Position = mvp * pos;\n"
            + "  uv = (texMatrix * coord).xy;\n"
            + "}\n";
    /**
     * Samples 8 directions 0.785 rad (about 45°) apart at 2, 4 and 6 texels: 24 neighbours, plus
     * the centre with weight 1. Each neighbour weighs exp(-30·|s-c|²). An equal colour weighs 1;
     * one that differs by 0.1 in each channel gives 30 × 0.03 = 0.9 and weighs about 0.41, so
     * edges keep their contrast. strength then blends from the unfiltered colour (0) to the
     * weighted average (1).
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES tex;\n"
            + "uniform vec2 texel;\n"
            + "uniform float strength;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "  vec3 c = texture2D(tex, uv).rgb;\n"
            + "  vec3 sum = c;\n"
            + "  float total = 1.0;\n"
            + "  for (int i = 0; i < 8; i++) {\n"
            + "    vec2 d = vec2(cos(float(i) * 0.785), sin(float(i) * 0.785)) * texel;\n"
            + "    for (int r = 2; r <= 6; r += 2) {\n"
            + "      vec3 s = texture2D(tex, uv + d * float(r)).rgb;\n"
            + "      float w = exp(-dot(s - c, s - c) * 30.0);\n"
            + "      sum += s * w;\n"
            + "      total += w;\n"
            + "    }\n"
            + "  }\n"
            + "  gl_FragColor = vec4(mix(c, sum / total, strength), 1.0);\n"
            + "}\n";
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final FloatBuffer QUAD = buffer(-1, -1, 1, -1, -1, 1, 1, 1);
    /**
     * Texture coordinates paired one for one with the QUAD corners.
     */
    private static final FloatBuffer COORDS = buffer(0, 0, 1, 0, 0, 1, 1, 1);

    /**
     * Level 5 gives 1.0 and level 3 gives 0.6, the share of the smoothed colour in the output.
     */
    private final float strength;
    private int program;

    /**
     * Float division, because level / 5 in ints would turn every level from 0 to 4 into 0.
     */
    public BeautyFilter(Resources res, int level) {
        strength = level / 5f;
    }

    /**
     * GLES20 reads client-side vertex arrays from native memory, so the floats go into a direct
     * buffer in native byte order, 4 bytes each. Position 0 lets GL start at the first value.
     */
    private static FloatBuffer buffer(float... values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Builds the program in the current GL context. */
    void init() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
    }

    /** Draws the OES texture over the viewport; texelX/Y are one pixel of the camera frame. */
    void draw(int texture, float[] mvp, float[] texMatrix, float texelX, float texelY) {
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int coord = GLES20.glGetAttribLocation(program, "coord");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, COORDS);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "mvp"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "texel"), texelX, texelY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "strength"), strength);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        // The four vertices as a strip make two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
