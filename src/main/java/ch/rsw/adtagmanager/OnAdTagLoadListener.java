/*
 * Callbacks that GetAdTag invokes on the UI thread, one per call.
 */
package ch.rsw.adtagmanager;

public interface OnAdTagLoadListener {

	public void OnAdTagSuccess(AdTag adTag);
	
	public void OnAdTagError(Exception exception);
}
