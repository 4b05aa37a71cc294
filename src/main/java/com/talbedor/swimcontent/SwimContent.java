/*
 * Bridges an Android app to a native content library. The app obtains the singleton through
 * getInstance, then calls initWith to load an optional pinned certificate, build the shared HTTP
 * client and start a daemon worker that repeatedly calls JNIDoWork; configuration, profile and
 * file calls go straight to native methods. JAVADoSendRequest turns a request into an AsyncTask
 * that runs a GET or POST on the shared client and returns the body through JNIRequestRespond in
 * chunks, followed by an error message on failure and always a final completion call. Status,
 * progress and finish events are handed to the registered delegate. getInstance must come before
 * initWith, and initWith before any request, because the activity and the client are null until
 * then.
 */
package com.talbedor.swimcontent;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SwimContent {
    private static final String SWIM_TAG = "SWIM_JAVA";

    /**
     * File status values; getFileStatus returns the int from JNIGetFileStatus unchanged.
     */
    public static final int SwimFileStatusUnknown = 0;
    public static final int SwimFileStatusDownloading = 1;
    public static final int SwimFileStatusLocal = 2;
    public static final int SwimFileStatusRemote = 3;
    public static final int SwimFileStatusLocalRemote = 4;

    /**
     * Error codes as passed through JAVAFileDownloadFinished to the delegate, without any check on
     * the Java side.
     */
    public static final int SwimContentErrorCodeNone = 0;
    public static final int SwimContentErrorCodeConnection = 1;
    public static final int SwimContentErrorCodeFile = 2;
    public static final int SwimContentErrorCodeUnknown = 3;

    /**
     * Created lazily in getInstance, so the native state set up by JNIAlloc in the constructor
     * exists once per process.
     */
    private static SwimContent staticInstance = null;

    private SwimContentDelegate appDelegate = null;
    private Activity appActivity = null;
    private int debugLevel = 0;

    private Thread swimThread = null;
    private SwimContentWorker swimWorker = null;
    /**
     * Bound to the main looper so that a request posted from any thread starts its AsyncTask on
     * the UI thread.
     */
    private Handler swimHandler = new Handler(Looper.getMainLooper());

    /**
     * Both are set by initWith. privateKeyStore stays null when no certificate path is given or
     * loading fails. privateHttpClient is shared by every SwimContentTask, so a request made
     * before initWith would find no client.
     */
    KeyStore privateKeyStore = null;
    HttpClient privateHttpClient = null;

    private class SwimURLRequest {
        public int RequestId = 0;
        public String URL = "";
        public String HTTPMethod = "";
        public String HTTPBody = "";
        public String[] HTTPHeaders;

        SwimURLRequest(int aRequestId, String aURL, String aHTTPMethod, String[] aHTTPHeaders, String aHTTPBody)
        {
            RequestId = aRequestId;
            URL = aURL;
            HTTPMethod = aHTTPMethod;
            HTTPHeaders = aHTTPHeaders;
            HTTPBody = aHTTPBody;
        }
    }

    /**
     * Runs one request off the main thread and reports through JNIRequestRespond: response type 1
     * for each body chunk, 2 for an error message, and 3 once from onPostExecute whatever the
     * outcome.
     */
    class SwimContentTask extends AsyncTask<SwimURLRequest, Integer, Long> {
        private SwimURLRequest localRequest;

        /**
         * Stays -1 when execute throws before a status line arrives, so the error report in that
         * case carries -1.
         */
        private int localResponseCode = -1;

        @Override
        protected Long doInBackground(SwimURLRequest... swimURLRequests) {
            SwimDebug(1, "SwimContentTask URL=" + swimURLRequests[0].URL + ",HTTPMethod=" + swimURLRequests[0].HTTPMethod + ",HTTPBody=" + swimURLRequests[0].HTTPBody);
            localRequest = swimURLRequests[0];

            // When a pinned certificate was loaded, any URL containing "https" registers an https
            // scheme on port 443 backed by that keystore. The registry belongs to the shared
            // client, so the scheme also applies to every later request.
            if (privateKeyStore != null && localRequest.URL.contains("https")) {
                try {
                    SSLSocketFactory socketFactory = new SSLSocketFactory(privateKeyStore);
                    socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    Scheme scheme = new Scheme("https", socketFactory, 443);
                    privateHttpClient.getConnectionManager().getSchemeRegistry().register(scheme);
                } catch (Exception e) {
                    if (debugLevel > 0) Log.e(SWIM_TAG, "privateKeyStore IOException = "+e.getMessage(), e);
                }
            }

            // Only "POST" and "GET" are handled, compared case-sensitively. Any other method sends
            // nothing but still gets the completion call from onPostExecute.
            if (localRequest.HTTPMethod.equals("POST")) {
                HttpPost newRequest = new HttpPost(localRequest.URL);
                // An empty body leaves the POST without an entity. A non-empty body is sent as
                // UTF-8 bytes, and no content type is set here.
                if (localRequest.HTTPBody.length() > 0) {
                    try {
                        newRequest.setEntity(new ByteArrayEntity(localRequest.HTTPBody.getBytes("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        if (debugLevel > 0) Log.e(SWIM_TAG, "UnsupportedEncodingException = "+e.getMessage(), e);
                    }
                }

                // Steps by two over name/value pairs, so the header array must hold an even number
                // of entries.
                for (int h = 0; h < localRequest.HTTPHeaders.length; h+=2) {
                    SwimDebug(2, "SwimContentTask add header = "+localRequest.HTTPHeaders[h]+" v = "+localRequest.HTTPHeaders[h+1]);
                    newRequest.addHeader(localRequest.HTTPHeaders[h], localRequest.HTTPHeaders[h+1]);
                }

                InputStream iStream = null;

                try {
                    // The status code is recorded before the body is read, so every chunk and any
                    // later error report carry it. Non-2xx responses are streamed exactly like
                    // successes.
                    HttpResponse rResponse = privateHttpClient.execute(newRequest);
                    localResponseCode = rResponse.getStatusLine().getStatusCode();
                    SwimDebug(1, "SwimContentTask responseCode = "+localResponseCode);
                    HttpEntity rEntity = rResponse.getEntity();
                    iStream = rEntity.getContent();
                    if (iStream != null) swimReadInputStream(iStream);
                }
                catch (IOException e) {
                    if (debugLevel > 0) Log.e(SWIM_TAG, "catch IOException = "+e.getMessage(), e);
                    // Covers both network failures and a chunk rejected in swimReadInputStream.
                    // The exception message, or its toString when the message is null, is sent as
                    // the type 2 payload in the platform default charset.
                    byte[] message = (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes();
                    JNIRequestRespond(localRequest.RequestId, 2, localResponseCode, message, message.length);
                }
                finally {
                    // Closing in finally releases the stream even when reading stops early.
                    if (iStream != null) try {
                        iStream.close();
                    } catch (IOException e) {
                        if (debugLevel > 0) Log.e(SWIM_TAG, "finally IOException = "+e.getMessage(), e);
                    }
                }
            }
            else if (localRequest.HTTPMethod.equals("GET")) {
                // Same flow as the POST branch, without a body.
                HttpGet newRequest = new HttpGet(localRequest.URL);
                for (int h = 0; h < localRequest.HTTPHeaders.length; h+=2) {
                    SwimDebug(2, "SwimContentTask add header = "+localRequest.HTTPHeaders[h]+" v = "+localRequest.HTTPHeaders[h+1]);
                    newRequest.addHeader(localRequest.HTTPHeaders[h], localRequest.HTTPHeaders[h+1]);
                }

                InputStream iStream = null;

                try {
                    HttpResponse rResponse = privateHttpClient.execute(newRequest);
                    localResponseCode = rResponse.getStatusLine().getStatusCode();
                    SwimDebug(1, "SwimContentTask responseCode = "+localResponseCode);
                    HttpEntity rEntity = rResponse.getEntity();
                    iStream = rEntity.getContent();
                    if (iStream != null) swimReadInputStream(iStream);
                }
                catch (IOException e) {
                    if (debugLevel > 0) Log.e(SWIM_TAG, "catch IOException = "+e.getMessage(), e);
                    byte[] message = (e.getMessage() != null ? e.getMessage() : e.toString()).getBytes();
                    JNIRequestRespond(localRequest.RequestId, 2, localResponseCode, message, message.length);
                }
                finally {
                    if (iStream != null) try {
                        iStream.close();
                    } catch (IOException e) {
                        if (debugLevel > 0) Log.e(SWIM_TAG, "finally IOException = "+e.getMessage(), e);
                    }
                }
            }
            // The value itself is unused; returning lets onPostExecute send the completion call.
            return 0L;
        }

        /**
         * Collects reads in one buffer and flushes once the buffer is at least half full. This
         * keeps each JNI call reasonably large while leaving room for the next read.
         */
        protected void swimReadInputStream(InputStream iStream) throws IOException {
            byte[] rBuffer = new byte[16192];

            int rBufferSize = 0;
            int rSize;

            while((rSize = iStream.read(rBuffer, rBufferSize, rBuffer.length-rBufferSize)) != -1) {
                rBufferSize+=rSize;
                // With 16192 bytes, a flush happens once 8096 or more are held. For example, reads
                // of 5000 then 4000 bytes flush 9000 bytes and restart at offset 0. The buffer is
                // reused after each call, so its contents are only valid during JNIRequestRespond.
                if (rBufferSize*2 >= rBuffer.length) {
                    // A false return aborts the transfer by throwing, which doInBackground turns
                    // into a type 2 report.
                    if (!JNIRequestRespond(localRequest.RequestId, 1, localResponseCode, rBuffer, rBufferSize)) throw new IOException("JNIRequestRespond error");
                    rBufferSize = 0;
                }
            }

            // After end of stream, sends whatever remains below the threshold. An empty body
            // produces no type 1 call at all.
            if (rBufferSize > 0) {
                if (!JNIRequestRespond(localRequest.RequestId, 1, localResponseCode, rBuffer, rBufferSize)) throw new IOException("JNIRequestRespond error");
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the main thread after doInBackground returns, whether the request succeeded,
            // failed or was skipped. The native side therefore gets exactly one type 3 call per
            // request, carrying the last known status code.
            JNIRequestRespond(localRequest.RequestId, 3, localResponseCode, null, 0);
        }
    }

    // Here goes SwimContent static initialiser
    static {
        // Loads the native library when the class is first initialised, before any native method
        // can run.
        System.loadLibrary("SwimContent");
    }

    /**
     * Has no synchronization. Each call replaces the stored activity, which JAVAGetSaveFilePath
     * and generateKeyStore read.
     */
    public static SwimContent getInstance(Activity aActivity) {
        if (staticInstance == null) {
            staticInstance = new SwimContent();
        }
        staticInstance.appActivity = aActivity;
        return staticInstance;
    }

    private SwimContent() {
        JNIAlloc();
    }

    /**
     * A message is logged when its level is at most debugLevel, so level 0 silences both level 1
     * and level 2 messages.
     */
    private void SwimDebug(int aLevel, String aText) {
        if (aLevel <= debugLevel) Log.d(SWIM_TAG, aText);
    }

    /**
     * Waits one interval before the first JNIDoWork call, then calls it every stepInterval
     * milliseconds while shouldRun is true.
     */
    class SwimContentWorker implements Runnable {
        private boolean shouldRun = true;
        private int stepInterval = 250;

        SwimContentWorker(int aInterval)
        {
            SwimDebug(1, "SwimContentWorker("+aInterval+")");
            stepInterval = aInterval;
        }

        public void run()
        {
            SwimDebug(1, "SwimContentWorker()::run()");
            try {
                // An interrupt only cuts a sleep short. It is logged when debugLevel is above 0,
                // and the loop keeps going.
                Thread.sleep(stepInterval);
            } catch (InterruptedException e) {
                if (debugLevel > 0) Log.e(SWIM_TAG, "SwimContentWorker InterruptedException = "+e.getMessage(), e);
            }

            while (shouldRun) {
                JNIDoWork();
                try {
                    Thread.sleep(stepInterval);
                } catch (InterruptedException e) {
                    if (debugLevel > 0) Log.e(SWIM_TAG, "SwimContentWorker InterruptedException = "+e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Wraps the arguments and posts creation of the task to the main looper, where AsyncTask is
     * created and executed. Returns at once; results arrive later through JNIRequestRespond.
     */
    private void JAVADoSendRequest(int aRequestId, String URL, String HTTPMethod, String[] HTTPHeaders, String HTTPBody) {
        final SwimURLRequest request = new SwimURLRequest(aRequestId, URL, HTTPMethod, HTTPHeaders, HTTPBody);
        swimHandler.post(new Runnable() {
            @Override
            public void run() {
                new SwimContentTask().execute(request);
            }
        });
    }

    /**
     * Forwards to the delegate on the calling thread. With no delegate set, the event is dropped.
     */
    private void JAVAIsInitialized(boolean success) {
        SwimDebug(1, "JAVAIsInitialized("+success+")");

        if (appDelegate != null) appDelegate.swimContentIsInitialized(success);
    }

    private void JAVAUpdateFileDownloadProgress(String aName, float aProgress) {
        SwimDebug(2, "JAVAUpdateFileDownloadProgress("+aName+") = "+aProgress);

        if (appDelegate != null) appDelegate.swimContentUpdateFileDownloadProgress(aName, aProgress);
    }

    /**
     * errorCode is one of the SwimContentErrorCode values as received, passed on unchanged.
     */
    private void JAVAFileDownloadFinished(String aName, int errorCode) {
        SwimDebug(1, "JAVAFileDownloadFinished("+aName+", "+errorCode+")");

        if (appDelegate != null) appDelegate.swimContentFileDownloadFinished(aName, errorCode);
    }

    /**
     * Uses a SwimContent folder under the app's internal files directory when debugLevel is 0,
     * otherwise under the OBB directory. A missing folder is created. If the path still is not a
     * directory, the initial empty returnPath is returned and the failure is logged.
     */
    private String JAVAGetSaveFilePath() {
        File filePath;
        String returnPath = "";

        if(debugLevel == 0) {
            filePath = new File(appActivity.getFilesDir().getAbsolutePath(), "SwimContent");
        } else {
            filePath = new File(appActivity.getObbDir().getAbsolutePath(), "SwimContent");
        }
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        if (filePath.exists() && filePath.isDirectory()) {
            returnPath = filePath.getAbsolutePath();
        } else {
            SwimDebug(1, "JAVAGetSaveFilePath error - storage path cannot be created.");
        }

        return returnPath;
    }

    /**
     * Returns null for an empty path or an asset that cannot be opened. Otherwise it returns a new
     * in-memory keystore of the default type holding the one X.509 certificate under alias "ca".
     * Parse and keystore errors propagate to initWith, which logs them and leaves privateKeyStore
     * null.
     */
    private KeyStore generateKeyStore(String CertificatePath) throws Exception {
        if (CertificatePath.equals("")) return null;

        InputStream is;
        try {
            is = appActivity.getAssets().open(CertificatePath);
        }
        catch (IOException e) {
            if (debugLevel > 0) Log.e(SWIM_TAG, "Getting input stream IOException: "+e.getMessage(), e);
            return null;
        }


        KeyStore keyStore = null;

        if (is != null) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate;
            try {
                certificate = certificateFactory.generateCertificate(is);
            } finally {
                // Closed in finally so a malformed certificate does not leave the asset stream
                // open.
                is.close();
            }

            SwimDebug(1, "GenerateSSLContext::ca=" + ((X509Certificate) certificate).getSubjectDN());


            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null streams initialises an empty keystore, which must happen before an
            // entry can be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
        }
        else {
            SwimDebug(1, "Stream is null");
        }
        return keyStore;
    }

    /**
     * Callbacks run on whichever thread invokes the JAVA methods. Nothing here moves them to the
     * main thread.
     */
    public interface SwimContentDelegate {
        public void swimContentIsInitialized(boolean success);
        public void swimContentUpdateFileDownloadProgress(String aName, float aProgress);
        public void swimContentFileDownloadFinished(String aName, int errorCode);
    }

    // All native functions that are linked with JNI and our SwimContent library go here
    private native void JNISetConfiguration(String address, String name, String globalName, String deviceId, String appVersion);
    private native void JNISetProfile(int width, int height);
    private native void JNISetDebugLevel(int level);
    private native void JNIAlloc();
    private native boolean JNIIsReadyToUse();
    private native void JNIDoWork();
    /**
     * responseType uses the codes sent by SwimContentTask. A false return for a chunk stops that
     * transfer.
     */
    private native boolean JNIRequestRespond(int requestId, int responseType, int responseCode, byte[] data, int dataSize);
    private native int JNIGetFileStatus(String name, String profileName);
    private native String JNIGetLocalFilePath(String name, String profileName);
    private native boolean JNIGetRemoteFile(String name, boolean force, String profileName);
    private native boolean JNICleanDiskFiles(boolean forceAll);

    // All public bridges for app to work with SwimContent go here
    public boolean initWith(SwimContentDelegate aDelegate, String aSSLCertFilePath) {
        SwimDebug(2, "initWithDelegate()");

        // A later call replaces the delegate, keystore and client but leaves the existing worker
        // thread running.
        appDelegate = aDelegate;

        try {
            privateKeyStore = generateKeyStore(aSSLCertFilePath);
        } catch (Exception e) {
            if (debugLevel > 0) Log.e(SWIM_TAG, "generateKeyStore Exception: "+e.getMessage(), e);
        }

        HttpParams httpParams = new BasicHttpParams();
        // Only the connect timeout is set, at 10000 ms. No read timeout is configured here.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        privateHttpClient = new DefaultHttpClient(httpParams);

        // The worker starts once per instance. Because it is a daemon, it does not keep the
        // process alive.
        if (swimWorker == null) {
            swimWorker = new SwimContentWorker(250);
            swimThread = new Thread(swimWorker);
            swimThread.setDaemon(true);
            swimThread.start();
        }

        // Always true. A certificate failure shows up only in the log.
        return true;
    }

    public boolean setConfiguration(String cfgAddress, String cfgName, String cfgGlobalName, String deviceId, String appVersion) {
        SwimDebug(1, "setConfiguration("+cfgAddress+","+cfgName+","+cfgGlobalName+","+deviceId+","+appVersion+")");

        JNISetConfiguration(cfgAddress, cfgName, cfgGlobalName, deviceId, appVersion);

        return true;
    }

    public boolean setProfile(int screenWidth, int screenHeight) {
        JNISetProfile(screenWidth, screenHeight);
        return true;
    }

    /**
     * Sets the Java-side level first, which also selects the storage folder in
     * JAVAGetSaveFilePath, then passes it to the native library.
     */
    public void setDebugLevel(int aDebugLevel) {
        debugLevel = aDebugLevel;
        JNISetDebugLevel(aDebugLevel);
    }

    public boolean isReadyToUse() {
        return JNIIsReadyToUse();
    }

    public int getFileStatus(String aName, String aProfileName) {
        return JNIGetFileStatus(aName, aProfileName);
    }

    /**
     * Overloads without a profile pass an empty profile name to the full version.
     */
    public int getFileStatus(String aName) {
        return getFileStatus(aName, "");
    }

    public String getLocalFilePath(String aName, String aProfileName) {
        return JNIGetLocalFilePath(aName, aProfileName);
    }

    public String getLocalFilePath(String aName) {
        return getLocalFilePath(aName, "");
    }

    public boolean getRemoteFile(String aName, boolean force, String aProfileName) {
        return JNIGetRemoteFile(aName, force, aProfileName);
    }

    public boolean getRemoteFile(String aName, boolean force) {
        return getRemoteFile(aName, force, "");
    }

    public boolean cleanDiskFiles(boolean forceAll) {
        return JNICleanDiskFiles(forceAll);
    }

}
