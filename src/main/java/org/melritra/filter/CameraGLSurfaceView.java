/*
 * Shows the front camera's preview through a BeautyFilter on a GLES 2 surface that draws only on
 * request. Each new camera frame calls onFrameAvailable, which requests a render. onDrawFrame then
 * latches that frame into the OES texture, reads its transform, and hands both to the filter
 * together with the fixed orientation matrix and the one-pixel size. setFilter must be called
 * before the surface is created, since onSurfaceCreated calls filter.init and every draw uses the
 * filter.
 */
package org.melritra.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Opens the front camera into a SurfaceTexture and draws each frame through the filter, upright
 * and mirrored as a selfie. The camera is released in onPause.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    private final float[] mvp = new float[16];
    private final float[] texMatrix = new float[16];
    private BeautyFilter filter;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int texture;
    /**
     * One preview pixel in texture units, e.g. 1/640 = 0.0015625 for a preview 640 wide. Both stay
     * 0 if no camera opens.
     */
    private float texelX, texelY;

    public CameraGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setFilter(BeautyFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        // SurfaceTexture frames need the external OES target. Clamping repeats the edge pixel for
        // the filter's samples that fall past the border.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        filter.init();
        // Created only once the texture exists, so camera frames land in it.
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
        openCamera();
    }

    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first front-facing camera and returns after trying it, whether or not it
        // opens. Without one, camera stays null.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) continue;
            // The frame comes as the sensor sees it: turn it upright (clockwise by the sensor
            // orientation), then mirror it.
            Matrix.setIdentityM(mvp, 0);
            // scaleM and rotateM each multiply on the right, so mvp = scale × rotation and a
            // vertex is rotated first and mirrored second.
            Matrix.scaleM(mvp, 0, -1, 1, 1);
            Matrix.rotateM(mvp, 0, -info.orientation, 0, 0, 1);
            // This runs on the GL thread, where a throw would end the app: a camera held
            // elsewhere leaves the view blank.
            try {
                camera = Camera.open(i);
                Camera.Size size = camera.getParameters().getPreviewSize();
                texelX = 1f / size.width;
                texelY = 1f / size.height;
                // The texture must be attached before startPreview so the frames go to it.
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (Exception e) {
                releaseCamera();
            }
            return;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage needs the GL context, so it runs here on the GL thread. The transform
        // matrix belongs to the frame just latched, so it is read afterwards.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        filter.draw(texture, mvp, texMatrix, texelX, texelY);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        // Repeat calls return here once the first has set camera to null.
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
