/*
 * Stands in for libSwimContent, the native library behind com.talbedor.swimcontent.SwimContent: a
 * Robolectric shadow of its library loading and its JNI* natives. It keeps the configuration and
 * profile; from the JNIDoWork worker it reports the start once configured, asks the Java side to
 * fetch <address>/[<profile>/]<name> through JAVADoSendRequest (GET, with the device id and app
 * version as headers), collects the answer that JNIRequestRespond brings, stores the file under
 * JAVAGetSaveFilePath() and reports through the JAVA* progress and finish calls.
 */
package com.talbedor.realboxing.engine;

import com.talbedor.swimcontent.SwimContent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SwimContent.class)
public class ShadowSwimContent {

	@RealObject
	private SwimContent real;

	private String address, name, globalName, deviceId, appVersion;
	private int width, height;
	private boolean initReported;
	private int nextRequestId = 1;
	private final Queue<Download> waiting = new ArrayDeque<>();
	private final Map<Integer, Download> sent = new HashMap<>();
	private final Set<String> downloading = new HashSet<>();
	private final Set<String> fetched = new HashSet<>();

	private static class Download {
		String name, key;
		boolean force, failed, done;
		int code = -1;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	/** No native library to load. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void JNIAlloc() {
	}

	@Implementation
	protected void JNISetDebugLevel(int level) {
	}

	@Implementation
	protected synchronized void JNISetConfiguration(String address, String name, String globalName, String deviceId, String appVersion) {
		this.address = address;
		this.name = name;
		this.globalName = globalName;
		this.deviceId = deviceId;
		this.appVersion = appVersion;
	}

	@Implementation
	protected synchronized void JNISetProfile(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Implementation
	protected synchronized boolean JNIIsReadyToUse() {
		return address != null;
	}

	private static String key(String name, String profile) {
		return profile == null || profile.isEmpty() ? name : profile + "/" + name;
	}

	private File file(String key) {
		return new File((String) java("JAVAGetSaveFilePath"), key);
	}

	@Implementation
	protected synchronized boolean JNIGetRemoteFile(String name, boolean force, String profile) {
		String key = key(name, profile);
		if (address == null || !downloading.add(key)) {
			return false;
		}
		Download download = new Download();
		download.name = name;
		download.key = key;
		download.force = force;
		waiting.add(download);
		return true;
	}

	@Implementation
	protected synchronized void JNIDoWork() {
		if (address == null) {
			return;
		}
		if (!initReported) {
			initReported = true;
			java("JAVAIsInitialized", true);
		}
		for (Download download; (download = waiting.poll()) != null; ) {
			if (!download.force && file(download.key).isFile()) {
				finish(download, SwimContent.SwimContentErrorCodeNone);
				continue;
			}
			int id = nextRequestId++;
			sent.put(id, download);
			java("JAVAUpdateFileDownloadProgress", download.name, 0f);
			java("JAVADoSendRequest", id, address + "/" + download.key, "GET",
					new String[] {"X-Device-Id", deviceId, "X-App-Version", appVersion}, "");
		}
		for (Iterator<Download> it = sent.values().iterator(); it.hasNext(); ) {
			Download download = it.next();
			if (download.done) {
				it.remove();
				finish(download, store(download));
			}
		}
	}

	private int store(Download download) {
		if (download.failed) {
			return SwimContent.SwimContentErrorCodeConnection;
		}
		if (download.code / 100 != 2) {
			return SwimContent.SwimContentErrorCodeFile;
		}
		File file = file(download.key);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			download.data.writeTo(out);
		} catch (IOException e) {
			return SwimContent.SwimContentErrorCodeFile;
		}
		fetched.add(download.key);
		java("JAVAUpdateFileDownloadProgress", download.name, 1f);
		return SwimContent.SwimContentErrorCodeNone;
	}

	private void finish(Download download, int errorCode) {
		downloading.remove(download.key);
		java("JAVAFileDownloadFinished", download.name, errorCode);
	}

	/** Type 1 is a piece of the body, 2 an error text, 3 the end; false for a request never sent. */
	@Implementation
	protected synchronized boolean JNIRequestRespond(int requestId, int responseType, int responseCode, byte[] data, int dataSize) {
		Download download = sent.get(requestId);
		if (download == null) {
			return false;
		}
		download.code = responseCode;
		if (responseType == 1) {
			download.data.write(data, 0, dataSize);
		} else if (responseType == 2) {
			download.failed = true;
		} else if (responseType == 3) {
			download.done = true;
		}
		return true;
	}

	@Implementation
	protected synchronized int JNIGetFileStatus(String name, String profile) {
		String key = key(name, profile);
		if (downloading.contains(key)) {
			return SwimContent.SwimFileStatusDownloading;
		}
		return file(key).isFile() ? SwimContent.SwimFileStatusLocal : SwimContent.SwimFileStatusUnknown;
	}

	@Implementation
	protected synchronized String JNIGetLocalFilePath(String name, String profile) {
		String key = key(name, profile);
		return !downloading.contains(key) && file(key).isFile() ? file(key).getAbsolutePath() : "";
	}

	/** Deletes the stored files this run did not fetch, or all of them. */
	@Implementation
	protected synchronized boolean JNICleanDiskFiles(boolean forceAll) {
		return clean(file(""), "", forceAll);
	}

	private boolean clean(File directory, String prefix, boolean all) {
		boolean cleaned = true;
		File[] files = directory.listFiles();
		for (File file : files == null ? new File[0] : files) {
			String key = prefix + file.getName();
			if (file.isDirectory()) {
				cleaned &= clean(file, key + "/", all);
			} else if (all || !fetched.contains(key)) {
				cleaned &= file.delete();
				fetched.remove(key);
			}
		}
		return cleaned;
	}

	/** Calls one of SwimContent's JAVA* methods, as the library does through JNI. */
	private Object java(String method, Object... args) {
		for (Method candidate : SwimContent.class.getDeclaredMethods()) {
			if (candidate.getName().equals(method)) {
				try {
					candidate.setAccessible(true);
					return candidate.invoke(real, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(method, e);
				}
			}
		}
		throw new IllegalStateException("no " + method);
	}
}
