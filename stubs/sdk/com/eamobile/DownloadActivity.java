/*
 * Stands in for the EA Mobile download SDK's DownloadActivity. init() fetches the asset pack named
 * by the asset path (its last part) from the content server named by the system property
 * "eamobile.download.server" (e.g. http://127.0.0.1:8080/packs) into the asset path directory, on
 * a worker thread, and answers on the UI thread through onResult(assetPath, status): status is
 * Activity.RESULT_OK when the pack is stored, the HTTP code when the server refuses it, and
 * Activity.RESULT_FIRST_USER when the server cannot be reached or the pack cannot be written.
 * It draws nothing; the splash flag is kept only.
 */
package com.eamobile;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.khronos.opengles.GL10;

public class DownloadActivity
{
	private final Activity activity;
	private String assetPath;
	private boolean showSplash;
	private volatile boolean closed = false;

	public DownloadActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setAssetPath(String assetPath, boolean showSplash)
	{
		this.assetPath = assetPath;
		this.showSplash = showSplash;
	}

	public void init(Activity activity, Context context, final IDownloadActivity listener, GL10 gl)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final int status = fetch();
				DownloadActivity.this.activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (!closed)
						{
							listener.onResult(assetPath, status);
						}
					}
				});
			}
		}, "DownloadActivity").start();
	}

	private int fetch()
	{
		File directory = new File(assetPath);
		try
		{
			URL url = new URL(System.getProperty("eamobile.download.server") + "/" + directory.getName());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try
			{
				int code = connection.getResponseCode();
				if (code / 100 != 2)
				{
					return code;
				}
				directory.mkdirs();
				try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(new File(directory, directory.getName())))
				{
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; )
					{
						out.write(buffer, 0, n);
					}
				}
				return Activity.RESULT_OK;
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			return Activity.RESULT_FIRST_USER;
		}
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	// A closed screen hears no answer.
	public void onDestroy()
	{
		closed = true;
	}

	public void destroyDownloadActvity()
	{
		closed = true;
	}
}
