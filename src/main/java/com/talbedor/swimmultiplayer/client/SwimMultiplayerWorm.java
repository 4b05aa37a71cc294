/*
 * Loads two native libraries on start-up unless the device's CPU description contains a marker
 * string, then runs a native routine on a background AsyncTask with the settings a game passes in.
 * Strings go through static fields, because the task only carries the integer settings, so
 * startWorm must set them before the task runs. The native side's JSON report is stored through
 * setReport, which can add connection type and operator names when gatherNetworkInfo is on and a
 * Context was set first, and getReport returns it.
 */
package com.talbedor.swimmultiplayer.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

public class SwimMultiplayerWorm {

	/**
	 * When true, the libraries are never loaded and startWorm does nothing, so the native method
	 * is never called.
	 */
	static boolean isIntel = false;

	static {
		isIntel = readCPUinfo().toLowerCase().contains("placeholder");
		if (!isIntel) {
			System.loadLibrary("pjsua");
			System.loadLibrary("swimMultiplayer");
        }
	}

	/**
	 * Runs cat on /proc/cpuinfo and joins the 1024-byte chunks it reads, echoing each to standard
	 * output; on an IOException it returns whatever was read so far, possibly empty, which leaves
	 * isIntel false.
	 */
	private static String readCPUinfo() {
		ProcessBuilder cmd;
		String result = "";
		
		try {
			String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();		
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				System.out.println(new String(buffer, 0, n));
				result = result + new String(buffer, 0, n);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}	
		return result;

	}

	static private String report = "";
	private static String deviceId = "";
	private static String stunServers = "";
	private static String mplayServer = "";
	private static Context context = null;
	private static boolean gatherNetworkInfo = false;

	public static void setContext(Context appContext) {
		context = appContext;
	 }

	/**
	 * Any gatherNetworkInfoFromGame above zero turns gathering on, but zero or less never turns it
	 * back off once set.
	 */
	public static void startWorm(
			String deviceIdFromGame,
			int gatherNetworkInfoFromGame,
			int maxSessionTime,
			int msgInSession,
			int msgSendingInterval,
			int retries,
			int retryInterval,
			String stunServersFromGame,
			int stunServerToUse,
			String mplayServerFromGame,
			int mplayServerPort) {

		if (!isIntel) {
			if (gatherNetworkInfoFromGame > 0) {
				gatherNetworkInfo = true;
			}
			
			deviceId = deviceIdFromGame;
			stunServers = stunServersFromGame;
			mplayServer = mplayServerFromGame;
	
			SwimInitTask task = new SwimInitTask();
			// The array order fixes the params indices used in doInBackground, so both must change
			// together.
			task.execute(new Integer[] {maxSessionTime, msgInSession, msgSendingInterval, retries, retryInterval, stunServerToUse, mplayServerPort} );
		}
	}

	private static class SwimInitTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			// Its int result is discarded.
			startCppWorm(
				deviceId,
				params[0],
				params[1],
				params[2],
				params[3],
				params[4],
				stunServers,
				params[5],
				mplayServer,
				params[6]);

			return null;
		}
	}

	public static native int startCppWorm(
            String deviceIdFromGame,
            int maxSessionTime,
            int msgInSession,
            int msgSendingInterval,
            int retries,
            int retryInterval,
            String stunServersFromGame,
            int stunServerToUse,
            String mplayServerFromGame,
			int mplayServerPort);

	/**
	 * Without a Context or with gathering off, the native report is stored unchanged.
	 */
	public static void setReport(String reportFromNative) {
		if (context != null && gatherNetworkInfo) {
		  
			// The value stays "0" when there is no active network or the lookup throws; otherwise
			// it is "2" for the mobile types, "1" for Wi-Fi and "3" for anything else.
			String connectionType = "0";
			String carrierName = "";
			String simOperatorName = "";

			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
				if (networkInfo != null) {
					switch (networkInfo.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
						connectionType = "2";
						break;
		
					case ConnectivityManager.TYPE_WIFI:
						connectionType = "1";
						break;
					default:
						connectionType = "3";
						break;
					}
				}
			} catch (Exception e) {
	
			}
	
			// A missing service or any exception leaves both names empty.
			try {
				TelephonyManager telephonyManager = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE));
	
				carrierName = telephonyManager.getNetworkOperatorName();
				simOperatorName = telephonyManager.getSimOperatorName();
			} catch (Exception e) {
	
			}
	
			// connection type, network name, sim operator name
			
			if (carrierName == null) {
				carrierName = "";
			}
			
			if (simOperatorName == null) {
				simOperatorName = "";
			}

			// operator names come from the network/SIM, escape them for the JSON string values
			carrierName = carrierName.replace("\\", "\\\\").replace("\"", "\\\"");
			simOperatorName = simOperatorName.replace("\\", "\\\\").replace("\"", "\\\"");
			
			StringBuilder strBuilder = new StringBuilder(reportFromNative);
			// Inserts just before the last character, assumed to be the closing brace: {"a":1}
			// becomes {"a":1,"ct":"1","cn":"X","so":"Y"}; an empty report makes the offset -1 and
			// the insert throws.
			strBuilder.insert(reportFromNative.length() - 1,
				",\"ct\":\"" + connectionType + "\",\"cn\":\"" + carrierName + "\",\"so\":\"" + simOperatorName + "\"");
			
			report = strBuilder.toString();
		}
        else {
        	// no data is gathered, just report
        	report = reportFromNative;
        }
	}

	/**
	 * Returns an empty string until setReport has run.
	 */
	public static String getReport() {
		return report;
	}
}
