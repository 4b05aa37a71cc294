/*
 * Shows a download screen that fetches an asset pack into the storage directory named by the
 * launching intent, then reports the outcome back to its caller. onCreate builds a
 * DownloadActivity helper and a GLSurfaceView driven by a ContentDownloadRenderer. Lifecycle
 * events are forwarded to both. startDownloadActivity hands the helper a GL10 handle, and onResult
 * tears everything down and finishes with the helper's status as the result code.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.eamobile.DownloadActivity;
import com.eamobile.IDownloadActivity;

import javax.microedition.khronos.opengles.GL10;

public class EAMobileDownloadActivity extends Activity implements IDownloadActivity {	
	
	GLSurfaceView mGLSurfaceView;
	DownloadActivity downloadActivity;	
	String StorageDirectory;

	ContentDownloadRenderer renderer;		

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
				
		boolean showEAMobileSplash = true;
		
		// Get the location of the asset pack to download
		Bundle extras = getIntent().getExtras();
		// The caller must put a "StorageDirectory" string extra on the intent; it becomes the
		// helper's asset path.
		StorageDirectory = extras.getString("StorageDirectory");		
		
		downloadActivity = new DownloadActivity(this);
		downloadActivity.setAssetPath(StorageDirectory, showEAMobileSplash);
		
		// Create a surface view to draw on
		mGLSurfaceView = new GLSurfaceView(this);
		
		// Attach the content download renderer
		renderer = new ContentDownloadRenderer(this);
		mGLSurfaceView.setRenderer(renderer);
		
		// Display our newly created surface view
		setContentView(mGLSurfaceView);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	   super.onWindowFocusChanged(hasFocus);
	   if (downloadActivity != null)
	   {
		   downloadActivity.onWindowFocusChanged(hasFocus);
	   }
	}
	
	@Override
	protected void onPause() 
	{		
		super.onPause();
		
		if (mGLSurfaceView != null)
		   mGLSurfaceView.onPause();
		if (downloadActivity != null)
		   downloadActivity.onPause();
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		
		if (mGLSurfaceView != null)
		   mGLSurfaceView.onResume();
		if (downloadActivity != null)
		   downloadActivity.onResume();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		if (downloadActivity != null)
		   downloadActivity.onDestroy();
		
		mGLSurfaceView = null;
	}
	
	public void startDownloadActivity(GL10 gl)
	{
		// This activity is passed for all three non-GL arguments, so it serves as context,
		// activity and IDownloadActivity listener together.
		downloadActivity.init(this, this, this, gl);
	}
	
	// This gets called when the download activity has either loaded the pack or failed to load it
	@Override
	public void onResult(String assetPath, int status) 
	{
		// Nulling downloadActivity and mGLSurfaceView here makes the null checks in onPause,
		// onResume and onDestroy skip them during the shutdown that finish() triggers.
		downloadActivity.destroyDownloadActvity();	
		downloadActivity = null;
		mGLSurfaceView = null;		
		
		Intent returnIntent = new Intent();
		// The status code from the helper is returned unchanged as this activity's result code,
		// with an empty intent.
		setResult(status, returnIntent);
		
		finish();
	}
}
