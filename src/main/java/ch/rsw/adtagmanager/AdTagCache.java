/*
 * Caches one ad per zone id on the device, in two files. The URLs and expiry go into a properties
 * file named "adtag_<zoneId>" in the app's private file storage. The bitmap goes into a JPEG named
 * "adtagimg_<zoneId>" in the cache directory. Writing happens through putAdTagToCache, which
 * writes both files, or through updateAdTagImageInCache for the image alone. fetchAdTagFromCache
 * reads them back and returns null when there is no entry or the entry has expired. clearCache
 * deletes both files.
 */
package ch.rsw.adtagmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class AdTagCache {
	
	private Activity activity;
	
	public AdTagCache(Activity activity){
		this.activity = activity;
	}
	
	public void clearCache(int zoneId){
		// Both files are removed, so the next fetch for this zone returns null and the manager
		// reloads from the server.
		this.activity.deleteFile("adtag_" + zoneId);
		
		File outputDir = this.activity.getBaseContext().getCacheDir(); 
        File outputFile = new File(outputDir, "adtagimg_" + zoneId);
        if(outputFile.exists()){
        	outputFile.delete();
        }
	}
	
	/**
	 * Returns null when there is no properties file or the stored expiry is earlier than now.
	 * Otherwise it returns an AdTag with its URLs and, if the image file exists, its bitmap.
	 */
	public AdTag fetchAdTagFromCache(int zoneId) throws Exception{
		AdTag adTag = null;
		
		InputStream inputStream;
		try {
			// Any failure to open the file counts as a cache miss rather than an error.
			inputStream = this.activity.openFileInput("adtag_" + zoneId);
		} catch (Exception ex) {
			// no cached AdTag for this zone
			return adTag;
		}
			
		Properties properties = new Properties();
		properties.load(new BufferedInputStream(inputStream));
		inputStream.close();
		
		// Read properties
		String imageUrl = properties.getProperty("imageUrl", "");
        String trackingUrl = properties.getProperty("trackingUrl", "");
        String expireDate = properties.getProperty("expireDate", "");
        
        // Parse properties
        adTag = new AdTag();
        adTag.setImageUrl(imageUrl);
        adTag.setTrackingUrl(trackingUrl);
        
        // An empty expireDate skips parsing, so the tag keeps whatever expiry AdTag starts with.
        if( ! expireDate.equals("")){
        	// This pattern must match the one in putAdTagToCache. Seconds are not stored, so a
        	// read-back expiry of 10:30:45 becomes 10:30:00.
        	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        	Date date = format.parse(expireDate);
        	adTag.setExpireDate(date);
        }
        
        // check if AdTag expired
        Date currentDate = Calendar.getInstance().getTime();
        // An expired entry is reported as missing but stays on disk until the next putAdTagToCache
        // overwrites it.
        if(adTag.getExpireDate().before(currentDate)){
        	// AdTag cache expired
        	Log.i("AdTagManager", "AdTag expired.");
        	adTag = null;            	
        }
        else{
        	// AdTag cache not expired
        	
        	// Load image
        	File outputDir = this.activity.getBaseContext().getCacheDir(); 
            File outputFile = new File(outputDir, "adtagimg_" + zoneId);
            // The image file is optional. Without it the bitmap stays unset, and the manager then
            // downloads the image and writes it here.
            if(outputFile.exists()){
            	java.io.InputStream bmpStream = new java.io.FileInputStream(outputFile);
            	Bitmap bmp;
            	bmp = BitmapFactory.decodeStream(bmpStream);
            	bmpStream.close();
            	
            	adTag.setBitmapImage(bmp);
            }

        }
		
		return adTag;
	}
	
	public void putAdTagToCache(AdTag adTag, int zoneId) throws Exception{
		Properties properties = new Properties();
		properties.put("imageUrl", adTag.getImageUrl());
		properties.put("trackingUrl", adTag.getTrackingUrl());
		
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		// Both the image and the tracking URL values must be non-null for this Properties entry
		// set to succeed.
		properties.put("expireDate", format.format(adTag.getExpireDate()));
		
		// MODE_PRIVATE replaces any earlier file for this zone instead of appending to it.
		OutputStream output = this.activity.openFileOutput("adtag_" + zoneId, Context.MODE_PRIVATE);
		try {
			properties.store(output, null);
		} finally {
			output.close();
		}
		
		// update image in cache
		updateAdTagImageInCache(adTag, zoneId);
	}
	
	public void updateAdTagImageInCache(AdTag adTag, int zoneId) throws Exception{
		
		Bitmap bmp = adTag.getBitmapImage();
		// With no bitmap nothing is written, so a previously cached image file for the zone is
		// left in place.
		if(bmp != null){
			FileOutputStream fos;
			
			File outputDir = this.activity.getBaseContext().getCacheDir();
	        File outputFile = new File(outputDir, "adtagimg_" + zoneId);
	        fos = new FileOutputStream(outputFile);
	
	        // The image is always re-encoded as JPEG at quality 100, whatever format it was
	        // downloaded in.
	        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        fos.flush();
	        fos.close();
		}
		
	}

}
