/*
 * Bridges the GLSurfaceView callbacks for the download screen: the first surface creation hands
 * its GL to the activity, and every later frame only clears the screen.
 */
package com.talbedor.realboxing;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of EAMobileDownloadActivity's surface: once the surface exists it starts the
 * download screen with the GL it got, on the GL thread.
 */
public class ContentDownloadRenderer implements GLSurfaceView.Renderer
{
	private EAMobileDownloadActivity activity;
	/**
	 * Changed only on the GL thread, so a surface made again after a pause does not start the
	 * download twice.
	 */
	private boolean started = false;

	public ContentDownloadRenderer(EAMobileDownloadActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// The surface is made again after a pause; the download starts once.
		if (!started)
		{
			started = true;
			activity.startDownloadActivity(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Keeps the viewport matching the surface after each size change.
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Clears only the color buffer; this renderer draws nothing else.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
