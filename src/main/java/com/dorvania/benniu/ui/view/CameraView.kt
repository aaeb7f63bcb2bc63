package com.dorvania.benniu.ui.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Shows the preview of the camera it is given on its surface, and frees the camera with it. */
class CameraView(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    private var camera: Camera? = null

    fun init(camera: Camera?) {
        this.camera = camera
        holder.addCallback(this)
        // The callback doesn't fire for a surface that already exists, so the preview is started
        // here by hand.
        if (holder.surface.isValid) surfaceCreated(holder)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    /**
     * The view owns the camera once it is given: losing the surface releases it, and it takes a
     * new init to show a preview again.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }
}
