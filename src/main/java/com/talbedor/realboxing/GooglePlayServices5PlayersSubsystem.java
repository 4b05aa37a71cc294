/*
 * Exposes the Google Play Games player who is currently signed in. On installation it attaches a
 * listener to the sign-in subsystem's sign-in task. After each successful sign-in, that listener
 * reads the current player from the connected API client and loads the player's id and display
 * name into the shared GPSPlayer, and the getters report that player's loaded flag and loading
 * task. Installation requires the sign-in subsystem to be installed first and throws otherwise.
 * The friends array starts empty, and callers only ever receive a fresh copy of it.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class GooglePlayServices5PlayersSubsystem extends GooglePlayServices.Subsystem<GooglePlayServices5> implements GooglePlayServices.IPlayersSubsystem
{
	/**
	 * The sign-in listener fills this object in place, so the loaded flag and loading task
	 * returned below both come from this same instance.
	 */
	protected GPSPlayer mCurrentPlayer = new GPSPlayer();
	/**
	 * Starts as a zero-length array, so getCurrentPlayerFriends returns an empty array rather than
	 * null until friends are assigned.
	 */
	protected GPSPlayer[] mCurrentPlayerFriends = new GPSPlayer[0];
	protected boolean mCurrentPlayerFriendsLoaded = false;
	/**
	 * Built with a reference to this subsystem so that its callback can reach mCurrentPlayer; it
	 * is registered on the sign-in task during installation.
	 */
	protected UpdatePlayersSubsystemOnSignIn mUpdatePlayersSubsystemOnSignIn = new UpdatePlayersSubsystemOnSignIn(this);


	/*
	 * Overrides
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Do nothing
	}

	@Override
	public void onApplicationPause()
	{
		// Do nothing
	}

	@Override
	public void onApplicationResume()
	{
		// Do nothing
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
		// Make sure that the Sign-In Subsystem has already been installed
		if (getGooglePlayServices().isSubsystemInstalled(GooglePlayServices.SubsystemType.SIGN_IN))
			getGooglePlayServices().getSignInSubsystem().getSignInTask().addCallbackListener(mUpdatePlayersSubsystemOnSignIn, true);

		else
		{
            Logger.LogOut("GPS Google play services 5: installing PlayersSubsystem without SignInSubsystem installed.");
            throw new RuntimeException("Google play services 5: installing PlayersSubsystem without SignInSubsystem installed.");
		}

		// Assume success
		return true;
	}


	/*
	 * Public Functions
	 */

	@Override
	public GooglePlayServices.IPlayer getCurrentPlayer()
	{
		return mCurrentPlayer;
	}

	public GooglePlayServices.IPlayer [] getCurrentPlayerFriends()
	{
        //inject the currentPlayerFriends from the internal array into a new array that the caller
        //can't access (because they can't see the internals).
        GooglePlayServices.IPlayer[] friends = new GooglePlayServices.IPlayer[mCurrentPlayerFriends.length];

        for(int i=0; i<mCurrentPlayerFriends.length; i++)
        {
            friends[i] = mCurrentPlayerFriends[i];
        }

        return friends;
	}

	@Override
	public CommonTask<?> getCurrentPlayerLoadingTask()
	{
		return mCurrentPlayer.getLoadingTask();
	}

	@Override
    public GooglePlayServices.SubsystemType getSubsystemType()
	{
		return GooglePlayServices.SubsystemType.PLAYERS;
	}

	public boolean isCurrentPlayerFriendsLoaded()
	{
		return mCurrentPlayerFriendsLoaded;
	}

	@Override
	public boolean isCurrentPlayerLoaded()
	{
		return mCurrentPlayer.isLoaded();
	}


	/*
	 * Helper Classes
	 */

	protected static class UpdatePlayersSubsystemOnSignIn extends CommonTask.CallbacksListener
	{
		protected GooglePlayServices5PlayersSubsystem mPlayersSubsystem = null;

		public UpdatePlayersSubsystemOnSignIn (GooglePlayServices5PlayersSubsystem playersSubsystem)
		{
			mPlayersSubsystem = playersSubsystem;
		}

		@Override
		protected void onSuccess(CommonTask task)
		{
            // Runs after the sign-in task succeeds, so the API client is expected to be connected;
            // if the lookup still returns null, the current player is left unchanged.
            Player googleCurrentPlayer = Games.Players.getCurrentPlayer(mPlayersSubsystem.getGooglePlayServices().getGoogleApiClient());

            if (googleCurrentPlayer != null)
            {
                // The id and display name are loaded into the player before its loading task is
                // connected to this subsystem.
                mPlayersSubsystem.mCurrentPlayer.loadFromData(googleCurrentPlayer.getPlayerId(), googleCurrentPlayer.getDisplayName());
                mPlayersSubsystem.mCurrentPlayer.connectLoadingTask(mPlayersSubsystem);
            }
		}
	}
}
