/*
 * Holds one player's id and display name. These are filled either directly through loadFromData or
 * by a LoadingTask that fetches the player from Play Games. connectLoadingTask replaces any
 * existing task with a new one bound to a players subsystem, and disconnectLoadingTask cancels the
 * task and detaches it. On success, the task copies the first returned player into its owning
 * GPSPlayer and then releases the result buffer.
 */
package com.talbedor.realboxing;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

class GPSPlayer implements GooglePlayServices.IPlayer
{

/**
 * Null until a connectLoadingTask call creates a task.
 */
protected LoadingTask mLoadingTask = null;
/**
 * Set only by loadFromData, which both the task and ScoreRow use.
 */
protected boolean mLoaded = false;
protected String mId = "";
protected String mUsername = "";

public boolean connectLoadingTask(
    GooglePlayServices5PlayersSubsystem zPlayersSubsystem,
    String loadPlayerId
)
{
    boolean status = true;

    // Any earlier task is cancelled and detached from its subsystem before a new one can take its
    // place.
    if(mLoadingTask != null)

	disconnectLoadingTask();

    if(getId() != "")

	status = false;

    else
    {
    mLoadingTask = new LoadingTask(zPlayersSubsystem, this, loadPlayerId);
    }

    return status;
}
public boolean connectLoadingTask(GooglePlayServices5PlayersSubsystem zPlayersSubsystem)
{
    boolean status = true;

    if(mLoadingTask != null)

	disconnectLoadingTask();

    if(getId() == "")

	status = false;

    else
    {
	// This overload loads the player by the id already stored on this object.
	mLoadingTask = new LoadingTask(zPlayersSubsystem, this, getId());
    }

    return status;
}

public void disconnectLoadingTask()
{
    if(mLoadingTask != null)
    {

	mLoadingTask.disconnectFromPlayersSubsystem();
	mLoadingTask = null;
	}
}

public String getId(){ return mId; }

public CommonTask<?> getLoadingTask(){ return mLoadingTask; }

public String getUsername(){ return mUsername; }

public boolean isLoaded(){ return mLoaded; }

public void loadFromData(String id, String username)
{
    mId = id;
    mUsername = username;
    mLoaded = true;
}


protected class LoadingTask extends GooglePlayServices5.PendingResultTaskReleasable<LoadingTask, Players.LoadPlayersResult>
{
    protected GPSPlayer mGPSPlayer = null;
    protected String mLoadPlayerId = "";
    protected GooglePlayServices5PlayersSubsystem mPlayersSubsystem = null;

    public LoadingTask(
	GooglePlayServices5PlayersSubsystem zPlayersSubsystem,
	GPSPlayer zGPSPlayer,
    String loadPlayerId
    )
    {
	super();
	mGPSPlayer = zGPSPlayer;
    mLoadPlayerId = loadPlayerId;
	mPlayersSubsystem = zPlayersSubsystem;
    }

    protected void disconnectFromPlayersSubsystem()
    {
	cancel();
	mPlayersSubsystem = null;
    }

    /**
     * After disconnectFromPlayersSubsystem clears the subsystem, the task reports itself
     * unavailable.
     */
    public boolean isAvailable(){ return super.isAvailable() && mGPSPlayer != null && mPlayersSubsystem != null; }

    protected PendingResult<Players.LoadPlayersResult> startPendingResult()
    {
	// Once the subsystem has been cleared, no request is built and null is returned.
	return mPlayersSubsystem == null || mLoadPlayerId == "" ? null : Games.Players.loadPlayer(
	    mPlayersSubsystem.getGooglePlayServices().getGoogleApiClient(),
        mLoadPlayerId
	);
    }

    protected boolean whenSuccessful()
    {
	boolean status = true;

	if(mResult == null)

	    status = false;

	else
	{
	    // A failed status or an empty player buffer returns false and leaves the player's fields
	    // unchanged.
	    if(!mResult.getStatus().isSuccess())

		status = false;

	    else if(mResult.getPlayers().getCount() < 1)

		status = false;

	    else
	    {
		Player player = mResult.getPlayers().get(0);

		mGPSPlayer.loadFromData(player.getPlayerId(), player.getDisplayName());

		// The buffer is released after the id and name have been copied out as strings.
		mResult.getPlayers().release();
	    }
	}

	return status;
    }
}
}
