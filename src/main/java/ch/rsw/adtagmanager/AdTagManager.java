/*
 * Loads an ad for a zone on a background AsyncTask and reports it to a listener on the UI thread.
 * It first asks AdTagCache for an unexpired entry. On a miss it requests the ad text from baseUrl,
 * cuts the image and tracking URLs out of it, and caches the result. If the tag still has no
 * image, it downloads, downsamples and caches the bitmap. It then requests the tracking URL and
 * hands the AdTag, or the exception that stopped it, to OnAdTagLoadListener. The setters must be
 * called before GetAdTag, since the background task reads the fields.
 */
package ch.rsw.adtagmanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import ch.rsw.adtagmanager.exceptions.AdTagException;
import ch.rsw.adtagmanager.utils.BitmapUtils;
import ch.rsw.adtagmanager.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class AdTagManager {
	
	public static String TAG = "AdTagManager";
	
	private String baseUrl;
	/**
	 * Defaults to 0, which gives a new tag an expiry of its own creation time, so later fetches
	 * find it already expired.
	 */
	private int expirationInMinutes;
	/**
	 * Upper bound passed to BitmapUtils when decoding a downloaded image, 256 by 256 unless
	 * setImageMaxSize changes it.
	 */
	private int imageMaxWidth = 256;
	private int imageMaxHeight = 256;
	private AdTagCache adTagCache;
	private String location;
	
	
	/**
	 * May stay null, in which case results and errors are only logged.
	 */
	private OnAdTagLoadListener loadListener;
	
	
	public AdTagManager(Activity activity) {
		this.adTagCache = new AdTagCache(activity);
	}
	
	/**
	 * Performs a blocking HTTP GET, so it must run off the UI thread. The returned tag has URLs
	 * and an expiry but no bitmap.
	 */
	private AdTag createAdTag(String requestUrl) throws Exception {
		// sends request
		String resultString;

		resultString = HttpUtils.Get(requestUrl);
		
		AdTag adTag = new AdTag();
		
		// creates expire date
		Date currentDate = Calendar.getInstance().getTime();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(currentDate);
		// A lenient Calendar rolls minute overflow into the hour, so 10:50 plus 30 minutes sets
		// MINUTE to 80 and yields 11:20.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + this.expirationInMinutes);
		adTag.setExpireDate(calendar.getTime());
		
		// extract and set image url
		extractImageUrl(resultString, adTag);
		
		// return adTag
		return adTag;
	}
	
	private void extractImageUrl(String resultString, AdTag adTag) throws Exception{
		// extracts jpg url
		int imgurl_endindex = resultString.indexOf(".jpg");

		if (imgurl_endindex == -1)
			// invalid xml file
			throw new AdTagException("jpg token not found.");

		String rightJpgUrl = resultString.substring(imgurl_endindex + ".jpg".length());
		
		String leftJpgUrl = resultString.substring(0, imgurl_endindex + ".jpg".length());
		// lastIndexOf picks the "http" closest to ".jpg", so an earlier link in the same text is
		// skipped.
		int imgurl_startindex = leftJpgUrl.lastIndexOf("http");

		if (imgurl_startindex == -1)
			// invalid xml file
			throw new AdTagException("http token not found.");

		String imageUrl = leftJpgUrl.substring(imgurl_startindex);
		
		adTag.setImageUrl(imageUrl);
		
		
		// extract tracking-img url
		int trackingUrl_startindex = rightJpgUrl.indexOf("img src=\\'");
		
		if(trackingUrl_startindex == -1)
			// invalid xml file
			throw new AdTagException("tracking img-tag not found.");
		
		String temp = rightJpgUrl.substring(trackingUrl_startindex + "img src=\\'".length());
		int trackingUrl_endindex = temp.indexOf("\\'");
		
		String trackingUrl = temp.substring(0, trackingUrl_endindex);
		
		adTag.setTrackingUrl(trackingUrl);
	}
	
	/**
	 * The whole response is buffered in memory before decoding, so the image size limits apply to
	 * the bitmap, not to the download.
	 */
	private void loadImage(AdTag adTag) throws Exception{
		InputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try{
		
			String imageUrl = adTag.getImageUrl();
			
			URL url = new URL(imageUrl);
		    inputStream = url.openStream();
		    
		    byteArrayOutputStream = BitmapUtils.convertInputStreamToByteArray(inputStream);
		    
		    Bitmap bmp = BitmapUtils.decodeSampledBitmapFromResource(byteArrayOutputStream, this.imageMaxWidth, this.imageMaxHeight);
		    
		    adTag.setBitmapImage(bmp);
		}
		finally{
			// The streams are closed even when decoding throws, and the exception still reaches
			// GetAdTag.
			if(inputStream != null){
				inputStream.close();
			}
			if(byteArrayOutputStream != null){
				byteArrayOutputStream.close();
			}
		}
	}
	
	private void trackImpression(AdTag adTag) throws Exception{
		
		// request tracking url
		HttpUtils.Get(adTag.getTrackingUrl());	
	}
	
	/**
	 * Returns at once. All network and file work runs in doInBackground, and the listener is
	 * called from onPostExecute on the UI thread.
	 */
	public void GetAdTag(final int zoneId){
		new AsyncTask<Void, Void, Object>(){

			@Override
			protected Object doInBackground(Void... params) {
				Object result = null;
				
				// random int for caching prevention
				int rand = new Random().nextInt();
				
				// build request-url
				String requestUrl = String.format("%s?zoneid=%d&cb=%d&charset=windows-1252&loc=%s",
											AdTagManager.this.baseUrl, zoneId, rand, AdTagManager.this.location);
				// The random cb value changes on each call so intermediate HTTP caches do not
				// serve a stale ad. A null location is formatted as the text "null".
				try {
					// Check if AdTag already exists
					Log.i(AdTagManager.TAG, "Fetch AdTag from cache with zoneId = " + zoneId);
					AdTag adTag = AdTagManager.this.adTagCache.fetchAdTagFromCache(zoneId);
					
					// On a miss, the tag is cached before its image exists. The image write below
					// then adds the bitmap file under the same zone id.
					if(adTag == null){
						Log.i(AdTagManager.TAG, "AdTag not found in cache. Load from server.");
						
						// AdTag not in cache
						adTag = AdTagManager.this.createAdTag(requestUrl);
						AdTagManager.this.adTagCache.putAdTagToCache(adTag, zoneId);
					}
					else{
						Log.i(AdTagManager.TAG, "AdTag found in cache.");
					}
					
					// load image
					if( ! adTag.imageExists()){
						// This also covers a cached tag whose image file was missing or failed to
						// decode.
						Log.i(AdTagManager.TAG, "AdTag has no image. Load image from server.");
						AdTagManager.this.loadImage(adTag);
						AdTagManager.this.adTagCache.updateAdTagImageInCache(adTag, zoneId);
					}
					
					// track ad-impression
					Log.i(AdTagManager.TAG, "Track ad-impression.");
					// This runs on every call, cache hits included, and requests the tracking URL.
					AdTagManager.this.trackImpression(adTag);
					
					// set result
					result = adTag;
				} catch (Exception ex) {
					// The exception itself becomes the result, and onPostExecute tells it apart
					// from a tag by its type.
					result = ex;
					Log.e(AdTagManager.TAG, ex.toString());
				}
				
				return result;
			}
			
			@Override
      		protected void onPostExecute(Object result) {
				// Any result that is neither an AdTag nor an Exception is ignored.
				if(AdTagManager.this.loadListener != null){
					if(result instanceof AdTag){
						AdTagManager.this.loadListener.OnAdTagSuccess((AdTag)result);
					}
					else if(result instanceof Exception){
						AdTagManager.this.loadListener.OnAdTagError((Exception)result);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Runs on the calling thread and only deletes local files; no request is made.
	 */
	public void clearCache(int zoneId){
		Log.i("AdTagManager", "Clear cache for zoneId = " + zoneId);
		this.adTagCache.clearCache(zoneId);
	}
	
	/*
	 * ===================== Setter =====================
	 */
	
	public void setBaseURL(String baseUrl){
		this.baseUrl = baseUrl;
	}
	
	public void setExpiration(int expirationInMinutes) {
		this.expirationInMinutes = expirationInMinutes;
	}
	
	public void setImageMaxSize(int maxWidth, int maxHeight) {
		this.imageMaxWidth = maxWidth;
		this.imageMaxHeight = maxHeight;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setOnAdTagLoadListener(OnAdTagLoadListener listener){
		this.loadListener = listener;
	}
}
