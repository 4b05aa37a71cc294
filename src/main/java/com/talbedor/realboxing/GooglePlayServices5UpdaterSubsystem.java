/*
 * Checks whether Google Play services on the device is usable, and lets the user repair it through
 * a reusable UpdateTask. The cached up-to-date flag is refreshed from
 * isGooglePlayServicesAvailable on install, start and resume. Starting the task has three
 * outcomes: it succeeds at once when the status is SUCCESS, it fails for good on errors that are
 * not user-recoverable, and otherwise it shows the library's error dialog. The activity result for
 * that dialog's request code triggers success, which only stands if a fresh check then reports the
 * services up to date; cancelling the dialog fails the task.
 */
package com.talbedor.realboxing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayServices5UpdaterSubsystem extends GooglePlayServices.Subsystem<GooglePlayServices5> implements GooglePlayServices.IUpdaterSubsystem
{
	/**
	 * Cached result of the availability check; it is true only when isGooglePlayServicesAvailable
	 * returns SUCCESS.
	 */
	private boolean mGooglePlayServicesUpToDate = false;
	private UpdateTask mUpdateTask = new UpdateTask(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
        Logger.LogOut("GPS  UpdaterSubsystem.onActivityResult req:" + java.lang.Integer.toString(requestCode) + " res:" + java.lang.Integer.toString(resultCode));
		// Every activity result is forwarded; the task itself filters on the update request code.
		mUpdateTask.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onApplicationPause()
	{
		// Do nothing
	}

	@Override
	public void onApplicationResume()
	{
		updateIsUpdatedState();

	}

	@Override
	public void onApplicationStart()
	{
		updateIsUpdatedState();
	}

	@Override
	public void onApplicationStop()
	{
		// Do nothing
	}

	public void updateIsUpdatedState()
	{
		// Any status other than SUCCESS counts as not up to date, including a user-recoverable
		// one.
		mGooglePlayServicesUpToDate = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mGooglePlayServices.getActivity()) == ConnectionResult.SUCCESS;
		Logger.LogOut("GPS  Updating is updated state " + mGooglePlayServicesUpToDate);
	}

	/**
	 * Checks once at installation so the flag holds a real value before the first start or resume.
	 */
	@Override
	protected boolean whenInstalledInGooglePlayServices()
	{
		// Set initial is updated state
		updateIsUpdatedState();

		// Most likely win
		return true;
	}

	@Override
    public GooglePlayServices.SubsystemType getSubsystemType()
	{
		// Return our subsystem type
		return GooglePlayServices.SubsystemType.UPDATER;
	}

	@Override
	public CommonTask<?> getUpdateTask() {
		return mUpdateTask;
	}

	@Override
	public boolean isGooglePlayServicesUpToDate()
	{
		return mGooglePlayServicesUpToDate;
	}


	/*
	 * Helper Classes
	 */

	private class UpdateTask extends CommonTask<UpdateTask>
	{
		private GooglePlayServices5UpdaterSubsystem mUpdaterSubsystem = null;
		/**
		 * Set once a status that is not user-recoverable is seen; from then on isAvailable
		 * refuses, and nothing in this class clears it.
		 */
		private boolean mUnrecoverableError = false;
		private ErrorDialogCallbacksListener dialogCallbacks = new ErrorDialogCallbacksListener(this);

		public UpdateTask(GooglePlayServices5UpdaterSubsystem updaterSubsystem)
		{
			mUpdaterSubsystem = updaterSubsystem;
		}

		@Override
		public boolean isAvailable()
		{
			if (mUnrecoverableError)
				return false;

			if (isInProgress())
				return false;

			if (mUpdaterSubsystem == null)
				return false;

			// Needs an installed internet-connection subsystem that has a connection; a missing
			// subsystem makes the task unavailable rather than raising an error.
			if (mUpdaterSubsystem.getGooglePlayServices().getInternetConnectionSubsystem() == null)
				return false;

			return mUpdaterSubsystem.getGooglePlayServices().getInternetConnectionSubsystem().hasInternetConnection();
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

		protected void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
            // Any result with the update request code triggers success, but whenSuccessful
            // re-checks the device, so a user who backed out still ends with a failure if services
            // remain unusable.
            Logger.LogOut("GPS  UpdateTask.onActivityResult req:" + java.lang.Integer.toString(requestCode) + " res:" + java.lang.Integer.toString(resultCode));
			// The request code passed to the error dialog
			if (requestCode == GooglePlayServices5.GOOGLE_PLAY_SERVICES_UPDATE_RESOLUTION)
				success();
		}

		@Override
		protected boolean whenStarted()
		{
			// Check for updates
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mUpdaterSubsystem.getGooglePlayServices().getActivity());
			// Three paths: SUCCESS finishes at once; a status that is not user-recoverable marks
			// the task unusable and returns false; a recoverable status shows the error dialog and
			// leaves the task running until the activity result or a cancel.
			if (status == ConnectionResult.SUCCESS)
				success();

			else
			{
				// Check if the error is user recoverable
				if (!GooglePlayServicesUtil.isUserRecoverableError(status))
				{
					// Bail
					mUnrecoverableError = true;
					fail();
					return false;
				}

				// We have a user recoverable error.  Show a dialog with the built in Google Play Services utility.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, mUpdaterSubsystem.getGooglePlayServices().getActivity(), GooglePlayServices5.GOOGLE_PLAY_SERVICES_UPDATE_RESOLUTION);
				// Cancel and dismiss both go to the same listener, but only cancel fails the task;
				// a plain dismiss leaves the task waiting for the activity result.
				dialog.setOnCancelListener(dialogCallbacks);
				dialog.setOnDismissListener(dialogCallbacks);
				dialog.show();
			}

			return true;
		}


		@Override
		protected boolean whenSuccessful()
		{
			// Update the subsystem is updated state
			if (mUpdaterSubsystem != null)
			{
				// Re-checks the device instead of trusting the dialog flow, so success is reported
				// only when the refreshed flag is true; otherwise fail is called and false is
				// returned.
				mUpdaterSubsystem.updateIsUpdatedState();

				if (mUpdaterSubsystem.isGooglePlayServicesUpToDate())
					return true;

				fail();
			}

			return false;
		}

		class ErrorDialogCallbacksListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
		{
			private UpdateTask mUpdateTask = null;

			public ErrorDialogCallbacksListener(UpdateTask updateTask)
			{
				mUpdateTask = updateTask;
			}

			/**
			 * Backing out of the dialog fails the task, and because the task is reusable it can be
			 * started again for another attempt.
			 */
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelled
				mUpdateTask.fail();
				return;
			}

			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		}
	}
}
