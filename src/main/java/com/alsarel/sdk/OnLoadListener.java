/*
 * Callback pair through which an ad load reports either its Resource or the failure.
 */
package com.alsarel.sdk;

/**
 * Receives what Manager.getAd loaded, or its error.
 */
public interface OnLoadListener {
	void OnSuccess(Resource resource);

	void OnError(Exception e);
}
