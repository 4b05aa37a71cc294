package com.talbedor.realboxing;

import java.util.ArrayList;

/**
 * Base state machine for a task that is started, then ended by success(), fail() or cancel(), and
 * then cleared. Subclasses supply the is* checks and may override the when* hooks. A boolean hook
 * that returns false suppresses the matching listener notification.
 */
public abstract class CommonTask<T extends CommonTask<T>>
{
	// Inner classes.
	public static class CallbacksListener<U extends CommonTask<U>>
	{
		/**
		 * True means clear() on a reusable task drops this listener, and false keeps it for the
		 * next run. Non-reusable tasks drop every listener on clear.
		 */
		private boolean removedOnClear = true;
				
		public boolean isRemovedOnClear()
		{
			return removedOnClear;
		}
		
		void onCancelled(U task)
		{
			// Do nothing by default.
		}
		
		void onCleared(U task)
		{
			// Do nothing by default.
		}
		
		void onFailed(U task)
		{
			// Do nothing by default.
		}
		
		void onFinished(U task)
		{
			// Do nothing by default.
		}
		
		void onListenerAdded(U task)
		{
			// Do nothing by default.
		}
		
		void onListenerRemoved(U task)
		{
			// Do nothing by default.
		}
		
		void onPaused(U task)
		{
			// Do nothing by default.
		}
		
		void onResumed(U task)
		{
			// Do nothing by default.
		}
		
		void onStarted(U task)
		{
			// Do nothing by default.
		}
		
		void onSuccess(U task)
		{
			// Do nothing by default.
		}
		
		void onUpdateProgress(U task, int progress)
		{
			// Do nothing by default.
		}
		
		public void setIsRemovedOnClear(boolean isRemovedOnClear)
		{
			removedOnClear = isRemovedOnClear;
		}
	}
	
	/**
	 * CANCELLED and FAILED count as neither in progress nor finished. CLEARED counts as both
	 * finished and cleared, and IDLE counts as cleared.
	 */
	private enum State
	{
		IDLE,
		STARTING,
		IN_PROGRESS,
		PAUSED,
		CANCELLED,
		FAILED,
		FINISHED,
		CLEARED
	}
	
	// Substatics.
	private static int uniqueRunIdCounter = 1;
	
	// Members.
	private int uniqueRunId = 0;
	private State state = State.IDLE;
	/**
	 * Set true only by success(). It stays true through clear() and is reset when the next run
	 * reaches IN_PROGRESS.
	 */
	private boolean successful = false;
	private ArrayList<CallbacksListener<T>> mCallbackListeners = new ArrayList<CallbacksListener<T>>();
	
	/**
	 * Moves STARTING to IN_PROGRESS and sends onStarted once. cancel(), fail() and success() call
	 * it first, so a run that ends inside whenStarted still reports onStarted before its outcome.
	 */
	private final void handleStarting()
	{
		if (state == State.STARTING)
		{
			state = State.IN_PROGRESS;
			successful = false;
			
			// Notify callbacks.
			notifyCallbacksOnStarted();
		}
	}
	
	private final void notifyCallbacksOnCancelled()
	{
		// Iterates a copy so a listener may add or remove listeners from inside its callback.
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onCancelled((T) this);
			// Every terminal notification is followed by onFinished for the same listener before
			// the next listener is called.
			listener.onFinished((T) this);
		}
	}
	
	private final void notifyCallbacksOnCleared()
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onCleared((T) this);
		}
	}
	
	private final void notifyCallbacksOnFailed()
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onFailed((T) this);
			listener.onFinished((T) this);
		}
	}
	
	private final void notifyCallbacksOnPaused()
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onPaused((T) this);
		}
	}
	
	private final void notifyCallbacksOnResumed()
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onResumed((T) this);
		}
	}
	
	private final void notifyCallbacksOnStarted()
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onStarted((T) this);
		}
	}
	
	private final void notifyCallbacksOnSuccess()
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onSuccess((T) this);
			listener.onFinished((T) this);
		}
	}
	
	private final void notifyCallbacksOnUpdateProgress(int progress)
	{
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			listener.onUpdateProgress((T) this, progress);
		}
	}
	
	public final boolean addCallbackListener(CallbacksListener<T> listener)
	{
		// Passes the listener's current flag through unchanged; the two-argument overload rewrites
		// it.
		boolean lKeepOnClear = (listener.isRemovedOnClear() == false);
		
		return addCallbackListener(listener, lKeepOnClear);
	}
	
	public final boolean addCallbackListener(CallbacksListener<T> listener, boolean keepOnClear)
	{
		boolean lSuccess = false;
		
		// Refuses only while FINISHED. IDLE and CLEARED both count as cleared, so listeners can be
		// added before a start.
		if ((isFinished() == false) || (isCleared() == true))
		{
			// A duplicate is not notified again and its removedOnClear flag is left as it is, but
			// the call still reports true.
			if (hasCallbackListener(listener) == false)
			{
				// Set callback listener flags.
				listener.setIsRemovedOnClear((keepOnClear == false));
				
				//This method returns true by default, can be overridden to do something when a listener is added.
				lSuccess = whenListenerAdded(listener);
				// If whenListenerAdded refuses, nothing is stored and false is returned. Otherwise
				// onListenerAdded fires before the listener is stored.
				if (lSuccess == true)
				{
					//Notify callback listener of being added.
					listener.onListenerAdded((T) this);
					mCallbackListeners.add(listener);
				}
			}
			else
			{
				// Already registered.
				lSuccess = true;
			}
		}
		
		return lSuccess;
	}
	
	public final boolean cancel()
	{
		boolean lSuccess = false;
		
		// Does nothing unless the task is cancellable and STARTING, IN_PROGRESS or PAUSED.
		if (isCancellable() == true)
		{
			if (isInProgress() == true)
			{
				handleStarting();
				
				// Set state.
				state = State.CANCELLED;
				//This method returns true by default, can be overridden to do something when the task is cancelled.
				lSuccess = whenCancelled();
				if (lSuccess == true)
				{
					//Notify callback listeners of being cancelled.
					notifyCallbacksOnCancelled();
				}
				
				// Runs even when whenCancelled refused the notifications. The result below is read
				// afterwards: the default whenFinished calls clear(), which leaves IDLE or
				// CLEARED, so with it isCancelled() is false.
				whenFinished();
				
				// Update return value.
				lSuccess = isCancelled();
			}
		}
		
		return lSuccess;
	}
	
	public final boolean clear()
	{
		boolean lSuccess = false;
		
		// Cancels a running task first. That cancel() reaches whenFinished, whose default enters
		// clear() again once; the inner call finds the task no longer in progress and clears it,
		// so this call stops there. A non-cancellable task is not cancelled, but its state is
		// still reset below.
		if (isInProgress() == true)
		{
			cancel();
			
			if (isCleared() == true)
			{
				return true;
			}
		}
		
		// Reusable tasks return to IDLE so start() can run them again. Others become CLEARED, and
		// start() never accepts them again.
		if (isReusable() == true)
		{
			// Go back to IDLE state.
			state = State.IDLE;
		}
		else
		{
			// Force cleared state.
			state = State.CLEARED;
		}
			
		//This method returns true by default, can be overridden to do something when the task is cleared.
		lSuccess = whenCleared();
		
		// Listeners are notified and pruned only when whenCleared agrees; the state change above
		// happens regardless.
		if (lSuccess == true)
		{
			//Notify callback listeners of being cleared.
			notifyCallbacksOnCleared();
			
			if (isReusable() == true)
			{	
				// Remove all callback listeners that must be cleared on clear.
				removeClearableCallbackListeners();
			}
			else
			{
				// Remove all callback listeners.
				removeAllCallbackListeners();
			}
		}
		
		return lSuccess;
	}
	
	public final void fail()
	{
		if (isInProgress() == true)
		{
			// whenFailed below runs while the task still reads as in progress. It returns nothing,
			// so it cannot suppress onFailed.
			handleStarting();
			
			//This callback must be overridden to do something when the task fails.
			whenFailed();
			
			// Set state.
			state = State.FAILED;
			
			//Notify callback listeners of failing.
			notifyCallbacksOnFailed();
			
			whenFinished();
		}
	}
	
	/**
	 * The value is 0 until the first start(). Each start takes the next value of a counter shared
	 * by all CommonTask subclasses.
	 */
	public final int getTaskRunId()
	{
		return uniqueRunId;
	}
	
	public final boolean hasCallbackListener(CallbacksListener<T> listener)
	{
		return mCallbackListeners.contains(listener);
	}
	
	public abstract boolean isAvailable();
	
	public abstract boolean isCancellable();
	
	public final boolean isCancelled()
	{
		return (state == State.CANCELLED);
	}
	
	public final boolean isCleared()
	{
		return ((state == State.CLEARED) || (state == State.IDLE));
	}
	
	public final boolean isFailed()
	{
		return (state == State.FAILED);
	}
	
	public final boolean isFinished()
	{
		return ((state == State.FINISHED) || (state == State.CLEARED));
	}
	
	public final boolean isInProgress()
	{
		return ((state == State.STARTING) || (state == State.IN_PROGRESS) || (state == State.PAUSED));
	}
	
	public abstract boolean isPausable();
	
	public final boolean isPaused()
	{
		return (state == State.PAUSED);
	}
	
	public abstract boolean isReusable();
	
	public final boolean isSuccessful()
	{
		return (successful);
	}
	
	public abstract boolean isSupported();
	
	public final boolean pause()
	{
		boolean lSuccess = false;
		
		if (isPausable() == true)
		{
			// PAUSED already counts as in progress, so pausing a paused task runs whenPaused and
			// onPaused again.
			if ((isInProgress() == true) || (isPaused() == true))
			{
				// Set state.
				state = State.PAUSED;
				//This method returns true by default, can be overridden to do something when the task is paused.
				lSuccess = whenPaused();
				if (lSuccess == true)
				{
					//Notify callback listeners of being paused.
					notifyCallbacksOnPaused();
				}
				
				// Update return value.
				lSuccess = isPaused();
			}
		}
		
		return lSuccess;
	}
	
	/**
	 * Listeners added from inside onListenerRemoved are dropped too, because the original list is
	 * emptied after the loop.
	 */
	protected final void removeAllCallbackListeners()
	{
		//Iterate over a local version of the list to handle any possible changes in the original list while doing the operation
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);		
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			//This method returns nothing by default, must be overridden to do something when a listener is removed.
			whenListenerRemoved(listener);
			
			//Notify callback listener of being removed.
			listener.onListenerRemoved((T) this);
		}
		
		//Clear the original list
		mCallbackListeners.clear();
	}
	
	/**
	 * The hook and onListenerRemoved run even if the listener was never added. The return value
	 * tells whether it was in the list.
	 */
	public final boolean removeCallbackListener(CallbacksListener<T> listener)
	{
		//This method returns nothing by default, must be overridden to do something when a listener is removed.
		whenListenerRemoved(listener);
		
		//Notify callback listener of being removed.
		listener.onListenerRemoved((T) this);
		
		return mCallbackListeners.remove(listener);
	}
	
	protected final void removeClearableCallbackListeners()
	{
		//Iterate over a local version of the list to handle any possible changes in the original list while doing the operation
		ArrayList<CallbacksListener<T>> lCallbacksList = new ArrayList<CallbacksListener<T>>(mCallbackListeners);		
		for (CallbacksListener<T> listener : lCallbacksList)
		{
			// Keeps listeners registered with keepOnClear set, so they carry over to the next run
			// of a reusable task.
			if (listener.isRemovedOnClear() == true)
			{
				removeCallbackListener(listener);
			}
		}
	}
	
	public final boolean resume()
	{
		boolean lSuccess = false;
		
		if (isPausable() == true)
		{
			if (isPaused() == true)
			{
				// Set state.
				state = State.IN_PROGRESS;
				//This method returns true by default, can be overridden to do something when the task is resumed.
				lSuccess = whenResumed();
				if (lSuccess == true)
				{
					//Notify callback listeners of being resumed.
					notifyCallbacksOnResumed();
				}
				
				// The result reflects the state after whenResumed, not its return value; a refusal
				// only suppresses onResumed.
				if ((isInProgress() == true) && (isPaused() == false))
				{
					lSuccess = true;
				}
			}
		}
		
		return lSuccess;
	}
	
	public final boolean start()
	{
		boolean lSuccess = false;
		
		// Non-reusable tasks start only from IDLE. Reusable ones may restart: clear() is called
		// only when the state is neither IDLE nor CLEARED, and it may cancel a run in progress.
		if ((state == State.IDLE) || ((isReusable() == true) && ((isCleared() == true) || (clear() == true))))
		{
			if (isSupported() == true)
			{
				if (isAvailable() == true)
				{
					// The run id is assigned before whenStarted so the hook can already read it.
					state = State.STARTING;
					uniqueRunId = uniqueRunIdCounter;
					++uniqueRunIdCounter;
					
					//This method returns true by default, can be overridden to do something when the task is started.
					lSuccess = whenStarted();
					
					// If whenStarted already ended the run through success(), fail() or cancel(),
					// the state is no longer STARTING, so both branches leave it alone.
					if (lSuccess == true)
					{
						handleStarting();
					}
					else if (state == State.STARTING)
					{
						state = State.IDLE;
					}
				}
			}
		}
		
		return lSuccess;
	}
	
	public final boolean success()
	{
		boolean lSuccess = false;

		if (isInProgress() == true)
		{
			handleStarting();
			
			//This method returns true by default, can be overridden to do something when the task is successful.
			if (whenSuccessful() == true)
			{
				//Set state.
				state = State.FINISHED;
				successful = true;
				
				//Notify callback listeners of being successful.
				notifyCallbacksOnSuccess();
			}
			
			// Runs even if whenSuccessful refused. In that case the task still reads as in
			// progress, so the default clear() cancels it when it is cancellable.
			whenFinished();
			
			//Update value to return.
			lSuccess = isSuccessful();
		}
		
		return lSuccess;
	}
	
	/**
	 * progress is passed on unchecked. It is forwarded only while the task is STARTING,
	 * IN_PROGRESS or PAUSED.
	 */
	public final boolean updateProgress(int progress)
	{
		boolean lSuccess = false;

		if (isInProgress() == true)
		{
			if (whenUpdatingProgress(progress) == true)
			{
				notifyCallbacksOnUpdateProgress(progress);
				lSuccess = true;
			}
		}
		
		return lSuccess;
	}
	
	//To be overridden.
	protected boolean whenCancelled()
	{
		return true;
	}
	
	//To be overridden.
	protected boolean whenCleared()
	{
		return true;
	}
	
	//To be overridden.
	protected void whenFailed()
	{
		return;
	}
	
	//To be overridden.
	//This method can also be overridden to do some processing after a task is finished (success, failure or cancelled).
	protected void whenFinished()
	{
		// By default every run ends by clearing, so listeners see onCleared after the outcome and
		// a reusable task is ready to start again.
		clear();
	}
	
	//To be overridden.
	protected boolean whenListenerAdded(CallbacksListener<T> listener)
	{
		return true;
	}
	
	//To be overridden.
	protected void whenListenerRemoved(CallbacksListener<T> listener)
	{
		return;
	}
	
	//To be overridden.
	protected boolean whenPaused()
	{
		return true;
	}
	
	//To be overridden.
	protected boolean whenResumed()
	{
		return true;
	}
	
	//To be overridden.
	// NOTE: This method must return true before calling any callback's onStarted method.
	protected boolean whenStarted()
	{
		return true;
	}
	
	//To be overridden.
	protected boolean whenSuccessful()
	{
		return true;
	}
	
	//To be overridden.
	protected boolean whenUpdatingProgress(int progress)
	{
		return true;
	}
}
