/*
 * Wraps a Java-WebSocket client for the game, forwarding open, message, close and failure events
 * to the activity's native callbacks. Connect builds a new client on each call and, for wss URLs
 * with a certificate path, gives it a TLS socket that trusts a certificate loaded from the app's
 * assets. Two fields keep a client still opening apart from the one in use: newWebSocketClient
 * holds the latest attempt, while mWebSocketClient is set only after a handshake and cleared on
 * close, error or failure, so Send, sendMessage and IsConnected act only on an open client.
 */
package com.talbedor.realboxing;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class UE3JavaWebSocket {
	/**
	 * Written from the library's socket thread callbacks and read by the game's calls, which copy
	 * it to a local first.
	 */
	private WebSocketClient mWebSocketClient;
	private WebSocketClient newWebSocketClient;
	private UE3JavaApp mActivity;

	public UE3JavaWebSocket(UE3JavaApp gameActivity)
	{
		mActivity = gameActivity;
		mWebSocketClient = null;
		newWebSocketClient = null;
	}
	
	/**
	 * Loads one X.509 certificate from the assets into a new empty key store under alias "ca",
	 * builds trust managers from that store and initialises a TLS context with them, so it accepts
	 * only server chains leading to this certificate; an empty filename or a failure at any step
	 * logs and returns null.
	 */
	private SSLContext GenerateSSLContext(String filename)
	{
		if(filename.equals(""))
		{
			return null;
		}
		
		Logger.LogOut("CertPath: " + filename);
		
		//open ca certificate for input
		InputStream is = null;
		try
		{
			is = mActivity.getAssets().open(filename);
		}
		catch(IOException e)
		{
			Logger.LogOut("Getting input stream IOException: " + e);
			is = null;
		}
		
		SSLContext sslconx;
		
		if(is != null)
		{
			//generate x509 certificate factory
			CertificateFactory cf;
			Certificate ca;
			try
			{
				cf = CertificateFactory.getInstance("X.509");
				
				try
				{
					ca = cf.generateCertificate(is);
					
					Logger.LogOut("ca=" + ((X509Certificate) ca).getSubjectDN() );
					
				}
				catch (CertificateException e)
				{
					Logger.LogOut("Factory::CertificateException: " + e);
					return null;
				}
			}
			catch (CertificateException e1)
			{
				Logger.LogOut("Certificate::CertificateException: " + e1);
				return null;
			}
				
			//create default key store
			String keyStoreType = KeyStore.getDefaultType();
			try
			{
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				try
				{
					// Loading with null arguments creates an empty store, which must happen before
					// an entry can be added.
					keyStore.load(null, null);
				}
				catch(IOException e)
				{
					Logger.LogOut("IOException: " + e);
					return null;
				}
				catch(NoSuchAlgorithmException e)
				{
					Logger.LogOut("NoSuchAlgorithmException: " + e);
					return null;
				}
				catch(CertificateException e)
				{
					Logger.LogOut("CertificateException: " + e);
					return null;
				}
				
				keyStore.setCertificateEntry("ca", ca);
				
				//generate trust manager
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				try
				{
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
					tmf.init(keyStore);
					
					//generate sslcontext
					try
					{
						sslconx = SSLContext.getInstance("TLS");
						try
						{
							// Null key managers mean no client certificate is offered; a null
							// random source lets the provider pick its default.
							sslconx.init(null, tmf.getTrustManagers(), null);
						}
						catch(KeyManagementException e)
						{
							Logger.LogOut("KeyManagementException: " + e);
							return null;
						}
					}
					catch(NoSuchAlgorithmException e)
					{
						Logger.LogOut("NoSuchAlgorithmException: " + e);
						return null;
					}
					
				}
				catch(NoSuchAlgorithmException e)
				{
					Logger.LogOut("NoSuchAlgorithmException: " + e);
					return null;
				}
			}
			catch(KeyStoreException e)
			{
				Logger.LogOut("KeyStoreException: " + e);
				return null;
			}
		}
		else
		{
			Logger.LogOut("Stream is null");
			return null;
		}
		
		//close stream
		try
		{
			is.close();
		}
		catch(IOException e)
		{
			Logger.LogOut("IOException: " + e);
			return null;
		}
		
		return sslconx;
	}
	
	/**
	 * Only drops the reference; the socket is not closed here.
	 */
	public void ClearWebSocket()
	{
		mWebSocketClient = null;
	}
	
	/**
	 * A client still in its handshake is held only in newWebSocketClient and is not touched here.
	 */
	public void Close()
	{
		// Read once: the socket thread may clear the field at any time.
		WebSocketClient client = mWebSocketClient;
		if (client != null)
		{
			client.close();
			ClearWebSocket();
		}
	}
	
	/**
	 * An invalid URI is logged and returns without any callback; connect() starts the library's
	 * own thread, so this method returns before the connection opens.
	 */
	public void Connect(String server, String certpath, int protocolid)
	{
		URI uri;
		try
		{
			uri = new URI(server);
		}
		catch (URISyntaxException e)
		{
			Logger.LogOut( "URISyntaxException" );
			return;
		}
		
		// Java-WebSocket 1.6.0 speaks only RFC 6455, so protocolid has no draft to pick.
		newWebSocketClient = new WebSocketClient(uri)
		{
			public void onOpen(ServerHandshake h)
			{
				// Promoted only here, so IsConnected and Send treat the socket as connected only
				// after the handshake. The client that opened is promoted, not a newer one still
				// being opened.
				mWebSocketClient = this;
				mActivity.NativeCallback_WSConnected();
			}
			public void onMessage(String message)
			{
				mActivity.NativeCallback_WSReceived(message);
			}
			// A normal close drops the client before telling the game, so IsConnected is already
			// false when the callback runs.
			public void onClose(int code, String reason, boolean remote)
			{
				// A connect that never reached the server ends here after onError.
				if (code == CloseFrame.NEVER_CONNECTED)
				{
					onConnectionError(code);
					return;
				}
				ClearWebSocket();
				mActivity.NativeCallback_WSClose(code, reason, remote);
			}
			// The game is told through onClose, which follows, not here.
			public void onError(Exception e)
			{
				ClearWebSocket();
			}

			// Not a library callback; only onClose calls it, passing the never-connected code to
			// the fail callback.
			public void onConnectionError(int code)
			{
				ClearWebSocket();
				mActivity.NativeCallback_WSFail(code);
			}
		};

		if( (server.substring(0,3)).equals("wss") )
		{
			Logger.LogOut("WSS Connection");

			//obtain ssl context from certificate
			if(!certpath.isEmpty())
			{
				// The ".crt" suffix is added here, so certpath "certs/server" reads the asset
				// "certs/server.crt".
				String filename = certpath + ".crt";
				SSLContext sslconx = GenerateSSLContext(filename);
				
				if(sslconx != null)
				{
					SSLSocketFactory sf = sslconx.getSocketFactory();
					try
					{
						// The socket has to be set before connect; if no context was built or
						// socket creation fails, the client connects without this custom socket.
						newWebSocketClient.setSocket(sf.createSocket());
						Logger.LogOut("Set the SSL Socket");
					}
					catch (IOException e)
					{
						Logger.LogOut("Set Socket Exception");
					}
				}
			}
			else
			{
				Logger.LogOut("No self signed certificate");
			}
			
		}

		newWebSocketClient.connect();
	}
	
	/**
	 * Messages are dropped without notice while no client has completed its handshake.
	 */
	public void sendMessage(String msg)
	{
		WebSocketClient client = mWebSocketClient;
		if (client != null)
			client.send(msg);
	}
	
	public boolean IsConnected()
	{
		WebSocketClient client = mWebSocketClient;
		// The isClosed check covers the time after a close starts but before onClose clears the
		// field.
		return (client != null) && (!client.isClosed());
	}
	
	public void Send(String msg)
	{
		WebSocketClient client = mWebSocketClient;
		if (client != null)
			client.send(msg);
	}
}
