/*
 * Tracks whether the game is connected to Google Play Games, and connects or disconnects through
 * two reusable tasks. Signing in starts SignInTask, which calls connect on the shared
 * GoogleApiClient. The client then reports back in one of two ways: ConnectionStateListener on
 * connection, which marks the task successful, or the task's OnConnectionFailedListener, which
 * launches a resolution activity whose result returns through onActivityResult and reconnects,
 * cancels or fails. SignOutTask optionally calls Games.signOut, then disconnects and refreshes the
 * state. Installation needs the internet-connection subsystem already installed, and losing
 * internet while signed in triggers a sign-out.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GooglePlayServices5SignInSubsystem extends GooglePlayServices.Subsystem<GooglePlayServices5> implements GooglePlayServices.ISignInSubsystem
{
	/**
	 * Reusable connect task; its nested ConnectionCallbacksListener is registered on the API
	 * client as the connection-failed listener during installation.
	 */
	protected SignInTask mSignInTask = new SignInTask(this);
	protected SignOutTask mSignOutTask = new SignOutTask(this);
	protected ConnectionStateListener mConnectionStateListener = new ConnectionStateListener(this);
	protected UpdateSignInStateOnInternetConnectionStateChange mUpdateSignInStateOnInternetConnectionStateChange = new UpdateSignInStateOnInternetConnectionStateChange(this);
	/**
	 * Cached sign-in flag, written only by updateSignInState from GoogleApiClient.isConnected(),
	 * so it can lag behind the client between refreshes.
	 */
	protected boolean mIsSignedIn = false;


	/*
	 * Overrides
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The sign-in task sees every activity result first and ignores any request code other
		// than the sign-in resolution code; the result codes below are checked regardless of
		// request code.
		mSignInTask.onActivityResult(requestCode, resultCode, intent);
        Logger.LogOut("GPS  signInSubsystem onActivityResult()");

        // handle possible error results
        if (resultCode == 10002)
        {
            Logger.LogOut("GPS  signInSubsystem onActivityResult() RESULT_SIGN_IN_FAILED");
            // Sign-in-failed and reconnect-required results disconnect without Games.signOut. The
            // flag is read by the sign-out task's whenStarted and cleared after the start, which
            // is refused while signed out.
            mSignOutTask.setDisableGameLogout(true);
            getSignOutTask().start();
            mSignOutTask.setDisableGameLogout(false);
        }

        // The results logged as app-misconfigured, license-failed and network-failure are only
        // logged and leave the connection as it is.
        if (resultCode == 10004)
        {
            Logger.LogOut("GPS  signInSubsystem onActivityResult() RESULT_APP_MISCONFIGURED");
        }

        if (resultCode == 10003)
        {
            Logger.LogOut("GPS  signInSubsystem onActivityResult() RESULT_LICENSE_FAILED");
        }

        if (resultCode == 10006)
        {
            Logger.LogOut("GPS  signInSubsystem onActivityResult() RESULT_NETWORK_FAILURE");
        }

        // The result logged as reconnect-required takes the same disconnect-without-Games.signOut
        // path as the sign-in-failed result above.
        if (resultCode == 10001)
        {
            Logger.LogOut("GPS  signInSubsystem onActivityResult() RECONNECT_REQUIRED");
            mSignOutTask.setDisableGameLogout(true);
            getSignOutTask().start();
            mSignOutTask.setDisableGameLogout(false);
        }
	}

	@Override
	public void onApplicationPause()
	{
		// Do nothing
	}

	@Override
	public void onApplicationResume()
	{
        Logger.LogOut("GPS signInSubsystem onApplicationResume() ");
        // Only while signed in, this asks each leaderboard that exists to reload the current
        // player's score row, looking up ids 0 to 5 (entry 1 gives id 0, entry 6 gives id 5). This
        // check uses the flag cached before this resume, because the refresh comes after the loop.
        if(isSignedIn())
        {
            int[] lbs_to_test = {1, 2, 3, 4, 5, 6};  //1-6 leaderboards , in group 1 - 6
            for (int k = 0; k < lbs_to_test.length; k++)
            {
                int test_lb = lbs_to_test[k];

                GooglePlayServices.ILeaderboardsSubsystem LeaderboardsSubSystem = mGooglePlayServices.getLeaderboardsSubsystem();
                GooglePlayServices.ILeaderboard leaderboard = LeaderboardsSubSystem.getLeaderboardWithId(test_lb - 1);
                if (leaderboard != null)
                {
                    GooglePlayServices.ILeaderboard.IScoresLoader currentScoreRow = leaderboard.getCurrentPlayerScoreRow();
                    currentScoreRow.getTask().start();
                }
            }
        }

		// Update SignIn state
		updateSignInState();

        Logger.LogOut("GPS signInSubsystem onApplicationResume() Google account is Signed: " + String.valueOf(mIsSignedIn));
	}

	@Override
    public void onApplicationStart()
	{
        // Do nothing
	}

	@Override
	public void onApplicationStop()
	{
		// Do nothing
	}

	@Override
	protected boolean whenInstalledInGooglePlayServices()
	{
		// Add some callbacks to Google Play Services
		getGooglePlayServices().getGoogleApiClient().registerConnectionCallbacks(mConnectionStateListener);
		// Connection failures go to the sign-in task's listener, while success and suspension go
		// to the ConnectionStateListener registered just above.
		getGooglePlayServices().getGoogleApiClient().registerConnectionFailedListener(mSignInTask.mConnectionCallbacksListener);

		// Make sure that an Internet Connection Subsystem has already been installed
		if (getGooglePlayServices().isSubsystemInstalled(GooglePlayServices.SubsystemType.INTERNET_CONNECTION))
			getGooglePlayServices().getInternetConnectionSubsystem().getInternetConnectionStateUpdateTask().addCallbackListener(mUpdateSignInStateOnInternetConnectionStateChange, true);

		else
		{
            // Installation requires the internet-connection subsystem first; the client callbacks
            // above are already registered by the time this throws.
            Logger.LogOut("GPS Google play services 5: installing SignInSubsystem without InternetConnectionSubsystem installed.");
            throw new RuntimeException("Google play services 5: installing SignInSubsystem without InternetConnectionSubsystem installed.");
		}

		// Assume success
		return true;
	}


	/*
	 * Public Functions
	 */

	@Override
	public CommonTask<?> getSignInTask()
	{
		return mSignInTask;
	}

	@Override
	public CommonTask<?> getSignOutTask()
	{
		return mSignOutTask;
	}

	@Override
    public GooglePlayServices.SubsystemType getSubsystemType()
	{
		return GooglePlayServices.SubsystemType.SIGN_IN;
	}

	@Override
	public boolean isSignedIn()
	{
        Logger.LogOut("GPS5 Marlo Debug: IsSignedIn() result:" + String.valueOf(mIsSignedIn));
		return mIsSignedIn;
	}

	@Override
	public boolean signIn()
	{
		Logger.LogOut("GPS5 Marlo Debug: signIn()");
		return getSignInTask().start();
	}

	@Override
	public boolean signOut()
	{
		Logger.LogOut("GPS5 Marlo Debug: signOut()");
		return getSignOutTask().start();
	}


	/*
	 * Protected Functions
	 */

	/*
	 * Updates the current sign in state and returns the new sign in state.
	 */
	protected boolean updateSignInState()
	{
		// The only writer of mIsSignedIn: signed in means the shared client reports isConnected,
		// so a client that is still connecting counts as signed out.
		mIsSignedIn = getGooglePlayServices().getGoogleApiClient().isConnected();

		return mIsSignedIn;
	}


	/*
	 * Helper Classes
	 */

	protected static class SignInTask extends CommonTask<SignInTask>
	{
		protected GooglePlayServices5SignInSubsystem mSignInSubsystem = null;
		protected ConnectionCallbacksListener mConnectionCallbacksListener = new ConnectionCallbacksListener(this);

		public SignInTask (GooglePlayServices5SignInSubsystem signInSubsystem)
		{
			mSignInSubsystem = signInSubsystem;
		}

		@Override
		public boolean isAvailable()
		{
			// Refuses a start while one is running, without a subsystem, once signed in, or while
			// the client is connecting; the checks run in that order, so the null check comes
			// before any use of the subsystem.
			boolean return_val;

			if (isInProgress())
			{
                Logger.LogOut("GPS5 Marlo Debug: SignInTask::isAvailable() == false : isInProgress()");
                return_val = false;
			}
			else if (mSignInSubsystem == null)
			{
                Logger.LogOut("GPS5 Marlo Debug: SignInTask::isAvailable() == false : mSignInSubsystem == null");
                return_val = false;
			}
			else if (mSignInSubsystem.isSignedIn())
			{
                Logger.LogOut("GPS5 Marlo Debug: SignInTask::isAvailable() == false : mSignInSubsystem.isSignedIn()");
                return_val = false;
			}
			else if (mSignInSubsystem.getGooglePlayServices().getGoogleApiClient().isConnecting())
			{
                Logger.LogOut("GPS5 Marlo Debug: SignInTask::isAvailable() == false : isConnecting()");
                return_val = false;
			}
			else
				return_val = true;


			return return_val;
		}

		@Override
		public boolean isCancellable()
		{
			return true;
		}

		@Override
		public boolean isPausable()
		{
			return false;
		}

		@Override
		public boolean isReusable()
		{
			return true;
		}

		@Override
		public boolean isSupported()
		{
			return true;
		}

		/**
		 * Handles the result of the resolution activity launched by onConnectionFailed. RESULT_OK
		 * reconnects, and the task then finishes through the connection callbacks; cancel and any
		 * other code refresh the flag and end the task as cancelled or failed.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			// The request code used when starting the connection resolution
			if (requestCode == GooglePlayServices5.GOOGLE_PLAY_SERVICES_SIGN_IN_RESOLUTION)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					Logger.LogOut("GPS5 Marlo Debug: onActivityResult: resultCode == Activity.RESULT_OK");
					// After a resolution the client reconnects; onConnected then marks the task
					// successful, or onConnectionFailed may start another resolution.
					mSignInSubsystem.getGooglePlayServices().getGoogleApiClient().connect();
				}

				else if (resultCode == Activity.RESULT_CANCELED)
				{
					Logger.LogOut("GPS5 Marlo Debug: onActivityResult: resultCode == Activity.RESULT_CANCELED");
					mSignInSubsystem.updateSignInState();
					cancel();
				}

				else
				{
					Logger.LogOut("GPS5 Marlo Debug: onActivityResult: resultCode == " + resultCode);
					mSignInSubsystem.updateSignInState();
					fail();
				}
			}

			else // strange stuff going on
			{
				Logger.LogOut("GPS5 Marlo Debug: strange stuff going on: requestCode =" + requestCode );
			}
		}

		@Override
		protected boolean whenStarted()
		{
            Logger.LogOut("GPS5 Marlo Debug: SignInTask::whenStarted()");
			// This only starts the asynchronous connect; the outcome arrives later through
			// ConnectionStateListener or ConnectionCallbacksListener, which call success or fail.
			mSignInSubsystem.getGooglePlayServices().getGoogleApiClient().connect();
			return true;
		}

		@Override
		protected boolean whenSuccessful()
		{
            // Success stands only if the cached flag says signed in; onConnected refreshes that
            // flag before calling success so that this check sees the connection.
            Logger.LogOut("GPS5 Marlo Debug: SignInTask::whenSuccessful()");
			// Success is sign in
			return mSignInSubsystem.isSignedIn();
		}

		class ConnectionCallbacksListener implements GoogleApiClient.OnConnectionFailedListener
		{
			protected SignInTask mSignInTask = null;
            ConnectionResult resultGlobal;

			public ConnectionCallbacksListener(SignInTask signInTask)
			{
				mSignInTask = signInTask;
			}

			@Override
			public void onConnectionFailed(ConnectionResult result)
			{
                Logger.LogOut("GPS5 Marlo Debug: ConnectionCallbacksListener::onConnectionFailed()");
                Logger.LogOut("---");
                resultGlobal = result;

                if (!result.isSuccess())
                {
                    Logger.LogOut("result.isSuccess() = false");
                    // A resolvable failure launches the library's resolution UI on the game
                    // activity with the sign-in resolution request code. The outcome comes back
                    // through the subsystem's onActivityResult to SignInTask.onActivityResult.
                    if (result.hasResolution())
                    {
                        Logger.LogOut("result.hasResolution() = true");
                        try
                        {
                            Logger.LogOut("GPS5 Marlo Debug: what activity is the target: " + mSignInTask.mSignInSubsystem.getGooglePlayServices().getActivity().toString());
                            result.startResolutionForResult(mSignInTask.mSignInSubsystem.getGooglePlayServices().getActivity(), GooglePlayServices5.GOOGLE_PLAY_SERVICES_SIGN_IN_RESOLUTION);
                        }
                        catch (IntentSender.SendIntentException resolutionCanceled)
                        {
                            // If the resolution intent cannot be sent, the flag is refreshed and
                            // the task fails, just as for an unresolvable failure.
                            Logger.LogOut("SendIntentException: " + resolutionCanceled);

                            // failed resolution, return as if we aren't signed in.
                            mSignInTask.mSignInSubsystem.updateSignInState();
                            mSignInTask.fail();
                        }
                    }
                    else
                    {
                        Logger.LogOut("result.hasResolution() = false");

                        // We aren't signed in
                        mSignInTask.mSignInSubsystem.updateSignInState();
                        mSignInTask.fail();
                    }
                }
                else
                {
                    Logger.LogOut("result.isSuccess() = true");
                }
                Logger.LogOut("---");
			}
		}
	}

	protected class SignOutTask extends CommonTask<SignOutTask>
	{
		protected GooglePlayServices5SignInSubsystem mSignInSubsystem = null;
		/**
		 * When true, whenStarted only disconnects and skips Games.signOut; whenStarted sets it
		 * back to false after each use.
		 */
		protected boolean mDisableGameLogout = false;

		public SignOutTask(GooglePlayServices5SignInSubsystem signInSubsystem)
		{
			mSignInSubsystem = signInSubsystem;
		}

		@Override
		public boolean isAvailable()
		{
			// Mirror of the sign-in checks: sign-out is refused unless a subsystem exists, the
			// user is signed in and the client is not connecting.
			if (isInProgress())
				return false;

			if (mSignInSubsystem == null)
				return false;

			if (!mSignInSubsystem.isSignedIn())
				return false;

			if (mSignInSubsystem.getGooglePlayServices().getGoogleApiClient().isConnecting())
				return false;

			return true;
		}

		@Override
		public boolean isCancellable()
		{
			return false;
		}

		@Override
		public boolean isPausable()
		{
			return false;
		}

		@Override
		public boolean isReusable()
		{
			return true;
		}
		@Override
		public boolean isSupported()
		{
			return true;
		}

		public void setDisableGameLogout(boolean disableGameLogout)
		{
			mDisableGameLogout = disableGameLogout;
		}

		@Override
		protected void whenFinished()
		{
			// Refreshes the cached flag from the client once the sign-out ends, after the
			// disconnect in whenStarted.
			mSignInSubsystem.updateSignInState();
		}

		@Override
		protected boolean whenStarted()
		{
			// An exception from Games.signOut is only logged, so the disconnect below still runs.
			try
			{
				// Sign out and disconnect
				if (!mDisableGameLogout) Games.signOut(mSignInSubsystem.getGooglePlayServices().getGoogleApiClient());
			}
			catch (Exception e)
			{
				Logger.LogOut("GPS5 SignOutTaskn Exception: "+e);
			}

			// The disconnect runs even when Games.signOut was skipped or threw. The flag is then
			// reset, so the next sign-out calls Games.signOut unless the flag is set again. The
			// task is marked successful right away, without waiting for any callback.
			mSignInSubsystem.getGooglePlayServices().getGoogleApiClient().disconnect();
			setDisableGameLogout(false);

			// Assume success
			success();
			return true;
		}
	}

	protected static class ConnectionStateListener implements GoogleApiClient.ConnectionCallbacks
	{
		protected GooglePlayServices5SignInSubsystem mSignInSubsystem = null;

		public ConnectionStateListener(GooglePlayServices5SignInSubsystem signInSubsystem)
		{
			mSignInSubsystem = signInSubsystem;
		}

		@Override
		public void onConnected(Bundle bundle)
		{
            Logger.LogOut("GPS5 Marlo Debug: ConnectionStateListener::onConnected()");
			// Update our sign in state
			mSignInSubsystem.updateSignInState();
			// Invitations reach the multiplayer object while the client is connected.
			if (mSignInSubsystem.getGooglePlayServices().mMultiplayer != null)
				Games.Invitations.registerInvitationListener(mSignInSubsystem.getGooglePlayServices().getGoogleApiClient(), mSignInSubsystem.getGooglePlayServices().mMultiplayer);
			// Refreshing the flag before calling success matters: SignInTask.whenSuccessful reads
			// isSignedIn, which would otherwise still be false.
			mSignInSubsystem.getSignInTask().success();
		}

		@Override
		public void onConnectionSuspended(int cause)
		{
            Logger.LogOut("GPS5 Marlo Debug: ConnectionStateListener::onConnectionSuspended()");
			// Update our sign in state
			mSignInSubsystem.updateSignInState();
			// A suspension refreshes the flag from the client and then fails the sign-in task.
			mSignInSubsystem.getSignInTask().fail();
		}
	}

	protected static class UpdateSignInStateOnInternetConnectionStateChange extends CommonTask.CallbacksListener
	{
		protected GooglePlayServices5SignInSubsystem mSignInSubsystem = null;

		public UpdateSignInStateOnInternetConnectionStateChange(GooglePlayServices5SignInSubsystem signInSubsystem)
		{
			mSignInSubsystem = signInSubsystem;
		}

		@Override
		protected void onFinished(CommonTask task)
		{
			// Runs after each internet-state update finishes. Losing the connection while signed
			// in starts a sign-out, which calls Games.signOut because the disable flag is not set
			// on this path.
			if (mSignInSubsystem.isSignedIn() && !mSignInSubsystem.getGooglePlayServices().getInternetConnectionSubsystem().hasInternetConnection())
				mSignInSubsystem.signOut();
		}
	}
}
