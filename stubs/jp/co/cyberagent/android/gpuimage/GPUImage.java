// Plain stand-in for the GPUImage renderer (no GL rendering): it gives the view a renderer that
// only clears the screen, starts the camera preview, and applies the filter to bitmaps on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private GLSurfaceView view;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
    }

    /** Sets a renderer on the view, so that its render mode can be changed later. */
    public void setGLSurfaceView(GLSurfaceView view) {
        this.view = view;
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    /** Starts the camera preview; rotation and flips only matter to a real renderer. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical)
            throws IOException {
        camera.setPreviewTexture(new SurfaceTexture(0));
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Asks the view, if any, to draw again. */
    public void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /** A filtered copy of the image set with setImage. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** A filtered copy of the given bitmap. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
