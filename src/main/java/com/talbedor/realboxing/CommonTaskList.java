/*
 * Keeps an ordered list of tasks of one CommonTask subtype, with no nulls and no duplicates by
 * equals, and drives them as a group. Bulk methods call start, pause, resume, cancel or clear on
 * every task in list order and return how many of those calls returned true. Lookups work by list
 * index, by the neighbour of a given task or by run id, and return null instead of throwing when
 * nothing matches. Protected hooks let a subclass veto additions or listener registrations and
 * react to removals; by default, removing a task cancels it.
 */
package com.talbedor.realboxing;

import java.util.ArrayList;

public class CommonTaskList<T extends CommonTask<T>>
{
	// Members.
	private ArrayList<T> mTasksList = new ArrayList<T>();
	
	// Methods.
	public boolean addCallbackListener(T task, CommonTask.CallbacksListener<T> listener)
	{
		boolean lSuccess = false;
		
		// The returned value is this hook's answer only; the task's own addCallbackListener result
		// is discarded, so a task that refuses the listener, for example one already finished,
		// still yields true here.
		lSuccess = whenCallbackListenerAdded(task, listener);
		if (lSuccess == true)
		{
			task.addCallbackListener(listener);
		}
		
		return lSuccess;
	}
	
	public void addCallbackListenerToAllTasks(CommonTask.CallbacksListener<T> listener)
	{
		for (T task : mTasksList)
		{
			boolean lSuccess = false;
			
			lSuccess = whenCallbackListenerAdded(task, listener);
			if (lSuccess == true)
			{
				task.addCallbackListener(listener);
			}
		}
	}
	
	public boolean addTask(T task)
	{
		boolean lSuccess = false;
		
		if (task != null)
		{
			if (hasTask(task) == false)
			{
				if (whenAdded(task) == true)
				{
					mTasksList.add(task);
					lSuccess = true;
				}
			}
		}
		
		return lSuccess;
	}
	
	public int cancelAllTasks()
	{
		int lSuccessfulCancels = 0;
		
		for (T task : mTasksList)
		{
			if (task.cancel() == true)
			{
				++lSuccessfulCancels;
			}
		}
		
		return lSuccessfulCancels;
	}
	
	public int clearAllTasks()
	{
		int lSuccessfulClears = 0;
		
		for (T task : mTasksList)
		{
			// clear() first cancels a task that is in progress, so this both stops and resets
			// running tasks; idle tasks also count when their whenCleared hook returns true.
			if (task.clear() == true)
			{
				++lSuccessfulClears;
			}
		}

		return lSuccessfulClears;
	}
	
	public int findTaskIndex(T search_task)
	{
		int lTaskIndex = -1;
		
		if (search_task != null)
		{
			int lIndex;
			
			for (lIndex=0; lIndex < getTasksNumber(); ++lIndex)
			{
				T task = getTaskAtIndex(lIndex);
				
				if (search_task.equals(task) == true)
				{
					lTaskIndex = lIndex;
					break;
				}
			}
		}
		
		return lTaskIndex;
	}

	/**
	 * The argument is ignored; on an empty list index 0 is out of range and null comes back, as
	 * getLastTask does with index -1.
	 */
	public T getFirstTask(T none)
	{
		return getTaskAtIndex(getFirstTaskIndex());
	}
	
	public int getFirstTaskIndex()
	{
		return 0;
	}
	
	public T getLastTask(T none)
	{
		return getTaskAtIndex(getLastTaskIndex());
	}
	
	public int getLastTaskIndex()
	{
		return (getTasksNumber() - 1);
	}
	
	public T getNextTask(T current_task)
	{
		// A task not in the list gives index -1, so this returns the task at index 0:
		// getNextTask(absent) yields the first task, while getPreviousTask(absent) looks at index
		// -2 and yields null.
		return getTaskAtNextIndex(findTaskIndex(current_task));
	}
	
	public T getPreviousTask(T current_task)
	{
		return getTaskAtPreviousIndex(findTaskIndex(current_task));
	}
	
	public T getTaskAtIndex(int index)
	{
		T lTask = null;
		
		if (((index >= 0) && (index < getTasksNumber())))
		{
			lTask = mTasksList.get(index);
		}
		
		return lTask;
	}
	
	public T getTaskAtNextIndex(int current_index)
	{
		return getTaskAtIndex(current_index + 1);
	}
	
	public T getTaskAtPreviousIndex(int current_index)
	{
		return getTaskAtIndex(current_index - 1);
	}
	
	public T getTaskByRunId(int run_id)
	{
		T lTask = null;
		
		for (T task : mTasksList)
		{
			// getTaskRunId is 0 until a task's first start and afterwards holds the id of its
			// latest start, so a search for 0 returns the first task that was never started.
			if (task.getTaskRunId() == run_id)
			{
				lTask = task;
				break;
			}
		}
		
		return lTask;
	}
	
	public int getTasksFailedNumber()
	{
		int lFailedTasks = 0;
		
		for (T task : mTasksList)
		{
			if (task.isFailed() == true)
			{
				++lFailedTasks;
			}
		}

		return lFailedTasks;
	}
	
	public int getTasksFinishedNumber()
	{
		int lFinishedTasks = 0;
		
		for (T task : mTasksList)
		{
			// isFinished is true for FINISHED or CLEARED; with CommonTask's default whenFinished,
			// which calls clear(), a reusable task returns to IDLE and is not counted here.
			if (task.isFinished() == true)
			{
				++lFinishedTasks;
			}
		}

		return lFinishedTasks;
	}
	
	public int getTasksInProgressNumber(boolean include_paused)
	{
		int lInProgressTasks = 0;
		
		for (T task : mTasksList)
		{
			if ((task.isInProgress() == true))
			{
				if ((task.isPaused() == false) || (include_paused == true))
				{
					++lInProgressTasks;
				}
			}
		}

		return lInProgressTasks;
	}
	
	public int getTasksNumber()
	{
		return mTasksList.size();
	}
	
	public int getTasksSuccessfulNumber()
	{
		int lSuccessfulTasks = 0;
		
		for (T task : mTasksList)
		{
			// The successful flag is reset only when a later start runs, so a task that succeeded
			// and was then cleared is still counted.
			if (task.isSuccessful() == true)
			{
				++lSuccessfulTasks;
			}
		}

		return lSuccessfulTasks;
	}
	
	public boolean hasNextTask(T current_task)
	{
		int lCurrentTaskIndex = findTaskIndex(current_task);
		
		return hasTaskAtNextIndex(lCurrentTaskIndex);
	}
	
	public boolean hasPreviousTask(T current_task)
	{
		int lCurrentTaskIndex = findTaskIndex(current_task);
		
		return hasTaskAtPreviousIndex(lCurrentTaskIndex);
	}
	
	public boolean hasTask(T search_task)
	{
		boolean lFound = false;
		
		if (search_task != null)
		{
			lFound = mTasksList.contains(search_task);
		}
		
		return lFound;
	}

	public boolean hasTaskAtIndex(int search_index)
	{
		return (getTaskAtIndex(search_index) != null);
	}
	
	public boolean hasTaskAtNextIndex(int current_index)
	{
		return (getTaskAtIndex(current_index + 1) != null);
	}
	
	public boolean hasTaskAtPreviousIndex(int current_index)
	{
		return (getTaskAtIndex(current_index - 1) != null);
	}
	
	public boolean hasTaskRunId(int search_run_id)
	{
		boolean lFound = false;
		
		for (T task : mTasksList)
		{
			if (task.getTaskRunId() == search_run_id)
			{
				lFound = true;
				break;
			}
		}

		return lFound;
	}
	
	public int pauseAllTasks()
	{
		int lSuccessfulPauses = 0;
		
		for (T task : mTasksList)
		{
			if (task.pause() == true)
			{
				++lSuccessfulPauses;
			}
		}
		
		return lSuccessfulPauses;
	}
	
	public void removeAllTasks()
	{
		for (int i = 0; i < getTasksNumber(); ++i)
		{
			T task = getTaskAtIndex(i);
			
			// Cancel task?
			whenRemoved(task);
		}

		mTasksList.clear();
	}
	
	public void removeCallbackListener(T task, CommonTask.CallbacksListener<T> listener)
	{
		whenCallbackListenerRemoved(task, listener);
		task.removeCallbackListener(listener);
	}
	
	public void removeCallbackListenerFromAllTasks(CommonTask.CallbacksListener<T> listener)
	{
		for (T task : mTasksList)
		{
			whenCallbackListenerRemoved(task, listener);
			task.removeCallbackListener(listener);
		}
	}
	
	public boolean removeTask(T task)
	{
		boolean lSuccess = false;
		
		if (hasTask(task) == true)
		{
			// Cancel task?
			whenRemoved(task);
			// whenRemoved runs while the task is still listed, so the default cancel happens
			// before removal; remove(Object) drops the first equal element.
			mTasksList.remove(task);
			lSuccess = true;
		}
		
		return lSuccess;
	}

	public boolean removeTaskWithRunId(int search_run_id)
	{
		T lTask = getTaskByRunId(search_run_id);
		
		// With no matching run id the lookup gives null, hasTask(null) is false, and this returns
		// false without calling whenRemoved.
		return removeTask(lTask);
	}
	
	public int resumeAllTasks()
	{
		int lSuccessfulResumes = 0;
		
		for (T task : mTasksList)
		{
			if (task.resume() == true)
			{
				++lSuccessfulResumes;
			}
		}
		
		return lSuccessfulResumes;
	}
	
	public int startAllTasks()
	{
		int lSuccessfulStarts = 0;
		
		for (T task : mTasksList)
		{
			if (task.start() == true)
			{
				++lSuccessfulStarts;
			}
		}
		
		return lSuccessfulStarts;
	}

	//To be overridden.
	protected boolean whenAdded(T task)
	{
		return true;
	}
	
	//To be overridden.
	protected boolean whenCallbackListenerAdded(T task, CommonTask.CallbacksListener<T> listener)
	{
		return true;
	}
	
	//To be overridden.
	protected void whenCallbackListenerRemoved(T task, CommonTask.CallbacksListener<T> listener)
	{
		return;
	}
	
	//To be overridden.
	protected void whenRemoved(T task)
	{
		task.cancel();
	}
}
