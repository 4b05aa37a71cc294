/*
 * Fetches images from an ad-tag Manager and saves each one as a PNG under external storage. Calls
 * must come in order: onCreate stores the UE3JavaApp, RapidFireStart builds the Manager and
 * registers this object as its load listener, then CacheAdTexture turns a texture index into a
 * zone id and requests that zone on the UI thread. The Manager reports back to OnSuccess, which
 * picks a file name from the image's width and height and writes the file, or to OnError, which
 * only logs.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.alsarel.sdk.Bitmap;
import com.alsarel.sdk.Manager;
import com.alsarel.sdk.OnLoadListener;
import com.alsarel.sdk.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public
class RapidFireAndroid extends Activity implements OnLoadListener {
    private static String TAG = "AdTagApp";

    private
    Manager    adTagManager;
    private
    Context    context;
    private
    UE3JavaApp MainActivity;
    public
    void CacheAdTexture(int textureID){
        // The default zone equals index 1's, so an unlisted index such as 7 requests zone 296.
        int zoneID = 296;
        if (textureID == 0)
            zoneID = 290;
        else if (textureID == 1)
            zoneID = 296;
        else if (textureID == 2)
            zoneID = 294;
        else if (textureID == 3)
            zoneID =  295;
        else if (textureID == 4)
            zoneID = 291;

        callAdTag(zoneID);
    }

    private
    void callAdTag(final int zoneId)
    {
                        // Requires onCreate (for MainActivity) and RapidFireStart (for
                        // adTagManager) to have run; getAd is invoked on the UI thread.
                        MainActivity.runOnUiThread(new Runnable () {
                    public
                    void run () {
                        try {
                            adTagManager.getAd(zoneId);
                        }
                        catch(Exception e) {
                            // Any exception from getAd is logged under Manager.TAG and dropped;
                            // the game is not notified.
                            Log.e(Manager.TAG, e.toString());
                        }

                    }
                });
    }
    public
    void onCreate(UE3JavaApp activity) {
        Logger.LogOut("Rapid Fire onCreate");
        MainActivity = activity;
    }

    public
    void RapidFireStart(Context inContext){
        Logger.LogOut("RapidFireStart");

        this.context = inContext;
       // Initialize adTagManager
        adTagManager = new Manager(this.context);
        // Sets the delivery script and site location that the Manager requests ads from.
        adTagManager.setBaseURL("http://adserver.example/ads/www/delivery/ajs.php");

        adTagManager.setLocation("http://www.adserver.example");
        // Results for every getAd call arrive at OnSuccess or OnError on this object.
        adTagManager.setOnLoadListener(this);
    }

    @Override
    public void OnSuccess(Resource resource) {
        // Handle resource upon success

        String filename = "temprfad1";

        // Resources that are not bitmaps are ignored.
        if (resource.getType() == Resource.Type.BITMAP) {

            Bitmap image = (Bitmap) resource;
            if(image != null) {
                try
                {
                    //We have 5 types of Ad banner to download: 1024x1024 square with logo, 128x512(horizontal loading), 1024x256 standard 1, 1024x128 standard 2, 512x1024 Vertical
                    if (image.getWidth() == 1024 && image.getHeight() == 1024)
                        filename = "temprfad0";
                    else if (image.getWidth() == 128 && image.getHeight() == 512)
                        filename = "temprfad1";
                    else if (image.getWidth() == 1024 && image.getHeight() == 256)
                        filename = "temprfad2";
                    else if (image.getWidth() == 1024 && image.getHeight() == 128)
                        filename = "temprfad3";
                    else if (image.getWidth() == 512 && image.getHeight() == 1024)
                        filename = "temprfad4";

                    // For example, a 1024x256 image becomes temprfad2.png.
                    filename += ".png";

                    // The folder sits under the external storage root, not app-private storage.
                    String dirName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/UnrealEngine3";
                    dirName+="/RealBoxingGame/RF/";
                        File myFile = new File(dirName + filename);
                        // The folder and file are created only when the file is missing; an
                        // existing file is truncated and rewritten by the stream below.
                        if(!myFile.exists()) {
                            File folder = new File(dirName);
                            folder.mkdirs();
                            myFile.createNewFile();
                        }
                        FileOutputStream fOut = new FileOutputStream(myFile);
                        try {
                            // PNG is lossless, so the quality argument of 100 has no effect.
                            image.getData().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                        } finally {
                            // Closing in finally releases the stream even when compress or flush
                            // throws; the exception then reaches the catches below.
                            fOut.close();
                        }

                }
                catch (FileNotFoundException ex)
                {
                    // Save failures are logged only, and the game gets no callback.
                    Logger.LogOut("RapidFire CacheAd Ad FileNotFoundException save ex: " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
                catch (IOException ex)
                {
                    Logger.LogOut("RapidFire CacheAd Ad IOException save ex: " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
                catch (Exception ex)
                {
                    Logger.LogOut("RapidFire CacheAd Ad Exception :" + ex.getLocalizedMessage());
                }
            }

        }
    }

    @Override
    public void OnError(com.alsarel.sdk.Exception ex) {
        // Handle failed attempt to retrieve resource
        Logger.LogOut("OnAdTagError ex: "+ex.getLocalizedMessage());
    }

}
