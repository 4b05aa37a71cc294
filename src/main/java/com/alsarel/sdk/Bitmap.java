/*
 * Holds a decoded Android bitmap backed by a Stream, under a reference count that starts at 1. The
 * constructor links the stream back to this object through stream.resource. retain raises the
 * count and calls stream.track, and release lowers it and runs destroy on reaching zero.
 */
package com.alsarel.sdk;

public class Bitmap implements Resource {
	Stream stream;
	int refCount = 1;
	android.graphics.Bitmap data;
	
	public Bitmap(Stream stream) {
		this.stream = stream;
		this.stream.resource = this;
	}

	public void create(int width, int height) {
		create(width, height, null);
	}

	public void create(int width, int height, byte[] data) {
		
	}

	/**
	 * Clears the back-link, releases the stream, then drops it, so a repeat call does nothing.
	 */
	protected void destroy() {
		if (stream != null) {
			stream.resource = null;
			stream.release();
			stream = null;
		}
	}

	public android.graphics.Bitmap getData() {
		return data;
	}

	public int getHeight() {
		return data.getHeight();
	}

	@Override
	public int getRefCount() {
		return refCount;
	}

	public int getSize() {
		return data.getByteCount();
	}

	@Override
	public Type getType() {
		return Type.BITMAP;
	}

	public int getWidth() {
		return data.getWidth();
	}

	@Override
	public void release()
	{
		if (--refCount == 0) {
			destroy();
		}
	}

	@Override
	public void retain()
	{
		refCount++;
		stream.track();
	}
	
	public void setBitmapImage(android.graphics.Bitmap bitmapImage) {
		data = bitmapImage;
	}
}
