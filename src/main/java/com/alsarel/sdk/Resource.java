/*
 * Ad payload counted by reference, tagged as bitmap, video or raw buffer, shared through retain
 * and release.
 */
package com.alsarel.sdk;

/**
 * A loaded ad resource, counted by reference. Manager hands it to the OnLoadListener.
 */
public interface Resource {
	enum Type {
		BITMAP,
		VIDEO,
		BUFFER
	}

	Type getType();

	int getRefCount();

	void retain();

	void release();
}
