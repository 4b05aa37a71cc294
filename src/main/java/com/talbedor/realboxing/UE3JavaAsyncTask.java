package com.talbedor.realboxing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

// Wrapper class for java background tasks which notifies the game thread on completion.
public
class UE3JavaAsyncTask
{
	/**
	 * Shared by all tasks and touched only under the class lock, in the constructor and in
	 * TickAsyncTasks.
	 */
	private static List<UE3JavaAsyncTask> RunningTasks = new ArrayList<UE3JavaAsyncTask>();
	private AtomicInteger IsReadyForGameThread = new AtomicInteger(0);

	/**
	 * If this is still null when the task completes, the task is removed without running anything.
	 */
	CallbackInterface GameThreadCallback;
	
	UE3JavaAsyncTask() {
		synchronized (UE3JavaAsyncTask.class) {                // Single lock shared by all tasks guards the running list

			// Add to the list of running tasks
			RunningTasks.add(this);
		}
	}
	
	// Check task completion status and run through completion routine if it's done
	private boolean CheckForCompletion()
	{
		boolean bIsCompleted = false;
		// Any count above zero means done. Repeated FinishedTask calls still run the callback
		// once, because the task is removed afterwards.
		if (IsReadyForGameThread.get() > 0)
		{
			if (GameThreadCallback != null) {
				// Runs on the thread that calls TickAsyncTasks, with the class lock held.
				GameThreadCallback.Execute();
			}
			
			bIsCompleted = true;
		}
		
		return bIsCompleted;
	}
	
	public static
	void TickAsyncTasks () {
		// Only tick one UE3JavaAsyncTask at a time
		synchronized (UE3JavaAsyncTask.class) {
			// Removal is deferred to after the loop.
			List<UE3JavaAsyncTask> TasksToRemove = new ArrayList<UE3JavaAsyncTask>();
			
			// Check all the running tasks and process their completion routines. A copy is walked,
			// because a completion routine may create a new task, which adds itself to the list.
			for (UE3JavaAsyncTask OneTask : new ArrayList<UE3JavaAsyncTask>(RunningTasks)) {
				if (OneTask.CheckForCompletion()) {
					TasksToRemove.add(OneTask);
				}
			}
			
			// Remove completed tasks from the running tasks list.
			RunningTasks.removeAll(TasksToRemove);
		}
	}

	// Called on the wrapped class when all interesting tasks have finished.
	public
	void FinishedTask() {
		// Bump the ready count.
		IsReadyForGameThread.incrementAndGet();
	}

	public interface CallbackInterface {
		void Execute();
	}
}
