/*
 * Wraps one Google Play Games leaderboard, addressed by its Play Services id, behind the
 * GooglePlayServices.ILeaderboard interface. Each query method returns a new ScoresLoader whose
 * anonymous subclass overrides a start hook. The loader's Task or TaskPlayer calls that hook to
 * get a PendingResult, and on success turns the returned scores into ScoreRow objects stored on
 * the loader along with a loaded flag. Score submission uses the same pattern through
 * ScoreSubmitter and its Task, which records whether the score was accepted and whether it set a
 * new all-time best. Time span and collection are read from the loader's Parameters when the
 * request starts.
 */
package com.talbedor.realboxing;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;

class GPSLeaderboard implements GooglePlayServices.ILeaderboard
{

/**
 * Every request reaches the Google API client through this subsystem, via
 * getGooglePlayServices().getGoogleApiClient().
 */
private GooglePlayServices5LeaderboardsSubsystem mLeaderboardsSubsystem = null;
private String mGPSId = ""; // Google Play Services Leaderboard ID
/**
 * Internal numeric id returned by getId, kept apart from the Play Services string id above.
 */
private int mId = 0; // Leaderboard ID
/**
 * Stays empty until setFromLeaderboard copies the display name in.
 */
private String mName = "";
private ScoreRow[] mLoadedRows = null;

public GPSLeaderboard(
    GooglePlayServices5LeaderboardsSubsystem zLeaderboardsSubsystem,
    int zId,
    String zGPSId
)
{
    super();
    mLeaderboardsSubsystem = zLeaderboardsSubsystem;
    mId = zId;
    mGPSId = zGPSId;
}

/**
 * The loader asks for scores centred on the signed-in player, and positions becomes the maxResults
 * argument of loadPlayerCenteredScores.
 */
public GooglePlayServices.ILeaderboard.IScoresLoader getCurrentPlayerNeighbourRows(int positions)
{

    return (new ScoresLoader(this){
        private int mRange = 0;
        // A method declared only in an anonymous class can still be called directly on the
        // creation expression, so passArguments stores the range and hands back the same loader.
        public ScoresLoader passArguments(int range){ mRange = range; return this; }
        protected PendingResult<Leaderboards.LoadScoresResult> startTaskPendingResult(){
            PendingResult<Leaderboards.LoadScoresResult> result = null;

            try {
                // When Games.Leaderboards is null, result stays null, so the task's
                // startPendingResult gets no pending request.
                if(Games.Leaderboards != null)
                {
                    Logger.LogOut(
                            "GPS Leaderboards "+
                                    " "+
                                    mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient()+
                                    "\n isConnected "+mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient().isConnected()+
                                    "\n getGPSId "+mGPSLeaderboard.getGPSId()+
                                    "\n getGPSTimeSpan "+getGPSTimeSpan()+
                                    "\n getGPSCollection "+getGPSCollection() +
                                    "\n mRange "+mRange
                    );

                    // forceReload is true, so these rows are fetched from the server rather than
                    // taken from the local cache.
                    result = Games.Leaderboards.loadPlayerCenteredScores(
                            mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient(),
                            mGPSLeaderboard.getGPSId(),
                            getGPSTimeSpan(),
                            getGPSCollection(),
                            mRange,
                            true
                    );


                }
                else
                {
                    Logger.LogOut("GPS  @@@@@ SEBA CRASH 2 ");
                }
            }
            catch (Exception e)
            {
                Logger.LogOut("GPS Leaderboards 2 Exception");
                // Any exception while building the request signs the player out and returns null.
                mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getSignInSubsystem().signOut();
            }
            return result;
        }
    }).passArguments(positions);
}

/**
 * The loader yields a single row for the signed-in player, through
 * loadCurrentPlayerLeaderboardScore and TaskPlayer.
 */
public GooglePlayServices.ILeaderboard.IScoresLoader getCurrentPlayerScoreRow()
{

    return (new ScoresLoader(this){

        // This override is required because the base getTask returns mLoadingTask, which would
        // call startTaskPendingResult. In this subclass that hook still returns null.
        @Override
        public CommonTask <?> getTask() {
            return mLoadingTaskPlayer;
        }

        @Override
        protected PendingResult<Leaderboards.LoadPlayerScoreResult> startTaskPendingResultPlayer() {

            PendingResult<Leaderboards.LoadPlayerScoreResult> result = null;

            try {

                if(Games.Leaderboards != null)
                {


                    Logger.LogOut(
                            "GPS getCurrentPlayerScoreRow Leaderboards "+
                                    " "+
                                    mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient()+
                                    "\n isConnected "+mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient().isConnected()+
                                    "\n getGPSId "+mGPSLeaderboard.getGPSId()+
                                    "\n getGPSTimeSpan "+getGPSTimeSpan()+
                                    "\n getGPSCollection "+getGPSCollection()
                    );

                    // No result count is passed: the call returns at most the one score of the
                    // signed-in player for the chosen span and collection.
                    result = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
                            mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient(),
                            mGPSLeaderboard.getGPSId(),
                            getGPSTimeSpan(),
                            getGPSCollection()
                    );
                }
                else
                {
                    Logger.LogOut("GPS  @@@@@ SEBA CRASH ");
                }


            }
            catch (Exception e)
            {
                Logger.LogOut("GPS Leaderboards Exception");
                mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getSignInSubsystem().signOut();

            }

            return result;



        }
    });
}

public String getGPSId(){ return mGPSId; }

public int getId(){ return mId; }

public String getName(){ return mName; }

public GooglePlayServices.ILeaderboard.IScoresLoader getScoreRowAtPosition(int position)
{
    return null;
}

public GooglePlayServices.ILeaderboard.IScoresLoader getScoreRowOfPlayerWithId(String playerId)
{
    return null;
}

public GooglePlayServices.ILeaderboard.IScoresLoader getScoreRowRange(int positionFrom, int positionTo)
{
    return null;
}

/**
 * Requests the best mPositions scores from the top of the board, with forceReload false, so cached
 * data may be returned.
 */
public GooglePlayServices.ILeaderboard.IScoresLoader getTopRowsRange(int positions)
{

    return (new ScoresLoader(this) {
            private int mPositions = 0;
            public ScoresLoader passArguments(int positions)
            {
                mPositions = positions;
                return this;
            }

            protected PendingResult<Leaderboards.LoadScoresResult> startTaskPendingResult()
            {


                Logger.LogOut("GPS   "+
                        mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient().isConnected()+
                        " "+mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient()
                );
                return Games.Leaderboards.loadTopScores(

                    mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient(),
                    mGPSLeaderboard.getGPSId(),
                    getGPSTimeSpan(),
                    getGPSCollection(),
                    mPositions,
                    false
                );
            }
    }).passArguments(positions);
}

/**
 * Only the display name is taken from the Leaderboard object.
 */
protected void setFromLeaderboard(Leaderboard zLeaderboard)
{
	mName = zLeaderboard.getDisplayName();
}

/**
 * Each call makes a new submitter, and nothing is sent until its task is run.
 */
public GooglePlayServices.ILeaderboard.IScoreSubmitter submitScore(long score)
{
    return new ScoreSubmitter(this, score);
}

/**
 * Holds one score to send plus the outcome flags. Those flags stay false until Task.whenSuccessful
 * fills them.
 */
public static class ScoreSubmitter implements GooglePlayServices.ILeaderboard.IScoreSubmitter
{
    protected GPSLeaderboard mGPSLeaderboard = null;
    protected Task mSubmissionTask = new Task(this);
    protected boolean mIsScoreSubmitted = false;
    protected long mScore = 0;
    protected boolean mIsHighScore = false;

    public ScoreSubmitter(GPSLeaderboard zGPSLeaderboard, long score)
    {
        mGPSLeaderboard = zGPSLeaderboard;
        mScore = score;
    }

    public GooglePlayServices.ILeaderboard getLeaderboard(){ return mGPSLeaderboard; }

    public long getSubmittedScore(){ return mScore; }

    public CommonTask<?> getTask(){ return mSubmissionTask; }

    public boolean isNewHighScore(){ return mIsHighScore; }

    public boolean isScoreSubmitted(){ return mIsScoreSubmitted; }

    protected PendingResult<Leaderboards.SubmitScoreResult> startTaskPendingResult()
    {


        Logger.LogOut("GPS ScoreSubmitter  "+
            mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient().isConnected()+
            " "+mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient()+
            " "+mScore+
            " "+mGPSLeaderboard.getGPSId()


        );
        // submitScoreImmediate sends the score at once, and its result carries the submission data
        // read in whenSuccessful.
        return Games.Leaderboards.submitScoreImmediate(
            mGPSLeaderboard.mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient(),
            mGPSLeaderboard.getGPSId(),
            mScore
        );
    }

    private static class Task extends GooglePlayServices5.PendingResultTaskReleasable<Task, Leaderboards.SubmitScoreResult>
    {
        private ScoreSubmitter mScoreSubmitter = null;

        public Task(ScoreSubmitter zScoreSubmitter)
        {
            mScoreSubmitter = zScoreSubmitter;
        }

        protected PendingResult<Leaderboards.SubmitScoreResult> startPendingResult()
        {
            // A null submitter gives a null pending result, so no request is made.
            return mScoreSubmitter == null ? null : mScoreSubmitter.startTaskPendingResult();
        }

        protected boolean whenSuccessful()
        {
            boolean status = true;

            Logger.LogOut("GPS ScoreSubmitter  whenSuccessful "+mResult+" "+(mResult == null ? null : mResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME)));
            // A null result returns false and leaves both outcome flags untouched.
            if(mResult == null)

                status = false;

            else
            {
                mScoreSubmitter.mIsScoreSubmitted = true;
                // getScoreResult returns null when there is no all-time entry, and newBest is read
                // only when one exists. For example, with an entry whose newBest is false, the
                // score counts as submitted but not as a high score.
                mScoreSubmitter.mIsHighScore = (mResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME) != null);
        	if(mScoreSubmitter.mIsHighScore){
                        mScoreSubmitter.mIsHighScore = mResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).newBest;
        	}

                status = true;
            }

            return status;
        }
    }
}

/**
 * Base loader: subclasses override one start hook. Both base hooks return null, so a plain
 * ScoresLoader never starts a request.
 */
protected static class ScoresLoader implements GooglePlayServices.ILeaderboard.IScoresLoader
{
    protected GPSLeaderboard mGPSLeaderboard = null;
    protected Task mLoadingTask = new Task(this);
    protected TaskPlayer mLoadingTaskPlayer = new TaskPlayer(this);
    /**
     * setParameters replaces this reference, so the loader reads whatever object was passed at the
     * moment the request starts.
     */
    protected Parameters mParameters = new Parameters();
    protected boolean mScoreRowsLoaded = false;
    protected ScoreRow[] mScoreRows = null;

    public ScoresLoader(GPSLeaderboard zGPSLeaderboard)
    {
	super();
	mGPSLeaderboard = zGPSLeaderboard;
    }

    public boolean areScoreRowsLoaded(){ return mScoreRowsLoaded; }

    /**
     * FRIENDS maps to the social collection, and every other scope maps to the public one.
     */
    public int getGPSCollection()
    {
	int value;

	switch(mParameters.mScope)
	{
	    case FRIENDS:
		value = LeaderboardVariant.COLLECTION_SOCIAL;
	    break;

	    default:
		value = LeaderboardVariant.COLLECTION_PUBLIC;
	}

	return value;
    }

    /**
     * DAILY and WEEKLY map to their own spans, and any other span value falls back to all-time.
     */
    public int getGPSTimeSpan()
    {
	int value;

	switch(mParameters.mSpan)
	{
	    case DAILY:
		value = LeaderboardVariant.TIME_SPAN_DAILY;
	    break;

	    case WEEKLY:
		value = LeaderboardVariant.TIME_SPAN_WEEKLY;
	    break;

	    default:
		value = LeaderboardVariant.TIME_SPAN_ALL_TIME;
	}

	return value;
    }

    public GooglePlayServices.ILeaderboard getLeaderboard(){ return mGPSLeaderboard; }

    public ScoreRow[] getLoadedScoreRows(){ return mScoreRows; }

    public Parameters getParameters(){ return mParameters; }

    public CommonTask<?> getTask(){ return mLoadingTask; }

    public void setParameters(Parameters parameters){ mParameters = parameters; }

    protected PendingResult<Leaderboards.LoadScoresResult> startTaskPendingResult()
    {
	return null;
    }

    protected PendingResult<Leaderboards.LoadPlayerScoreResult> startTaskPendingResultPlayer()
    {
        return null;
    }

    /**
     * Task for requests that return a buffer of many scores.
     */
    private static class Task extends GooglePlayServices5.PendingResultTaskReleasable<Task, Leaderboards.LoadScoresResult>
    {
	private ScoresLoader mScoresLoader = null;

	public Task(ScoresLoader zScoresLoader)
	{
	    mScoresLoader = zScoresLoader;
	}

	protected PendingResult<Leaderboards.LoadScoresResult> startPendingResult()
	{
	    return mScoresLoader == null ? null : mScoresLoader.startTaskPendingResult();
	}

	protected boolean whenSuccessful()
	{
	    boolean status = true;

	    if(mResult == null)

		status = false;

	    else
	    {
            Logger.LogOut("GPS ScoresLoader whenSuccessful");


		ArrayList<ScoreRow> scoreRows = new ArrayList<ScoreRow>();

            // Each buffer entry becomes a ScoreRow whose position is its index in the buffer, not
            // its leaderboard rank. In a player-centred load, the first entry gets position 0 even
            // if its rank is 57.
            for(int rowIndex = 0; rowIndex < mResult.getScores().getCount(); rowIndex++){

                    Logger.LogOut(
                            "GPS ScoresLoader "+
                            "rawscore "+mResult.getScores().get(rowIndex).getRawScore() +
                            " " +
                            "rank "+mResult.getScores().get(rowIndex).getRank()
                    );

                    ScoreRow scoreRow = new ScoreRow();
                    scoreRow.setFromLeaderboardScore(rowIndex,mResult.getScores().get(rowIndex));
                    scoreRows.add(scoreRow);
            }

		// Rows are stored before the loaded flag is raised, so anyone who sees the flag also finds
		// the rows.
		mScoresLoader.mScoreRows = scoreRows.toArray(new ScoreRow[0]);
		mScoresLoader.mScoreRowsLoaded = true;
		// The buffer is released only after every entry has been copied. Each ScoreRow keeps plain
		// longs and strings, and a GPSPlayer built from them, so no row refers back into the
		// buffer.
		mResult.getScores().release();
	    }
	    return status;
	}
    }

    /**
     * Task for the single-score request of the current player.
     */
    private static class TaskPlayer extends GooglePlayServices5.PendingResultTask<TaskPlayer, Leaderboards.LoadPlayerScoreResult>

    {
        private ScoresLoader mScoresLoader = null;

        public TaskPlayer(ScoresLoader zScoresLoader)
        {
            mScoresLoader = zScoresLoader;
        }

        protected PendingResult<Leaderboards.LoadPlayerScoreResult> startPendingResult() {
            return mScoresLoader == null ? null : mScoresLoader.startTaskPendingResultPlayer();
        }

        protected boolean whenSuccessful()
        {
            boolean status = true;

            Logger.LogOut("GPS ScoresLoader whenSuccessful for Player score");

            if(mResult == null)

                status = false;

            else{

                LeaderboardScore scoreBuffer = mResult.getScore();

                // No score for the player makes the task report failure, and the loader's rows
                // stay unloaded.
                if(scoreBuffer == null){
                    status = false;
                }
                else{
                    Logger.LogOut(
                            "GPS ScoresLoader for Player score "+
                            "Row "+scoreBuffer.getRawScore()+
                            " rank "+scoreBuffer.getRank()
                    );

                    ArrayList<ScoreRow> scoreRows = new ArrayList<ScoreRow>();

                    ScoreRow scoreRow = new ScoreRow();
                    // The single row always gets position 0.
                    scoreRow.setFromLeaderboardScore(0,scoreBuffer);

                    scoreRows.add(scoreRow);

                    mScoresLoader.mScoreRows = scoreRows.toArray(new ScoreRow[0]);
                    mScoresLoader.mScoreRowsLoaded = true;


                }

            }



            return status;
        }

        @Override
        protected void whenFailed() {
            Logger.LogOut("GPS ScoresLoader Player score TaskPlayer whenFailed !!!!!!!  "+mResult.getStatus());
        }




    }
}

/**
 * A row with exactly one cell, the score, kept both as the raw number and as the display string.
 */
public static class ScoreRow implements GooglePlayServices.ILeaderboard.IScoreRow
{
    private long mPosition = 0;
    private String mPositionId = "";
    private String mPositionName = "";
    private GPSPlayer mPlayer = null;
    private long[] mScoresValues = new long[1];
    private String[] mScoresStrings = new String[1];

    public String getCellAsString(int cell)
    {
    // Only cell 0 is valid. Any other index, such as 1 or -1, returns "" here and 0.0f from
    // getCellValue.
    return cell < 0 || cell >= getCellsNumber() ? "" : mScoresStrings[cell];
    }

    public float getCellValue(int cell)
    {
    // The long score becomes a float, which holds whole numbers exactly only up to 16,777,216.
    // Larger scores come back rounded.
    return cell < 0 || cell >= getCellsNumber() ? 0.0f : (float)mScoresValues[cell];
    }

    public int getCellsNumber()
    {
    return 1;
    }

    public long getPosition()
    {
    return mPosition;
    }

    public String getPositionId()
    {
    return mPositionId;
    }

    public String getPositionName()
    {
    return mPositionName;
    }

    public GooglePlayServices.IPlayer getPositionPlayer()
    {
    return mPlayer;
    }

    /**
     * Builds a GPSPlayer that is already marked loaded from the score holder's id and name, so no
     * separate player request is needed.
     */
    public void setFromLeaderboardScore(int zPosition, LeaderboardScore zLeaderboardScore)
    {

        mPosition = zPosition;
        mPositionId = zLeaderboardScore.getScoreHolder().getPlayerId();
        mPositionName = zLeaderboardScore.getScoreHolderDisplayName();

        mPlayer = new GPSPlayer();
        mPlayer.loadFromData(
                zLeaderboardScore.getScoreHolder().getPlayerId(),
                zLeaderboardScore.getScoreHolder().getDisplayName()
        );

        mScoresValues[0] = zLeaderboardScore.getRawScore();
        mScoresStrings[0] = zLeaderboardScore.getDisplayScore();

        Logger.LogOut("GPS mScoresValues "+mScoresValues[0]+" "+mScoresStrings[0]);

    }
}

}
