/*
 * Draws a camera's external OES texture onto a full-screen quad, applying a 4x4 colour matrix and,
 * optionally, mixing half of each texel's four-neighbour average into it. All instances share one
 * shader program, rebuilt whenever draw runs under a different EGL context than the one it was
 * built in. buildProgram and drawQuad are public, so other fragment shaders can reuse the same
 * vertex shader, quad and uniform names.
 */
package com.velvitra.filter.gpu;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class GpuFilter {
    private static final String VERTEX_SHADER = "attribute vec2 aPos;uniform mat4 uMvp;uniform mat4 uTex;varying vec2 vTex;"
            + "void main(){gl_Position=uMvp*vec4(aPos,0.0,1.0);vTex=(uTex*vec4(aPos*0.5+0.5,0.0,1.0)).xy;}";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTex;uniform samplerExternalOES sTex;uniform mat4 uColor;uniform float uStep;"
            + "void main(){vec2 x=vec2(uStep,0.0);vec2 y=x.yx;vec4 c=texture2D(sTex,vTex);"
            + "c=mix(c,(texture2D(sTex,vTex+x)+texture2D(sTex,vTex-x)+texture2D(sTex,vTex+y)+texture2D(sTex,vTex-y))*0.25,0.5);"
            + "gl_FragColor=vec4((vec4(c.rgb,1.0)*uColor).rgb,1.0);}";
    /**
     * Four corners in triangle-strip order covering clip space -1..1; the vertex shader maps them
     * to 0..1 before uTex transforms them into texture coordinates.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * The context the program belongs to; it is null at first, so the first draw always builds the
     * program.
     */
    private static EGLContext context;
    private static int program;
    /** Row-major over (r, g, b, 1). */
    private final float[] colorMatrix;

    public GpuFilter(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    /** GL thread; step > 0 mixes in neighbour taps (beauty). */
    public void draw(int texture, float[] mvp, float[] texMatrix, float step) {
        EGLContext current = EGL14.eglGetCurrentContext();
        if (!current.equals(context)) {
            program = buildProgram(FRAGMENT_SHADER);
            context = current;
        }
        glUseProgram(program);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        // transpose is false, so GL reads the array column-major; with vec4*uColor in the shader,
        // each row of the array then yields one output channel, which gives the row-major layout
        // over (r, g, b, 1). The matrix's alpha output is discarded and alpha is set to 1.
        glUniformMatrix4fv(glGetUniformLocation(program, "uColor"), 1, false, colorMatrix, 0);
        // A step of 0 makes every neighbour tap sample the centre texel, so the mix returns the
        // texel unchanged.
        glUniform1f(glGetUniformLocation(program, "uStep"), step);
        drawQuad(program, mvp, texMatrix);
    }

    public static int buildProgram(String fragmentShader) {
        int program = glCreateProgram();
        glAttachShader(program, compile(GL_VERTEX_SHADER, VERTEX_SHADER));
        glAttachShader(program, compile(GL_FRAGMENT_SHADER, fragmentShader));
        // aPos is bound to attribute 0 before linking, and drawQuad feeds attribute 0.
        glBindAttribLocation(program, 0, "aPos");
        glLinkProgram(program);
        return program;
    }

    public static void drawQuad(int program, float[] mvp, float[] texMatrix) {
        glUniformMatrix4fv(glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0);
        glUniformMatrix4fv(glGetUniformLocation(program, "uTex"), 1, false, texMatrix, 0);
        glEnableVertexAttribArray(0);
        // position(0) rewinds the shared buffer so the pointer starts at the first vertex.
        glVertexAttribPointer(0, 2, GL_FLOAT, false, 0, QUAD.position(0));
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int compile(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        return shader;
    }
}
