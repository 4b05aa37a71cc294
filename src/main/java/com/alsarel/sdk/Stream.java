/*
 * Holds one cached resource file in its in-memory or open-file form. touch opens the file from the
 * manager's cache directory. A bitmap is read whole into data and marked LOADED, while a video
 * keeps the file open and is marked STREAMING. read serves bytes from whichever form the state
 * names. retain and release count references: a retain from zero calls touch, and the release that
 * reaches zero drops the data and either returns to CACHED or, for a BUFFER, calls destroy.
 */
package com.alsarel.sdk;

import java.io.IOException;
import java.io.RandomAccessFile;

public class Stream 
{
    enum State
    {
        CACHED,             // Stored In Cache But Not Opened
        STREAMING,          // Loaded In File Stream For Reading / Playback
        LOADED              // Fully Loaded To Memory
    }

    /*package*/ Resource.Type  type;
    /*package*/ Manager       manager;
    /*package*/ State         state;
    /*package*/ int           refCount = 1;

    /*package*/ String        name;
    /*package*/ String        url;
    /*package*/ String        cacheName;
    /*package*/ Resource      resource;
    /*package*/ int           zoneId;
    /*package*/ String        trackingUrl;
    /*package*/ String        userTrackerUrl;

    /*package*/ byte[]  data;
    /*package*/ int       size;

    /*package*/ RandomAccessFile file;

    public int getLength()
    {
        return size;
    }

    public Resource.Type getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Copies into buffer from index 0, starting at offset in the source; returns 0 for a null or
     * empty buffer or a CACHED stream.
     */
    public int read( byte[] buffer, int offset, int length )
    {
        int numRead = 0;

        if( buffer == null || buffer.length == 0 )
        {
            numRead = 0;
        }
        else if( state == State.LOADED )
        {
            // A negative length means read to the end: with 100 bytes and offset 40, length 30
            // gives 30 and length -1 gives 60.
            numRead = data.length - offset;

            if( length >= 0 && length < numRead )
                numRead = length;

            System.arraycopy( data, offset, buffer, 0, numRead );
        }
        else if( state == State.STREAMING )
        {
            try { 
                file.seek( offset );
                numRead = file.read( buffer, 0, length );
            }
            catch( IOException e ) 
            {
                // A failed seek or read is reported as -1.
                numRead = -1;
            }
        }

        return numRead;
    }

    public int getRefCount()
    {
        return refCount;
    }

    public void retain()
    {
        if( refCount == 0 )
            touch();

        ++refCount;
    }

    public void release()
    {
        // Only the drop from 1 to 0 frees anything; once the count is 0, further calls do nothing.
        if( refCount != 0 && --refCount == 0 )
        {
            data = null;

            if( type == Resource.Type.BUFFER )
                destroy();
            else
            {
				if(file != null)
				{
					try { file.close(); } catch(IOException e) { }
					file = null;
				}
				
                state = State.CACHED;
            }
        }
    }

    public void touch()
    {
        // Cache files are named cacheName plus .bin inside the manager's full cache directory.
        String path = manager.getFullCacheDir() + "/" + cacheName + ".bin";

        try
        {
            file = new RandomAccessFile( path, "r" );

            if( type == Resource.Type.BITMAP )
            {
                // Reuses the existing array when its length already equals size.
                if( data == null || data.length != size )
                    data = new byte[size];

                file.readFully( data, 0, size );
                file.close();

                state = State.LOADED;
            }
            else if( type == Resource.Type.VIDEO )
            {
                state = State.STREAMING;
            }
        }
        catch( IOException e ) 
        {
        }
    }
    
    public void track()
    {
    	try
    	{
    	    // If the first URL call throws, the second is skipped; the exception is printed and
    	    // not rethrown.
    	    manager.invokeUrl(trackingUrl);
            manager.invokeUrl(userTrackerUrl);
    	}
    	catch(java.lang.Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    public Stream( Manager manager )
    {
        this.manager = manager;
        this.type = Resource.Type.BUFFER;
        this.state = State.CACHED;
    }

    protected void destroy() {};
}
