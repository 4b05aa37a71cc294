/*
 * Stand-in for com.google.android.gms.common.api.Releasable (Google Play services): a result that
 * holds data until released.
 */
package com.google.android.gms.common.api;

public interface Releasable {
	void release();
}
