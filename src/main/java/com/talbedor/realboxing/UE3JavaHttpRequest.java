/*
 * Wraps one HttpURLConnection per request id so a caller can set it up, run it on a background
 * thread and read back the response. The calls must come in order: SetURL opens the connection,
 * optionally with a TLS context that trusts only one certificate bundled in the app assets.
 * SetVerb, SetHeader and SetContent then configure it, and ProcessRequest starts a worker thread
 * running either the POST or the GET runnable. The runnable reads the whole body into
 * ContentBuffer, disconnects and reports the outcome through UE3JavaApp.AHRProcessRequestComplete
 * under Index, after which the getters read the stored connection and buffer. Dispose asks any
 * worker to stop and drops every reference.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

//HTTP request class
public class UE3JavaHttpRequest
{
	//Main application activity
	Activity ApplicationContext = null;
	Handler handler = null;
	
	//Id of class
	int Index = -1; 

	//Url for current request
	URL CurrentURL = null;

	//http Request
	HttpURLConnection URLConnection = null;

	//http Result
	ByteBuffer ContentBuffer = null;

	//http POST data
	ByteBuffer PostContentBuffer = null;
	
	//http input 
	BufferedInputStream InputStream = null;

	//http output 
	BufferedOutputStream OutputStream = null;

	//Is this POST request
	Boolean bIsPOST = false;

	/**
	 * Non-null only after ProcessRequest; Dispose checks it to decide whether a worker needs
	 * stopping.
	 */
	private Thread WorkerThread = null;
	private HttpContentDownloadThread ContentDownloadThread = null;
	private HttpContentPostThread ContentPostThread = null;
	
 
	//Create http request class 
	public UE3JavaHttpRequest(int HttpRequestId, Activity InActivity, Handler InHandler)
	{
		Index = HttpRequestId;
		ApplicationContext = InActivity;
		handler = InHandler;
	}
	
	//Generate SSLContext for https connection
	private SSLContext GenerateSSLContext(String CertPath, String CertName)
	{
		SSLContext sslContext = null;
		InputStream certInputStream = null;

		// An empty path returns null, which SetURL takes as the cue to open a connection with the
		// platform's default trust.
		if (CertPath.equals("")) 
		{
			return sslContext;
		}

		Logger.LogOut("CertPath: "+CertPath);

		try 
		{
			// The certificate is read from the application's assets; if opening fails, the stream
			// stays null and the else branch below returns null.
			certInputStream = ApplicationContext.getAssets().open(CertPath);
		} 
		catch (IOException e) 
		{
			Logger.LogOut("Getting input stream IOException: "+e);
		}

		if (certInputStream != null)
		{
			CertificateFactory certFactory = null;

			try 
			{
				certFactory = CertificateFactory.getInstance("X.509");
			} 
			catch (CertificateException e) 
			{
				Logger.LogOut("Certificate::CertificateException: "+e); 
				return null;
			}

			try 
			{
				Certificate ca;
				
				// Only the first certificate in the stream is parsed into the trust store.
				ca = certFactory.generateCertificate(certInputStream);

				Logger.LogOut("ca="+((X509Certificate) ca).getSubjectDN());

				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = null;

				try 
				{
					keyStore = KeyStore.getInstance(keyStoreType);
				} 
				catch (KeyStoreException e) 
				{
					Logger.LogOut("KeyStoreException: "+e);
					return null;				
				}

				try 
				{
					// Loading with null creates an empty keystore, which has to happen before
					// setCertificateEntry can add anything to it.
					keyStore.load(null,null);
				} 
				catch (IOException e) 
				{
					Logger.LogOut("IOException: "+e);
					return null;
				}
				catch (NoSuchAlgorithmException e) 
				{
					Logger.LogOut("NoSuchAlgorithmException: "+e);
					return null;
				}

				try 
				{
					// The keystore holds this entry under the alias "ca" and nothing else, so the
					// trust managers built from it accept only chains that lead to this
					// certificate.
					keyStore.setCertificateEntry("ca", ca);
				} 
				catch (KeyStoreException e) 
				{
					Logger.LogOut("KeyStoreException: "+e);
					return null;				
				}
		
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory TrustFactory = null;

				try 
				{
					TrustFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
				} 
				catch (NoSuchAlgorithmException e) 
				{
					Logger.LogOut("NoSuchAlgorithmException: "+e);
					return null;
				}

				try 
				{
					TrustFactory.init(keyStore);
				} 
				catch (KeyStoreException e) 
				{
					Logger.LogOut("KeyStoreException: "+e);
					return null;				
				}
				sslContext = null;

				try 
				{
					sslContext = SSLContext.getInstance("TLS");
				} 
				catch (NoSuchAlgorithmException e) 
				{
					Logger.LogOut("NoSuchAlgorithmException: "+e);
					return null;
				}

				try 
				{
					// Null key managers means no client certificate is offered; a null
					// SecureRandom selects the default source.
					sslContext.init(null, TrustFactory.getTrustManagers(), null);
				} 
				catch (KeyManagementException e) 
				{
					Logger.LogOut("KeyManagementException: "+e);
					return null;
				}

				try
				{
					certInputStream.close();
				}
				catch (IOException e) 
				{
					Logger.LogOut("IOException: "+e);
					// A failure to close the stream discards the finished context, so SetURL falls
					// back to a plain connection.
					sslContext = null;
				}
			}
			catch (CertificateException e) 
			{
				// A certificate that cannot be parsed leaves sslContext null.
				Logger.LogOut("Factory::CertificateException: "+e);
			}
		}
		else
		{
			Logger.LogOut("Stream is null");
		}
		
		return sslContext;
	}

	//Helper function for debug
	private void PrintStream(InputStream InStream, int ContentLength)
	{
		// Each byte read becomes one char, so the text is logged byte by byte; ContentLength only
		// sizes the builder's starting capacity, and the stream is closed once it is drained.
		try
		{
			//TODO add protection for maximum size of response
			final StringBuilder stringStream = new StringBuilder(ContentLength);

			while (true)
			{
				final int c = InStream.read();
			
				if (c == -1)
				{
					break;
				}

				final char ch = (char) c;
				stringStream.append(ch);	
			}							
            		
			final String val = stringStream.toString();
			InStream.close();

		        Logger.LogOut("Got string from stream");
		        Logger.LogOut("VAL: "+val);
		}
		catch (IOException e)
		{
			Logger.LogOut("Something wrong with getting straam to string");			
		}
						
	}
	
	//If Request send, release all data
	public void Dispose()
	{
		ApplicationContext = null;
		handler = null;
		
		// The stop flag is checked only after each read returns, so a running worker can finish
		// its current read, then break out and report false for this Index.
		if (WorkerThread != null)
		{
			if (ContentPostThread != null)
			{
				ContentPostThread.StopThread();
			}
			if (ContentDownloadThread != null)
			{
				ContentDownloadThread.StopThread();
			}
			WorkerThread.interrupt();
		}	
		
		// The worker keeps referring to these fields through the outer instance, so clearing them
		// does not wait for it to end.
		CurrentURL = null;
		URLConnection = null;
		ContentBuffer = null;
		PostContentBuffer = null;
		InputStream = null;
		OutputStream = null;
		ContentPostThread = null;
		ContentDownloadThread = null;
		WorkerThread = null;
		
		Logger.LogOut("UE3JavaHttpRequest disposing");

	}
	
	//Recieve byte array
	public byte[] GetContent()
	{
		if (ContentBuffer != null)
		{
			// Returns the backing array, not a copy; because it wraps toByteArray, its length
			// equals the body length.
			return ContentBuffer.array();
		}

		return null;
	} 

	//Recieve string from buffer
	public String GetContentAsString()
	{
		if (ContentBuffer != null)
		{
			// Decodes the bytes with the platform default charset.
			return new String( ContentBuffer.array() );
		}

		return null;
	}

    //Recieve content length
	public int GetContentLength()
	{
		if (URLConnection != null)
		{
			// Yields -1 when the response has no Content-Length header, the same value used when
			// there is no connection.
			return URLConnection.getContentLength();
		}

		return -1;
	}

    //Recieve content type
	public String GetContentType()
	{
		if (URLConnection != null)
		{
			return URLConnection.getContentType();
		}

		return null;
	}
	/**
	 * 
	 * @param HeaderKey
	 * Key in array
	 * @return Header string
	 */
	public String GetHeader(String HeaderKey)
	{
		if (URLConnection != null)
		{
			// Returns null when the response has no header with that name.
			return URLConnection.getHeaderField(HeaderKey);
		}

		return null;
	}
	
	/**
	 * 
	 * @return header keys, empty if there is no connection
	 */
	public String[] GetHeaders()
	{
		List<String> header_names = new ArrayList<String>();
		
		if (URLConnection != null)
		{
			Logger.LogOut("Trying to get headers");
			
			// The header map of an HttpURLConnection can carry a null key for the status line, and
			// that null would then appear in the returned array.
			Map<String, List<String>> headers = URLConnection.getHeaderFields();
			Set<String> headers_keys = headers.keySet();
			for (String header_key : headers_keys)
			{
				header_names.add(header_key);
			}
		}
		// toArray fills the exactly sized array and returns it; with no connection the result is
		// an empty array rather than null.
		String[] headers_array = new String[header_names.size()];
	    return header_names.toArray(headers_array);
	}
	

    //Recieve response code
	public int GetResponseCode()
	{
		if (URLConnection != null)
		{
            try 
            {
                // Waits for the response if it has not arrived yet; an IOException is reported and
                // -1 is returned instead.
                return URLConnection.getResponseCode();
            } 
            catch (IOException e) 
            {
			    Logger.ReportException("Failed GetResponseCode by IOException ",e);
            }
		}

		return -1;
	}

    //Recieve url of current request
	public String GetURL()
	{
		if (CurrentURL != null)
		{
			return CurrentURL.toString();
		}

		return null;
	}	

	//Recieve parameter from url
	public String GetURLParameter(String Parameter)
	{
		if (CurrentURL != null)
		{
			// getQuery gives the raw query, so names and values are compared and returned without
			// percent-decoding.
			String Query = CurrentURL.getQuery();
			if (Query == null)
			{
				return null;
			}

			// For the query "b=&c=x=y", "b=" splits into one part and is skipped, while "c=x=y"
			// splits into three parts and a request for "c" returns "x"; the first matching pair
			// wins.
			String[] ValuesArr = Query.split("&");
			for(String val : ValuesArr)
			{
				String[] ParameterPair = val.split("=");	
				if (ParameterPair.length < 2)
				{
					continue;
				}
				String ParName = ParameterPair[0];
				String ParVal = ParameterPair[1];
				
				if (ParName.equals(Parameter))
				{	
					return 	ParVal;
				}
			}	
		}

		return null;
	} 
	
	// Recieve request verb
		public String GetVerb()
		{
			if (URLConnection != null)
			{
				// Reports "GET", the connection's default, until SetVerb changes it.
				return URLConnection.getRequestMethod();
			}

			return null;
		}
	
	// Process current request
	public boolean ProcessRequest()
	{
		// True means only that the worker thread was started; whether the request succeeded
		// arrives later through AHRProcessRequestComplete.
		boolean result = true;
		
		// if we have valid url and connection
		if (CurrentURL == null || URLConnection == null)
		{
			// Reached when SetURL was not called or failed before a connection was opened.
			final String error = "ProcessRequest failed!"+CurrentURL+", "+URLConnection;
		    Logger.LogOut(error);
		    result = false;
		}
		else
		{
    		// This is a JVM-wide system property, so it turns off connection reuse for every later
    		// HTTP connection in the process, not just this one.
    		System.setProperty("http.keepAlive", "false");
    		
    		try
    		{
        
        		// if this is POST-request
        		if (bIsPOST)
        		{
        			// Only the runnable for the chosen verb is created, and Dispose stops
        			// whichever one is non-null.
        			ContentPostThread = new HttpContentPostThread();
        			WorkerThread = new Thread(ContentPostThread, "HttpContentPostThread");
        			WorkerThread.start();
        		}
        		else
        		{
        			ContentDownloadThread = new HttpContentDownloadThread();
        			WorkerThread = new Thread(ContentDownloadThread, "HttpContentDownloadThread");
        			WorkerThread.start();
        		}
    		}
    		catch (Exception e)
    		{
    			Logger.ReportException("ProcessRequest ", e);
    		    result = false;
    		}
		}
		
		return result;
	}
	
   // Set content for POST request
	public void SetContent(byte[] Content)
	{
		if (Content != null && URLConnection != null)
		{            
			// ByteBuffer.wrap shares the caller's array, so changes to Content before the send are
			// sent too.
			PostContentBuffer = ByteBuffer.wrap(Content);
			// Fixed-length streaming has to be set before the connection opens, so this must run
			// before ProcessRequest.
			URLConnection.setFixedLengthStreamingMode(PostContentBuffer.array().length);
		}
	} 
	
	// Set content for POST request
	 public void SetContentAsString(String Content)
	 {
		 if (Content != null && URLConnection != null)
		 {
			// getBytes uses the platform charset, and the streamed length is a byte count: "é"
			// encoded as UTF-8 counts as 2, not 1.
			PostContentBuffer = ByteBuffer.wrap(Content.getBytes());
			URLConnection.setFixedLengthStreamingMode(PostContentBuffer.array().length);
		 }
	 }
	 
	 // Set value for header key 
	 public void SetHeader(String Key, String Header)
	 {
		 if (URLConnection != null)
		 {
			 // Replaces any earlier value for the same key, and has to come before ProcessRequest
			 // because request properties cannot change once connected.
			 URLConnection.setRequestProperty(Key, Header);
		 }
	 }
	 
	 // Set url for connection and push it to data
	 public void SetURL(String Url, String CertPath, String CertName)
	 {
		// The TLS context is built before the URL is parsed, so certificate problems are logged
		// even when the URL turns out to be invalid.
		SSLContext sslContext = GenerateSSLContext(CertPath, CertName);

		try 
		{
		    CurrentURL = new URL(Url);

			if (sslContext == null)
			{
			    URLConnection = (HttpURLConnection)CurrentURL.openConnection();	
			}	
            else
            {
    	    	HttpsURLConnection httpsConnection;
                // A certificate path requires an https URL, because the cast to HttpsURLConnection
                // would otherwise throw.
                httpsConnection = (HttpsURLConnection)CurrentURL.openConnection();					
				
				try
				{
    				httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				}
				catch (IllegalArgumentException e)
				{
					//setSocketFactory refusing to work, so log error
					Logger.LogOut("Failed SetURL::setSSLSocketFactory by IllegalArgumentException: "+e);
				}
						
				try
				{		
					//The host name must match the certificate
					httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
				catch (IllegalArgumentException e)
				{
					//setHostnameVerifier refusing to work, so log error
					Logger.LogOut("Failed SetURL::setHostnameVerifier by IllegalArgumentException: "+e);
		        }
				
			    URLConnection = httpsConnection;
            }
			
			//connection timeout
			URLConnection.setConnectTimeout(60 * 1000);

		    URLConnection.setReadTimeout(60 * 1000);  //60 seconds

		    URLConnection.setDoInput(true);
		}
		catch (MalformedURLException e)
		{
			// After any of these failures URLConnection can still be null, in which case
			// ProcessRequest refuses to start and returns false.
			Logger.ReportException("Failed SetURL by MalformedURLException ",e);
		}
        catch (IOException e)
		{
			Logger.ReportException("Failed SetURL by IOException ",e);
		}
		catch (IllegalArgumentException e)
		{
			Logger.ReportException("Failed SetURL by IllegalArgumentException",e);
    	}
		catch (java.lang.UnsupportedOperationException e)
		{
		   Logger.ReportException("Failed SetURL by UnsupportedOperationException ",e);
	    }
	} 
	
    // Set verb for request POST or GET
	public void SetVerb(String Verb)
	{
		if (URLConnection != null)
		{
			try 
			{
			    // An unrecognised verb throws ProtocolException before bIsPOST is touched, so the
			    // previous choice of runnable stays in effect.
			    URLConnection.setRequestMethod(Verb);

				if (Verb.equalsIgnoreCase("POST"))   		
				{
					bIsPOST = true;
					// Output has to be enabled for getOutputStream to work; any verb other than
					// POST follows the GET path with no request body.
					URLConnection.setDoOutput(true);
				}
				else
				{
					bIsPOST = false;
					URLConnection.setDoOutput(false);
				}
			} 
			catch (ProtocolException e)
			{
				Logger.ReportException("Failed SetVerb by IOException ", e);
			}
		}	 
	} 

	//POST-request thread
	public class HttpContentPostThread implements Runnable 
	{
		//flag for stop run()
		private volatile Boolean bStop = false;	
		
	    //method for stop thread
		public void StopThread()
		{
			bStop = true;
		}
		
		public void run() 
		{
            try
            {
        		//Buffer for response
        		final ByteArrayOutputStream outputByteBuffer =  new ByteArrayOutputStream();

                //Buffer for data from input stream
    			final byte[] buffer = new byte[256 * 1024];

    			int lenghtOfContent = 0;

    			try
    			{
					URLConnection.connect();
    				OutputStream = new BufferedOutputStream(URLConnection.getOutputStream());

    				if (OutputStream != null)
    				{
    					//Send post data, if any was set
    					if (PostContentBuffer != null)
    					{
    						// The byte count written matches the fixed length set in SetContent;
    						// if no content was set, the POST goes out with an empty body.
    						OutputStream.write(PostContentBuffer.array(), 0, PostContentBuffer.array().length);
    					}
    					
    					OutputStream.flush();
    					OutputStream.close();

						// Any status in the 200-299 range reads the normal stream: 204 becomes
						// "204" and passes, while 404 takes the error branch.
						final String responseCodeStr = Integer.toString(URLConnection.getResponseCode());

						if (responseCodeStr.startsWith("2")) 
						{
							//We have successful response
							InputStream = new BufferedInputStream(URLConnection.getInputStream());	
						}
						else
						{
							// if response not succeeded - we should get error stream, which is null for an answer without a body
							InputStream errorStream = URLConnection.getErrorStream();
							// An empty stream stands in for a missing error body, so the same read
							// loop runs and yields a zero-length body.
							InputStream = new BufferedInputStream((errorStream != null) ? errorStream : new ByteArrayInputStream(new byte[0]));
						}

						int byteCount = 0;

						// While the download runs, GetContent returns an empty array rather than
						// null.
						ContentBuffer = ByteBuffer.allocate(0);
						        		
						//Now it's simple without allocation memory by blocks
						while ((byteCount = InputStream.read(buffer)) != -1)
						{
			                // We have stopped itself or thread is interrupting
						    if (bStop)
						    {
			    				    // Breaking out leaves the bytes read so far in place, and they
			    				    // are still stored in ContentBuffer below.
			    				    break;
						    }
						        		
						    outputByteBuffer.write(buffer, 0, byteCount);
							lenghtOfContent+=byteCount;
						}

                        ContentBuffer = ByteBuffer.wrap(outputByteBuffer.toByteArray());

                        Logger.LogOut("HttpContentDownloadThread LenghtOfContent : "+lenghtOfContent);
								        						
						InputStream.close();

			    		if (URLConnection != null)
			    		{
			                //Close current connection
			    		    URLConnection.disconnect();   
			    		}
						
					    // A stopped request reports false even though a partial body was saved.
					    if (bStop)
					    {
					    	Logger.LogOut("StopThread is called!");
							UE3JavaApp.AHRProcessRequestComplete(Index, false);
							
					    }
					    else
					    {
							UE3JavaApp.AHRProcessRequestComplete(Index, true);
					    }
    				}
    				else
    				{
    					Logger.LogOut("ProcessRequest OutputStream is null!");
    				}
    			}
    			catch (IOException e)
    			{
    				// The connection is closed and a failure reported; ContentBuffer keeps
    				// whatever state reading had reached, possibly the empty buffer.
    				Logger.ReportException("Failed ProcessRequest by IOException ", e);
		    		if (URLConnection != null)
		    		{
		                //Close current connection
		    		    URLConnection.disconnect();   
		    		}
		    		UE3JavaApp.AHRProcessRequestComplete(Index, false);
    			}
            }
    		catch (Exception e)
    		{
    			// Any other exception, such as a runtime one from the connection calls, ends the
    			// request the same way: disconnect and report failure.
    			Logger.ReportException("HttpContentDownloadThread run: ", e);
    		    if (URLConnection != null)
    		    {
    		       
    		    	URLConnection.disconnect();   

    		    }
				UE3JavaApp.AHRProcessRequestComplete(Index, false);

    		}
		} 
	};


	//GET-request thread (currently it's the same)
	public class HttpContentDownloadThread implements Runnable 
	{
		//flag for stop run()
		private volatile Boolean bStop = false;
		
        //method for stop thread
		public void StopThread()
		{
		    // Only asks the loop to stop after its next read; it does not interrupt a read that is
		    // waiting.
		    bStop = true;	
	    }
		
		public void run() 
		{	   
            try
			{
                //Buffer for response
				final ByteArrayOutputStream outputByteBuffer =  new ByteArrayOutputStream();

			    //Buffer for data from input stream
				final byte[] buffer = new byte[256 * 1024];

				int lenghtOfContent = 0;
                try
                {
		           // Nothing is written for this verb, so the runnable connects and goes straight
		           // to the response code.
		           URLConnection.connect();	

		           final String responseCodeStr = Integer.toString(URLConnection.getResponseCode());

		           // The same 200-299 check as the POST runnable: success reads the normal stream,
		           // anything else the error body or an empty stream.
		           if (responseCodeStr.startsWith("2")) 
		           {
		        	   //We have successful response
			           InputStream = new BufferedInputStream(URLConnection.getInputStream());	
		           }
		           else
		           {
		        	   // if response not succeeded - we should get error stream, which is null for an answer without a body
			           InputStream errorStream = URLConnection.getErrorStream();
			           InputStream = new BufferedInputStream((errorStream != null) ? errorStream : new ByteArrayInputStream(new byte[0]));
		           }

		           int byteCount = 0;

		           ContentBuffer = ByteBuffer.allocate(0);

				   //Now it's simple without allocation memory by blocks
				   while ((byteCount = InputStream.read(buffer)) != -1)
				   {
						//We have stopped itself or thread is interrupting
					    if (bStop)
					    {
		    				break;
					    }

					    outputByteBuffer.write(buffer, 0, byteCount);
					    lenghtOfContent+=byteCount;
				   }

				   Logger.LogOut("HttpContentDownloadThread LenghtOfContent : "+lenghtOfContent);
				   // Stores the body read so far, whether or not a stop cut the loop short.
				   ContentBuffer = ByteBuffer.wrap(outputByteBuffer.toByteArray());
					
				   InputStream.close();

		    	   if (URLConnection != null)
		    	   {
		               //Close current connection
    		           URLConnection.disconnect();  
		    	   }
					
			       if (bStop)
			       {
			    		Logger.LogOut("StopThread is called!");
						// A stop reports false even though the partial body stays readable through
						// GetContent.
						UE3JavaApp.AHRProcessRequestComplete(Index, false);
						
			       }
			       else
			       {
			    		UE3JavaApp.AHRProcessRequestComplete(Index, true);
			       }
                }
                catch ( IOException e)
                {
    			   Logger.ReportException("Failed ProcessRequest by IOException ",e);
                   if (URLConnection != null)
	    		   {
    		          URLConnection.disconnect();  
	    		   }
		    	   // An I/O failure while connecting or reading closes the connection and reports
		    	   // failure for this Index.
		    	   UE3JavaApp.AHRProcessRequestComplete(Index, false);
                }
            }
    		catch (Exception e)
    		{
    			Logger.ReportException("HttpContentDownloadThread run: ", e);
    		    if (URLConnection != null)
    		    {    		       
    		       URLConnection.disconnect();   
    		    }
    		    
    			UE3JavaApp.AHRProcessRequestComplete(Index, false);
    		}
        }

	};     

};
