/*
 * Connects the game to Twitter through twitter4j, keeping all session state in static fields
 * shared by the game-side calls and this activity. The expected order is
 * setConsumerAuthentication, then initialiseTwitter, which restores a saved access token from
 * shared preferences or else fetches a request token; logInToTwitter then opens that token's
 * authentication page in a browser. When this activity is resumed with an intent carrying a data
 * URI, onResume exchanges the verifier for an access token, saves it and marks the session logged
 * in. Once logged in, OpenTweetSheet shows an editable message dialog whose send button passes the
 * text to SendTweetSheet, and results go back to the game through the OnTwitter callbacks.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Browser;
import android.view.Gravity;
import android.widget.EditText;

import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class UE3JavaTwitterIntegration extends Activity {
	
	/**
	 * Set by the first initialiseTwitter call and used by every callback and UI step, so
	 * initialiseTwitter must run before any other method here.
	 */
	private static UE3JavaApp javaApp = null;
	
	private static Twitter twitter = null;
	/**
	 * Fetched by initialiseTwitter while logged out, read by logInToTwitter and onResume, and
	 * cleared after a successful exchange so a later initialiseTwitter fetches a fresh one.
	 */
	private static RequestToken requestToken = null;
	
	private static String consumerKey = "";
	private static String consumerSecret = "";
	private static String preferencesName = "";
	private static SharedPreferences preferences = null;
	
	/**
	 * Mirror the "LoginToken" and "LoginSecret" preference entries; an empty value in either means
	 * there is no saved login.
	 */
	private static String authToken = "";
	private static String authSecret = "";
	private static boolean isLoggedIn = false;
	
	public static void OnTwitterMessageSendingCancelled()
	{
		javaApp.OnTwitterMessageSendingCancelled();
	}
	
	public static void OnTwitterMessageSendingFailed()
	{
		javaApp.OnTwitterMessageSendingFailed();
	}
	
	public static void OnTwitterMessageSendingSuccess()
	{
		javaApp.OnTwitterMessageSendingSuccess();
	}
	
	/**
	 * Returns false and shows nothing when not logged in; otherwise it only queues the dialog on
	 * the UI thread and returns true before the user answers, so the outcome arrives through the
	 * send, cancel or sign-out callbacks.
	 */
	public static boolean OpenTweetSheet(final String finalDefaultMessage, final String[] finalAttachedURLs, final String[] finalAttachedImages)
	{

		if ( !isLoggedInToTwitter() )
			return false;
		
		javaApp.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final EditText editText = new EditText(javaApp);
				editText.setText(finalDefaultMessage);
				editText.setMinLines(3);
				editText.setGravity(Gravity.TOP);
				
				AlertDialog dialog = new UE3AlertDialog(javaApp);
				dialog.setTitle(R.string.enter_message);
				dialog.setView(editText);
				dialog.setCancelable(false);
				
				// The icon comes from the first attached image's name plus "_icon", looked up as a
				// drawable, so an image "belt" uses drawable "belt_icon".
				if ( finalAttachedImages.length > 0 )
				{
					dialog.setIcon(javaApp.getResources().getIdentifier(finalAttachedImages[0] + "_icon", "drawable", 
					javaApp.getPackageName()));
				}
				else
				{
					dialog.setIcon(R.drawable.twitter_icon);
				}
				
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, javaApp.getString(R.string.send), new DialogInterface.OnClickListener() {
		            
					public void onClick(DialogInterface dialog, int which)
		            {
		            	SendTweetSheet(editText.getText().toString(), finalAttachedURLs, finalAttachedImages);
		            }
		        });
				 
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, javaApp.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						OnTwitterMessageSendingCancelled();
					}
				});
				
				// Signing out sends nothing, so the game is told the message was cancelled.
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, javaApp.getString(R.string.sign_out), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						UE3JavaTwitterIntegration.logOutOfTwitter();
						OnTwitterMessageSendingCancelled();
					}
				});
				
				dialog.show();
			}
		});
		
		return true;
	}
	
	/**
	 * Each URL is appended after a space, so "Hi" with URLs "a" and "b" becomes "Hi a b"; the post
	 * runs in an AsyncTask off the UI thread, and the true result only means it was queued.
	 */
	public static boolean SendTweetSheet(String message, String[] attachedURLs, final String[] finalAttachedImages)
	{
		Logger.LogOut("Twitter sending tweet sheet 1");
		
		for ( int i = 0; i < attachedURLs.length; ++i )
		{
			message += " " + attachedURLs[i];
		}
		
		final String finalMessage = message;
		
		javaApp.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							Logger.LogOut("Twitter sending tweet sheet 2");
							
							StatusUpdate status = new StatusUpdate(finalMessage);
							
							// Each image name is resolved to a drawable resource and opened as a
							// raw stream for setMedia.
							for ( int i = 0; i < finalAttachedImages.length; ++i )
							{
								// TODO: technically we should close the input stream
								
								InputStream is = javaApp.getResources().openRawResource(
								javaApp.getResources().getIdentifier(finalAttachedImages[i], "drawable",
								javaApp.getPackageName()));
								status.setMedia(finalAttachedImages[i], is);
							}
							
							Logger.LogOut("Twitter sending tweet sheet 3");
							
							// Any exception from building or posting the status reaches the catch
							// below and is reported as a failure.
							twitter.updateStatus(status);
							
							Logger.LogOut("Twitter message submitted: " + finalMessage);
							OnTwitterMessageSendingSuccess();
						}
						catch (Exception e)
						{
							Logger.LogOut("UE3JavaTwitterIntegration.SendTweetSheet() exception: " + e.getMessage());
							OnTwitterMessageSendingFailed();
						}
						return null;
					}
				}.execute(null, null, null);
			}
		});
		
		return true;
	}
	
	/**
	 * Both the key and the secret must be non-empty.
	 */
	public static boolean consumerAuthenticationSet()
	{
		if ( consumerKey.equals("") || consumerSecret.equals("") )
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Each piece is created only while still null, so repeated calls are cheap; the consumer keys
	 * are applied only when the client is created, so they must be set before the first call or
	 * before the next call after logOutOfTwitter drops the client.
	 */
	public static boolean initialiseTwitter(UE3JavaApp app)
	{
		if ( javaApp == null )
			javaApp = app;
		
		if ( twitter == null )
		{
			Logger.LogOut("Initialising Twitter");
			
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(consumerKey, consumerSecret);
		}
		
		if ( !consumerAuthenticationSet() )
		{
			return false;
		}
		
		// Preferences are read only once; isLoggedIn becomes true only when both the token and the
		// secret were saved.
		if ( preferences == null )
		{
			try
			{
				preferences = javaApp.getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
				
				authToken = preferences.getString("LoginToken", "");
				authSecret = preferences.getString("LoginSecret", "");
				
				if ( authToken.equals("") || authSecret.equals("") )
				{
					isLoggedIn = false;
				}
				else
				{
					isLoggedIn = true;
				}
				
			}
			catch (Exception e)
			{
				Logger.LogOut("UE3JavaTwitterIntegration.initialiseTwitter() exception: " + e.getMessage());
				Logger.LogOut("UE3JavaTwitterIntegration.initialiseTwitter() exception: " + e.getStackTrace());
			}
			
			// Restoring the saved token lets the client post without a new login.
			if ( isLoggedIn )
				twitter.setOAuthAccessToken(new AccessToken(authToken, authSecret));
		}
		
		if ( !isLoggedIn )
		{
			if ( requestToken == null )
			{
				try
				{
					// A failure here is reported to the game as a date/time error, yet the method
					// still returns true.
					requestToken = twitter.getOAuthRequestToken("oauth://realboxing");
				}
				catch (Exception e)
				{
					Logger.LogOut("UE3JavaTwitterIntegration.initialiseTwitter() exception: " + e.getMessage());
					Logger.LogOut("UE3JavaTwitterIntegration.initialiseTwitter() exception: " + e.getStackTrace());
					javaApp.OnTwitterDateTimeError();
				}
			}
		}
		
		return true;
	}
	
	public static boolean isLoggedInToTwitter()
	{
		return isLoggedIn;
	}
	
	/**
	 * Needs the request token from initialiseTwitter; without it the exception is only logged and
	 * no browser opens.
	 */
	public static void logInToTwitter()
	{
		try
		{
			String authenticationURL = requestToken.getAuthenticationURL();
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authenticationURL));
			
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, javaApp.getPackageName());
			
			javaApp.startActivity(intent);
		}
		catch (Exception e)
		{
			Logger.LogOut("UE3JavaTwitterIntegration.logInToTwitter() exception: " + e.getMessage());
			Logger.LogOut("UE3JavaTwitterIntegration.logInToTwitter() exception: " + e.getStackTrace());
		}
	}
	
	/**
	 * Clears the saved token, the fields and the client, so the next initialiseTwitter builds a
	 * new client and, with no request token left from a completed login, fetches one; preferences
	 * stay loaded, so the cleared entries are not read again.
	 */
	public static void logOutOfTwitter()
	{
		try
		{
			Editor editor = preferences.edit();
			
			editor.putString("LoginToken", "");
			editor.putString("LoginSecret", "");
			
			editor.commit();
		}
		catch (Exception e)
		{
			Logger.LogOut("UE3JavaTwitterIntegration.logOutOfTwitter() exception: " + e.getMessage());
		}
		
		authToken = "";
		authSecret = "";
		
		isLoggedIn = false;
		
		twitter = null;
	}
	
	/**
	 * preferencesName names the SharedPreferences file that initialiseTwitter reads the saved
	 * token from.
	 */
	public static void setConsumerAuthentication(String argConsumerKey, String argConsumerSecret, String argPreferencesName)
	{
		consumerKey = argConsumerKey;
		consumerSecret = argConsumerSecret;
		
		preferencesName = argPreferencesName;
	}
	
	@Override
	protected void onResume() {
	  super.onResume();  // Always call the superclass method first

	  // Only an intent with a data URI starts the token exchange, which runs in the background
	  // using the shared static state.
	  final Intent intent = getIntent();
	  
	  if ( intent != null )
	  {
		  if ( intent.getData() != null )
		  {
			  javaApp.handler.post(new Runnable()
			  {
				  @Override
				  public void run()
				  {
					  new AsyncTask<Void, Void, Void>()
					  {
						  @Override
						  protected Void doInBackground(Void... params)
						  {
							  try
							  {
								  Logger.LogOut("Twitter: OnResume");
								  
								  Uri uri = intent.getData();			
								  // The verifier sent back with the OAuth callback is needed to
								  // turn the request token into an access token.
								  String oauthVerifier = uri.getQueryParameter("oauth_verifier");
								
								  AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
								
								  twitter.setOAuthAccessToken(accessToken);
								
								  // The request token is used up once exchanged.
								  requestToken = null;
								
								  // Saving the token lets a later initialiseTwitter restore the
								  // login without the browser.
								  Editor editor = preferences.edit();
								
								  editor.putString("LoginToken", accessToken.getToken());
								  editor.putString("LoginSecret", accessToken.getTokenSecret());
								
								  editor.commit();
								
								  authToken = accessToken.getToken();
								  authSecret = accessToken.getTokenSecret();
								
								  isLoggedIn = true;
								
								  Logger.LogOut("Successfully logged into Twitter.");
							  }
							  catch (Exception e)
							  {
								  Logger.LogOut("UE3JavaTwitterIntegration.onResume() exception: " + e.getMessage());
							  }
							  return null;
						  }
					  }.execute(null, null, null);
				  }
			  });
		  }
	  }

	  // The activity finishes at once without waiting for the background exchange.
	  finish();
	}
}
