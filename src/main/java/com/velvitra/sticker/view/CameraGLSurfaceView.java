/*
 * GL view that shows the camera preview through a GpuFilter, blends a sticker overlay bitmap on
 * top, sends the same scene to a video encoder's surface, and can read one frame back as a Bitmap.
 * The camera writes into a SurfaceTexture created in onSurfaceCreated. Each new camera frame
 * requests a render, since drawing happens only on request. onDrawFrame then latches the frame,
 * uploads the overlay if it changed, draws, serves a pending capture, and draws again for the
 * encoder. Setters run on other threads and store into volatile fields, which the GL thread reads
 * at its next frame.
 */
package com.velvitra.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.idl.facesdk.FaceInfo;
import com.camera.cute.face.sticker.R;
import com.velvitra.encoder.MediaVideoEncoder;
import com.velvitra.filter.FilterChangeListener;
import com.velvitra.filter.gpu.FilterManager;
import com.velvitra.filter.gpu.GpuFilter;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import static android.opengl.EGL14.*;
import static android.opengl.GLES20.*;

public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    /**
     * Samples the overlay texture unchanged; it is compiled by GpuFilter.buildProgram once the GL
     * context exists.
     */
    private static final String OVERLAY_SHADER = "precision mediump float;varying vec2 vTex;uniform sampler2D sTex;"
            + "void main(){gl_FragColor=texture2D(sTex,vTex);}";
    /**
     * Column-major texture matrix that maps (s, t) to (s, 1 − t), flipping the overlay vertically.
     */
    private static final float[] FLIP_V = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    private final float[] texMatrix = new float[16], mvp = new float[16];
    private SurfaceListener surfaceListener;
    private FilterChangeListener filterChangeListener;
    /**
     * Null until the GL surface is created; it is replaced whenever the surface is recreated.
     */
    private volatile SurfaceTexture surfaceTexture;
    private int cameraTexture, overlayTexture, overlayProgram, viewWidth, viewHeight;
    private volatile int previewWidth, previewHeight;
    // MainActivity starts with beauty on and the front camera (id 0)
    private volatile boolean cameraOpen, beauty = true, front = true, coverChanged;
    private volatile Bitmap cover;
    private volatile GpuFilter filter;
    private volatile MediaVideoEncoder videoEncoder;
    /**
     * Used only on the GL thread. surfaceEncoder records which encoder encoderSurface was made
     * for.
     */
    private MediaVideoEncoder surfaceEncoder;
    private EGLSurface encoderSurface;
    /**
     * At most one pending capture request, taken by the next onDrawFrame.
     */
    private volatile ArrayBlockingQueue<Bitmap> captureQueue;
    private float downX, downY;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initGl() {
        // GLSurfaceView requires the client version to be set before setRenderer, and the render
        // mode to be set after it.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        filterChangeListener = listener;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setCameraOpenStatus(boolean open) {
        cameraOpen = open;
    }

    /**
     * A width of 0 keeps drawScene blank.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setFilter(GpuFilter filter) {
        this.filter = filter;
    }

    public void setIsBeauty(boolean beauty) {
        this.beauty = beauty;
    }

    public void setFrontCamera(boolean front) {
        this.front = front;
    }

    public void setFaceCoverBitmap(Bitmap bitmap) {
        // cover is written before the flag, so a GL frame that sees the flag also sees this
        // bitmap. Drawing new content into the same bitmap only reaches the screen after this
        // method is called again.
        cover = bitmap;
        coverChanged = true;
    }

    public void setFaceInfos(FaceInfo[] faces) {
        // nothing to keep: StickerManager has already drawn the stickers at these faces into the overlay
    }

    /** The next rendered frame read back; null on time-out. */
    public Bitmap captureBitmap() {
        // A fresh queue per call replaces any earlier request, which then times out with null.
        ArrayBlockingQueue<Bitmap> queue = new ArrayBlockingQueue<>(1);
        captureQueue = queue;
        requestRender();
        try {
            // Blocks the caller for up to one second. Called on the GL thread itself, it always
            // times out, because the frame cannot run while that thread waits.
            return queue.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void setVideoEncoder(MediaVideoEncoder encoder) {
        videoEncoder = encoder;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // The swipe must be horizontal, longer than a fifth of the view width and longer than
            // its vertical travel. For example, a view 1080 wide needs more than 216 pixels.
            if (Math.abs(dx) > getWidth() / 5 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                String[] names = getResources().getStringArray(R.array.filter_name);
                // A left swipe moves to the next filter and a right swipe to the previous one.
                // Adding length − 1 instead of subtracting 1 keeps the sum non-negative: with 5
                // names at index 0, a right swipe gives (0 + 4) % 5 = 4.
                int index = (FilterManager.getCurrentIndex() + (dx < 0 ? 1 : names.length - 1)) % names.length;
                setFilter(FilterManager.createFilter(getContext(), names[index]));
                // A filter change listener must be set before the first swipe.
                filterChangeListener.onFilterSelected(index);
            }
        }
        // Returning true, including for ACTION_DOWN, keeps Android delivering the rest of the
        // gesture, up to ACTION_UP, to this view.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        int[] textures = new int[2];
        glGenTextures(2, textures, 0);
        cameraTexture = textures[0];
        overlayTexture = textures[1];
        glBindTexture(GL_TEXTURE_2D, overlayTexture);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        overlayProgram = GpuFilter.buildProgram(OVERLAY_SHADER);
        // A new GL context starts with an empty overlay texture, so the current cover is uploaded
        // again on the next frame.
        coverChanged = true;
        // A new surface texture must be handed to the camera again. That is why onRetryCamera is
        // posted to the UI thread, and why a surface listener must be set before the surface is
        // created.
        surfaceTexture = new SurfaceTexture(cameraTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        post(new Runnable() {
            @Override
            public void run() {
                surfaceListener.onRetryCamera();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Because drawing happens only on request, each camera frame is what drives a redraw.
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame; this must happen on the GL thread with the context
        // current.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        if (coverChanged) {
            // The flag is cleared before reading cover, so a change made during the upload
            // triggers another one.
            coverChanged = false;
            Bitmap bitmap = cover;
            if (bitmap != null) {
                glBindTexture(GL_TEXTURE_2D, overlayTexture);
                GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            }
        }
        drawScene(viewWidth, viewHeight);
        // The capture is read after drawScene and before drawToEncoder switches surfaces, so it is
        // this view's framebuffer at view size.
        ArrayBlockingQueue<Bitmap> queue = captureQueue;
        if (queue != null) {
            captureQueue = null;
            queue.offer(readPixels());
        }
        drawToEncoder();
    }

    /**
     * Camera and overlay, centre-cropped. The front camera's texture and the overlay (faces are
     * tracked in the mirrored image) are both mirrored, so they stay aligned.
     */
    private void drawScene(int width, int height) {
        glViewport(0, 0, width, height);
        // When the camera is closed, no filter is set or the preview size is 0, the frame is just
        // this cleared buffer.
        glClear(GL_COLOR_BUFFER_BIT);
        // The volatile fields are read once so the whole frame uses one consistent size and
        // filter.
        int pw = previewWidth, ph = previewHeight;
        GpuFilter f = filter;
        if (!cameraOpen || f == null || pw == 0) {
            return;
        }
        // Centre-crop: the larger ratio makes the preview cover the target. For example, a 1080 ×
        // 2160 view with a 720 × 1280 preview gives max(1.5, 1.6875) = 1.6875, so sx = 1.125 and
        // the sides are cropped by 12.5%.
        float scale = Math.max((float) width / pw, (float) height / ph);
        float sx = pw * scale / width;
        Matrix.setIdentityM(mvp, 0);
        // The negative x scale mirrors the front camera image.
        Matrix.scaleM(mvp, 0, front ? -sx : sx, ph * scale / height, 1);
        // This value is non-zero only when beauty is on. For example, 2 / pw for a preview width
        // of 720 is about 0.0028.
        f.draw(cameraTexture, mvp, texMatrix, beauty ? 2f / pw : 0);
        if (cover != null) {
            glUseProgram(overlayProgram);
            glBindTexture(GL_TEXTURE_2D, overlayTexture);
            glEnable(GL_BLEND);
            // The source weight is ONE because Android bitmaps are stored with premultiplied
            // alpha.
            glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
            // The overlay uses the same mvp as the camera, so it gets the same crop and mirroring.
            GpuFilter.drawQuad(overlayProgram, mvp, FLIP_V);
            glDisable(GL_BLEND);
        }
    }

    private Bitmap readPixels() {
        // RGBA, four bytes per pixel.
        ByteBuffer pixels = ByteBuffer.allocateDirect(viewWidth * viewHeight * 4);
        glReadPixels(0, 0, viewWidth, viewHeight, GL_RGBA, GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.setScale(1, -1);
        // glReadPixels returns rows bottom-up, so the copy is flipped vertically to stand upright.
        return Bitmap.createBitmap(bitmap, 0, 0, viewWidth, viewHeight, flip, false);
    }

    private void drawToEncoder() {
        MediaVideoEncoder encoder = videoEncoder;
        EGLDisplay display = eglGetCurrentDisplay();
        EGLContext context = eglGetCurrentContext();
        // Setting, replacing or clearing the encoder destroys the old window surface, and a new
        // one is made only for a non-null encoder.
        if (encoder != surfaceEncoder) {
            if (encoderSurface != null) {
                eglDestroySurface(display, encoderSurface);
                encoderSurface = null;
            }
            surfaceEncoder = encoder;
            if (encoder != null) {
                // Looks up the config ID of the current context and chooses exactly that config,
                // so the new surface can be made current with this context.
                int[] attributes = {EGL_CONFIG_ID, 0, EGL_NONE};
                eglQueryContext(display, context, EGL_CONFIG_ID, attributes, 1);
                EGLConfig[] configs = new EGLConfig[1];
                eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
                encoderSurface = eglCreateWindowSurface(display, configs[0],
                        encoder.getInputSurface(), new int[]{EGL_NONE}, 0);
            }
        }
        if (encoderSurface != null) {
            // The view's own surfaces are remembered so they can be restored after encoding.
            EGLSurface draw = eglGetCurrentSurface(EGL_DRAW);
            EGLSurface read = eglGetCurrentSurface(EGL_READ);
            eglMakeCurrent(display, encoderSurface, encoderSurface, context);
            // Drawn at preview size, so the centre-crop scale is max(1, 1) = 1 and the encoder
            // receives the whole uncropped preview.
            drawScene(previewWidth, previewHeight);
            // Presentation time in nanoseconds, stamped on the frame before it is swapped in.
            EGLExt.eglPresentationTimeANDROID(display, encoderSurface, System.nanoTime());
            eglSwapBuffers(display, encoderSurface);
            // Restores the view's surfaces so GLSurfaceView's own swap still goes to the screen.
            eglMakeCurrent(display, draw, read, context);
            encoder.frameAvailable();
        }
    }

    public interface SurfaceListener {
        void onRetryCamera();
    }
}
