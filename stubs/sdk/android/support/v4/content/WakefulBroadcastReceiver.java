/*
 * Stand-in for android.support.v4.content.WakefulBroadcastReceiver (Android support library): starts a
 * service with a partial wake lock held until the service hands the intent back.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Pairs each started intent with its wake lock through an id extra and a shared map. Here nextId
 * never wraps back to 1 after overflow, as the support library's counter does.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver
{
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
	private static int nextId = 1;

	public static ComponentName startWakefulService(Context context, Intent intent)
	{
		synchronized (wakeLocks)
		{
			int id = nextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			ComponentName service = context.startService(intent);
			if (service != null)
			{
				PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + service.flattenToShortString());
				lock.setReferenceCounted(false);
				lock.acquire(60 * 1000L);
				wakeLocks.put(id, lock);
			}
			return service;
		}
	}

	/** Releases the wake lock taken for an intent started by startWakefulService; false for any other intent. */
	public static boolean completeWakefulIntent(Intent intent)
	{
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0)
		{
			return false;
		}
		synchronized (wakeLocks)
		{
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock != null)
			{
				lock.release();
				wakeLocks.remove(id);
			}
			return true;
		}
	}
}
