/*
 * Wraps a Stream as a video resource with its own reference count starting at 1; type, size and
 * count are its only live values, and the frame, dimension, pause and data methods return fixed
 * defaults.
 */
package com.alsarel.sdk;

public class Video implements Resource
{
    Stream stream;
    int refCount = 1;
    int size;

    public Type getType() { return Type.VIDEO; }
    public int getRefCount() { return refCount; }

    public boolean getFlipVertical()
    {
        return false;
    }

    public void setFlipVertical( boolean flip )
    {
    }

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    public boolean isPaused()
    {
        return false;
    }

    public void togglePause()
    {
    }
    
    public void stepToNextFrame()
    {
    }

    public int getSize()
    {
        return size;
    }

    public byte[] getData()
    {
        return null;
    }

    public void read( byte[] buffer, int offset, int length )
    {
    }

    public boolean update( float elapsedTime )
    {
    	return false;
    }

    public void release()
    {
        // Decrements with no lower bound, so a release after reaching zero never calls destroy
        // again.
        if( --refCount == 0 )
            destroy();
    }

    public void retain()
    {
        ++refCount;
        // Each retain also fires the stream's tracking and user tracker URLs.
        stream.track();
    }

    public Video( Stream stream )
    {
        this.stream = stream;
    }

    public void create()
    {
    };

    protected void destroy()
    {
    };
}
