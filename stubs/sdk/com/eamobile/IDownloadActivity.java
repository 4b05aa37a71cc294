/*
 * Stands in for the EA Mobile download SDK's IDownloadActivity: how DownloadActivity answers the
 * screen that started it.
 */
package com.eamobile;

public interface IDownloadActivity
{
	void onResult(String assetPath, int status);
}
