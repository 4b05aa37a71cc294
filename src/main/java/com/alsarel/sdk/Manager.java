/*
 * Fetches ad-zone markup over HTTP, picks the media, tracker and impression URLs out of it,
 * downloads the media into a per-zone cache file, and hands a Bitmap or Video resource to an
 * OnLoadListener. getAd runs on an AsyncTask: on a cache miss it goes getImageUrl, getJsString,
 * ExtractImageUrl, then getStream with the zone id, which writes to disk; onPostExecute reports on
 * the main thread. Zone streams stay in the cache map, while fetches with zone -1 are kept in
 * memory as BUFFER streams. The constructor calls setCacheDir, which empties the cache directory,
 * and baseUrl and location must be set before getAd.
 */
package com.alsarel.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Manager {

	/**
	 * One media tag from the zone markup; only tags whose src, width and height all parse are
	 * added to the list.
	 */
	protected class ImgTag {
		public String src;
		public boolean isVideo = false;
		public int width = 0;
		public int height = 0;
	}

	public static String TAG = "RapidFireSDK";

	static String CACHE_DIR = "AdCache";
	static int MAX_CACHE_SIZE = 10;
	
	
	/**
	 * Zone id to downloaded stream, so a repeat getAd for the same zone skips the network.
	 */
	private HashMap<Integer, Stream> cache;
	private Context context;
	private String baseUrl = "";
	private String location = "";
	private String cacheDir = "";
	private String cacheDirFull;
	private long cacheUsed;
	private int maxCacheSize;
	private OnLoadListener loadListener;
	private int zoneId;
	
	
	public Manager(Context ctx) {
		context = ctx;
		cache = new HashMap<Integer, Stream>();
		setCacheDir(CACHE_DIR);
	}
	
	/**
	 * Parses markup written from JavaScript, where tags are split as <"+"img and attribute quotes
	 * are escaped as \"; positions found in the lowercased copy are applied to dataJs so values
	 * keep their case. retTrkImg must have room for two entries: tracker URL, then impression URL.
	 */
	private ImgTag ExtractImageUrl(String dataJs, String []retTrkImg) {
		String dataJsLower = dataJs.toLowerCase();
		int pos = 0;
		List<Manager.ImgTag> tags = new ArrayList<Manager.ImgTag>();
		String trackerUrl = "", imageUrl = "";
		
		while (true) {
			// 7 and 9 are the lengths of <"+"img and <"+"video, so idx lands on the space before
			// the attributes; whichever tag comes first is parsed next.
			int idImg = dataJsLower.indexOf("<\"+\"img ", pos), idVideo = dataJsLower.indexOf("<\"+\"video ", pos);
			int idx = -1;
			ImgTag tag = null;
			if (idVideo < 0) {
				if (idImg < 0) {
					break;
				}
				idx = idImg + 7;
				tag = new ImgTag();
			} else if ((idImg >= 0) && (idVideo >= idImg)) {
				idx = idImg + 7;
				tag = new ImgTag();
			} else {
				idx = idVideo + 9;
				tag = new ImgTag();
				tag.isVideo = true;
			}
			
			// quotePos is the quote after the backslash, and the value runs up to the next
			// backslash with that same quote, e.g. src=\"a&amp;b\" gives a&b.
			String attr = " src=\\", strVal;
			int from = 0, to = 0, quotePos = 0;
			String sepBegin;
			
			// Trying to get the image or video address
			from = idx;
			
			to = dataJsLower.indexOf(attr, from);
			// A missing attribute ends the whole scan, so later tags are not examined.
			if (to < 0) {
				break;
			}
			quotePos = to + attr.length();
			sepBegin = "\\" + dataJs.charAt(quotePos);
			from = quotePos + 1;
			to = dataJs.indexOf(sepBegin, from);
			tag.src = dataJs.substring(from, to).replace("&amp;", "&");
			
			// Trying to get image width
			from = idx;
			attr = " width=\\";
			to = dataJsLower.indexOf(attr, from);
			if (to < 0) {
				break;
			}
			quotePos = to + attr.length();
			strVal = "\\" + dataJs.charAt(quotePos);
			from = quotePos + 1;
			to = dataJs.indexOf(strVal, from);
			tag.width = Integer.parseInt(dataJs.substring(quotePos + 1, to));
			
			// Trying to get image height
			from = idx;
			attr = " height=\\";
			to = dataJsLower.indexOf(attr, from);
			if (to < 0) {
				break;
			}
			quotePos = to + attr.length();
			to = dataJs.indexOf("\\" + dataJs.charAt(quotePos), quotePos + 1);
			tag.height = Integer.parseInt(dataJs.substring(quotePos + 1, to));
			
			to++;
			
			tags.add(tag);
			// to++ moved from the closing backslash to the quote, so the next search starts just
			// past the height value.
			pos = to + 1;
		}
		
		
		// Sorting by path: a video or a /www/images/ src is the media, an lg.php? src is the
		// tracker, anything else is the impression image; a later tag of a kind overwrites an
		// earlier one.
		ImgTag targetTag = null;
		for(ImgTag tag : tags) {
			if (tag.isVideo || tag.src.indexOf("/www/images/") >= 0) {
				targetTag = tag;
			} else if (tag.src.indexOf("/www/delivery/lg.php?") >= 0) {
				trackerUrl = tag.src;
			} else {
				imageUrl = tag.src;
			}
		}
		
		// With no tracker the result is null and retTrkImg is left as it was, even when a media
		// tag was found.
		if (trackerUrl == null || trackerUrl.isEmpty()) {
			targetTag = null;
		} else {
			// The impression URL is fetched; if its body holds an <img src=...>, that inner URL
			// replaces it, and any failure keeps the original.
			if (imageUrl.length() > 0) {
				try {
					String js = getJsString(imageUrl);
					if (js.length() > 0) {
						String usrUrl = extractImpressionUrl(js);
						if (usrUrl.length() > 0) {
							imageUrl = usrUrl;
						}
					}
				} catch(java.lang.Exception e) {}
			}
			retTrkImg[0] = trackerUrl;
			retTrkImg[1] = imageUrl;
		}
		
		return targetTag;
	}
	
	private void InvokeUrl(String url) throws java.lang.Exception {
		if (!url.isEmpty()) {
			getStream(url);
		}
	}
	
	private void addToCache(Stream stream) {
		cache.put(stream.zoneId, stream);
	}
	
	/**
	 * Doubles size while both half-dimensions divided by size stay above the request; e.g.
	 * 800x1000 against 200x200 gives half 400x500, size 1 passes, size 2 fails at 400/2 = 200, so
	 * 2 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
	    // Raw height and width of image
	    final int h = options.outHeight;
	    final int w = options.outWidth;
	    int size = 1;

	    if (h > requiredHeight || w > requiredWidth) {

	        final int halfHeight = h / 2;
	        final int halfWidth = w / 2;

	        // Calculate the largest size multiple of 2 that is still bigger than the requested height and width
	        while ((halfHeight / size) > requiredHeight
	                && (halfWidth / size) > requiredWidth) {
	        	size *= 2;
	        }
	    }

	    return size;
	}
	
	/**
	 * Unlike ExtractImageUrl this is case-sensitive and expects unescaped quotes. Example: <img
	 * src="a&amp;b"> gives "a&b".
	 */
	private String extractImpressionUrl(String js) {
		String res = "";
		int pos, p0;
		char quote;
		
		p0 = js.indexOf("<img ");
		
		if (p0 < 0) {
			return "";
		}
		 
		// "<img " is five characters, so cutting at p0 + 4 keeps the space that " src=" needs to
		// match the first attribute.
		js = js.substring(p0 + 4);
		pos = js.indexOf(" src=");
		
		if (pos < 0) {
			return "";
		}
		
		// Five is the length of " src=", so pos is the quote character and the value ends at the
		// next occurrence of that quote.
		pos += 5;
		quote = js.charAt(pos);
		js = js.substring(pos + 1);
		p0 = js.indexOf(quote);
		res = js.substring(0, p0).replace("&amp;", "&");
		
		return res;
	}
	
	private URLConnection fetchUrlConnection(String address) throws java.lang.Exception {
		URL url = new URL(address);
		URLConnection conn = url.openConnection();
		// Connect and read each time out after 10 seconds.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		Log.i(TAG, String.format("Load URL:%s at %s", 
				address, conn.getURL()));
		return conn;
	}
	
	private Stream getFromCache(int zoneId) {
		Stream stream = null;
		
		try {
			stream = cache.get(zoneId);
		} catch(java.lang.Exception e) {}
		
		return stream;
	}
	
	/**
	 * Returns null when the zone markup is empty or ExtractImageUrl finds no tracker.
	 */
	private ImgTag getImageUrl(int zoneId, String [] retTrkImg) throws java.lang.Exception {
		ImgTag imgTag = null;
		String js = getJsString(zoneId);
		
		if (js.isEmpty()) {
			imgTag = null;
		}
		else {
			imgTag = ExtractImageUrl(js, retTrkImg);
			if (imgTag == null) {
				Log.e(TAG, "Image url is not found");
				imgTag = null;
			}
		}
		
		return imgTag;
	}	
	
	private String getJsString(int zoneId) throws java.lang.Exception {
		String res = "";
		// cb is a fresh random int, so each request URL for the same zone differs.
		Random r = new Random();
		int cb = r.nextInt();
		String s = String.format("%s?zoneid=%d&cb=%d&loc=%s", baseUrl, zoneId, cb, location);
		Stream st = getStream(s);
		if (st == null) {
			res = "";
		} else if (st.getLength() == 0) {
			st.release();
			res = "";
		} else {
			// The body is decoded with the platform default charset, and the stream is released
			// once copied.
			res = new String(st.getData());
			st.release();
		}
		return res;
	}
	
	private String getJsString(String url) throws java.lang.Exception {
		String res = "";
		Stream st = getStream(url);
		if (st == null) {
			res = "";
		} else if (st.getLength() == 0) {
			st.release();
			res = "";
		} else {
			res = new String(st.getData());
			st.release();
		}
		return res;
	}
	
	/**
	 * Deletes each entry in the cache directory, creating it first if absent, and resets the
	 * used-bytes count.
	 */
	public void clearCache() {
		String cacheDir = getCacheDir();
		File dir = new File(context.getCacheDir(), cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		for (String fileName : dir.list()) {
			File file = new File(dir, fileName);
			file.delete();
		}
		 
		cacheUsed = 0;
	}
	
	/**
	 * Negative zone ids start no task, so the listener is never called for them. A cached stream
	 * that already has a wrapper is retained and returned as the same object; otherwise a new
	 * Bitmap or Video wraps it.
	 */
	public void getAd(final int zoneId) throws java.lang.Exception {
		AsyncTask<Void, Object, Object> asyncTask = new AsyncTask<Void, Object, Object>() {
			
			@Override
			protected Object doInBackground(Void[] params) {
				Object res = null;
				Stream st = getFromCache(zoneId);
				
				if (st == null) {
					try {
						String [] trkImgUrls = new String[2]; 
						ImgTag imgTag = getImageUrl(zoneId, trkImgUrls);
						String trackerUrl = trkImgUrls[0];
						String impresUrl = trkImgUrls[1];
						
						Log.i(TAG, String.format("TAG IMG: %s", imgTag.src));
						Log.i(TAG, String.format("TAG TRK: %s", trackerUrl));
						Log.i(TAG, String.format("TAG USR: %s", impresUrl));

						st = getStream(imgTag.src, zoneId);
						if (st != null) {
							// getStream stores a zone's media as a bitmap; a video tag's is a video.
							st.type = imgTag.isVideo ? Resource.Type.VIDEO : Resource.Type.BITMAP;
							st.trackingUrl = trackerUrl;
							st.userTrackerUrl = impresUrl;
						}
					} catch (java.lang.Exception e) {
						res = e;
						Log.e(TAG, e.toString());
					}
				}
				if (st != null) {
					if (st.getType() == Resource.Type.BITMAP) {
						if (st.resource != null) {
							// retain fires the trackers for this display. The loaded bitmap goes
							// to onPostExecute, which delivers it on the main thread.
							Bitmap b = (Bitmap)st.resource;
							b.retain();
							return b;
						} else {
							// A new wrapper starts at refCount 1 without calling retain, so this
							// first display is tracked here directly.
							st.track();
						}
						if (st.state == Stream.State.CACHED) {
							st.touch();
						}
						Bitmap bitmap = new Bitmap(st);
						st.resource = bitmap;
						// The bitmap is decoded here, off the main thread, before onPostExecute
						// receives it.
						readImage(st, bitmap);
						res = bitmap;
					} else if (st.getType() == Resource.Type.VIDEO) {
						if (st.resource != null) {
							// retain fires the trackers for this display.
							Video v = (Video)st.resource;
							v.retain();
							return v;
						} else {
							st.track();
						}
						if (st.state == Stream.State.CACHED) {
							st.touch();
						}
						Video video = new Video(st);
						st.resource = video;
						res = video;
					}
				}
				
				return res;
			}
			@Override
			protected void onPostExecute(Object result) {
				if (loadListener != null) {
					if (result instanceof Exception) {
						loadListener.OnError((Exception)result);
					} else if (result instanceof Resource) {
						loadListener.OnSuccess((Resource)result);
					}
				}
			}
		};
		
		if (zoneId >= 0) {
			asyncTask.execute();
		}
	}
	
	public String getCacheDir() {
		return cacheDir;
	}

	public String getFullCacheDir() {
		return cacheDirFull;
	}	
	
	public int getMaxCacheSize() {
		return maxCacheSize;
	}
	
	public Stream getStream(String url) throws java.lang.Exception {
		return getStream(url, -1);		
	}
	
	public Stream getStream(String url, int zoneId)
			throws java.lang.Exception {
		Stream stream = null;

		do {
			if ((url == null) || url.isEmpty()) {
				break;
			}

			String cacheFile;

			if (zoneId >= 0) {
				stream = getFromCache(zoneId);
				if (stream != null) {
					break;
				}
				Log.i(TAG, "Will download stream...");
			}
			
			// Zone -1 becomes "-1" here, but a file is opened only for zone ids of 0 and up, as
			// <zoneId>.bin under the full cache dir.
			cacheFile = Integer.toString(zoneId);

			int port = 80;
			int i = 0;
			String host = "";
			String path = "";
			String hostPath = url;

			if (url.indexOf("https://") == 0) {
				hostPath = url.substring(8);
				port = 443;
			} else if (url.indexOf("http://") == 0) {
				hostPath = url.substring(7);
			}

			i = hostPath.indexOf('/');

			host = hostPath.substring(0, i);
			path = hostPath.substring(i);

			HttpStreamData sr = new HttpStreamData();

			if (zoneId >= 0) {
				String fileName = new StringBuilder(getFullCacheDir())
						.append("/").append(cacheFile).append(".bin")
						.toString();
				sr.f = new RandomAccessFile(fileName, "rw");
			}

			httpRequest(host, port, path, sr);

			if (zoneId >= 0 && sr.f != null) {
				sr.f.close();
			}
			if (zoneId >= 0 && sr.size == 0) {
				// Nothing downloaded: no stream is kept, so a later getAd tries again.
				break;
			}

			stream = new Stream(this);
			stream.name = url;
			stream.size = sr.size;
			// Zone streams leave their bytes on disk under cacheName, while buffer streams carry
			// the downloaded bytes in memory.
			if (zoneId >= 0) {
				stream.zoneId = zoneId;
				stream.type = Resource.Type.BITMAP;
				stream.state = Stream.State.CACHED;
				stream.url = url;
				stream.cacheName = cacheFile;
				addToCache(stream);
			} else {
				stream.zoneId = -1;
				stream.type = Resource.Type.BUFFER;
				stream.state = Stream.State.LOADED;
				stream.url = url;
				stream.cacheName = "";
				stream.data = sr.result;
			}

			sr.result = null;

		} while (false);

		return stream;
	}

	/**
	 * The scheme is rebuilt from the port alone: 80 gives http, anything else https. Bytes are
	 * copied in 2048-byte chunks into sr.f when it is set, otherwise into memory; sr.size is set
	 * only after a complete read.
	 */
	public void httpRequest(String host, int port, String path,
			HttpStreamData sr) throws java.lang.Exception {
		ByteArrayOutputStream buf = null;
		InputStream inputStream = null;
		StringBuilder sb = new StringBuilder(
				port == 80 ? "http://" : "https://");
		sb.append(host).append(path);
		String url = sb.toString();

		try {
			URLConnection cn = fetchUrlConnection(url);
 
			inputStream = cn.getInputStream();

			byte[] buffer = new byte[2048];

			int n;

			if (sr.f == null) {
				buf = new ByteArrayOutputStream();
			}

			while ((n = inputStream.read(buffer)) != -1) {
				if (sr.f != null) {
					sr.f.write(buffer, 0, n);
				} else {
					buf.write(buffer, 0, n);
				}
			}

			if (sr.f != null) {
				sr.size = (int) sr.f.length();
			} else if (buf != null) {
				sr.result = buf.toByteArray();
				sr.size = sr.result.length;
			}
		} catch (java.lang.Exception e) {
			// Network errors are only logged. size stays 0 and result null, so getStream keeps
			// no stream for a zone and returns a zero-length one otherwise.
			if (e != null) {
				Log.e(TAG, "Exception: " + e.toString());
			}
		} finally {
			if (buf != null) {
				buf.close();
			}
			if (sr.f != null) {
				sr.f.close();
			}
		}
	}	
	
	/**
	 * For a non-empty URL, getStream with zone -1 returns a stream even after a failed download,
	 * so the fetch is made and released at once.
	 */
	public void invokeUrl(String url) throws java.lang.Exception {
		if ((url == null) || url.isEmpty()) {
			return;
		}
		
		Stream st = getStream(url);
		st.release();
	}
	
	/**
	 * The first decode only fills op's bounds. BitmapFactory treats a sample size of 0 as 1, so
	 * the second decode is full size in ARGB_8888 with no density scaling.
	 */
	public void readImage(Stream stream, Bitmap bitmap) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		int length = stream.getLength();
		byte [] data = stream.getData();
		
		android.graphics.Bitmap b = null;
		BitmapFactory.decodeByteArray(data, 0, length, op);
		op.inSampleSize = 0;
		op.inJustDecodeBounds = false;
		op.inScaled = false;
		op.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
		b = BitmapFactory.decodeByteArray(data, 0, length, op);
		
		bitmap.setBitmapImage(b);
	}

	public void setBaseURL(String baseURL) {
		baseUrl = baseURL;
	}

	/**
	 * Null or empty falls back to AdCache under the context cache dir. Existing files are deleted
	 * on every call, so each new Manager starts with an empty disk cache.
	 */
	public void setCacheDir(String dir) {
		if ((dir == null) || (dir.isEmpty())) {
			this.cacheDir = CACHE_DIR;
		} else {
			this.cacheDir = dir;
		}
		File cache = new File(context.getCacheDir(), this.cacheDir);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		this.cacheDirFull = cache.getAbsolutePath();
		clearCache();
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setMaxCacheSize(int max) {
		maxCacheSize = max;
	}
	
	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}
	
	/**
	 * result is filled only for in-memory downloads, and f is set only for zone downloads written
	 * to disk.
	 */
	class HttpStreamData {
		int size;
		byte[] result;
		RandomAccessFile f;
	}

	class StreamData {
		byte[] data;
		int size;
		int loaded;
		RandomAccessFile f;
	}	
}
