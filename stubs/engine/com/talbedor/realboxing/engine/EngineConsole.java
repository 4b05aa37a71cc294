/*
 * Engine stand-in: the start. Launches UE3JavaApp under Robolectric and reads engine calls from
 * standard input, one a line, until end of input (see README). Run it with JUnitCore in a plain
 * java process, since surefire's fork owns its standard input.
 */
package com.talbedor.realboxing.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import com.talbedor.realboxing.UE3JavaApp;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class EngineConsole {

	private ActivityController<UE3JavaApp> controller;
	private UE3JavaApp app;
	private final Map<String, Object> names = new HashMap<>();

	/** The app's services, one instance each as on a device: bound at once, started as asked. */
	private final Map<String, Service> services = new HashMap<>();
	/**
	 * One counter shared by all services, while Android numbers start IDs per service, so one
	 * service's startId values can skip numbers.
	 */
	private int startId = 0;

	@Test
	public void run() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		ShadowAlarmManager.setAutoSchedule(true);
		for (ServiceInfo info : application.getPackageManager()
				.getPackageInfo(application.getPackageName(), PackageManager.GET_SERVICES).services) {
			// Every declared service is created and bound before the activity starts; Android
			// creates a service only when it is first bound or started.
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
			ComponentName name = new ComponentName(application, info.name);
			services.put(info.name, service);
			shadowOf(application).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
		}
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		app = controller.get();
		Screens screens = new Screens(app);
		System.out.println("started " + app.getClass().getName());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			List<String> words = split(line);
			if (words.isEmpty() || words.get(0).startsWith("#")) {
				continue;
			}
			try {
				Object result = run(words);
				idle(Duration.ZERO);
				for (Intent started; (started = shadowOf(application).getNextStartedService()) != null; ) {
					services.get(started.getComponent().getClassName()).onStartCommand(started, 0, ++startId);
				}
				screens.update();
				if (result != NO_VALUE) {
					System.out.println("= " + Engine.format(result));
				}
			} catch (Throwable e) {
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				System.out.println("! " + cause);
			}
		}
	}

	private static final Object NO_VALUE = new Object();

	/** Real time passes in slices while the main looper runs what is due. */
	public static void idle(Duration time) throws InterruptedException {
		long end = System.currentTimeMillis() + time.toMillis();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(time.isZero() ? 0 : 10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object run(List<String> words) throws Exception {
		String first = words.get(0);
		List<String> rest = words.subList(1, words.size());
		switch (first) {
			case "wait": idle(Duration.ofMillis(Long.parseLong(rest.get(0)))); return NO_VALUE;
			case "pause": controller.pause(); return NO_VALUE;
			case "resume": controller.resume(); return NO_VALUE;
			case "stop": controller.stop(); return NO_VALUE;
			case "start": controller.restart(); return NO_VALUE;
			case "destroy": controller.destroy(); return NO_VALUE;
			case "result":
				shadowOf(app).callOnActivityResult(Integer.parseInt(rest.get(0)), Integer.parseInt(rest.get(1)),
						extras(new Intent(), rest.subList(2, rest.size())));
				return NO_VALUE;
			case "broadcast":
				app.sendBroadcast(extras(new Intent(rest.get(0)), rest.subList(1, rest.size())));
				return NO_VALUE;
		}
		if (rest.size() >= 2 && rest.get(0).equals("=") && rest.get(1).equals("new")) {
			Class<?> type = type(rest.get(2));
			refuseStore(type, "new");
			List<String> args = rest.subList(3, rest.size());
			for (java.lang.reflect.Constructor<?> made : type.getDeclaredConstructors()) {
				if (made.getParameterCount() == args.size()) {
					made.setAccessible(true);
					names.put(first, made.newInstance(convert(args, made.getParameterTypes())));
					return names.get(first);
				}
			}
			throw new NoSuchMethodException("new " + rest.get(2) + " with " + args.size() + " arguments");
		}
		if (rest.size() >= 2 && rest.get(0).equals("=")) {
			names.put(first, run(rest.subList(1, rest.size())));
			return names.get(first);
		}
		Object target = value(first);
		Class<?> type = target != null ? target.getClass() : type(first);
		String member = rest.get(0);
		refuseStore(type, member);
		List<String> args = rest.subList(1, rest.size());
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(member) && method.getParameterCount() == args.size()) {
					method.setAccessible(true);
					Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target,
							convert(args, method.getParameterTypes()));
					return method.getReturnType() == void.class ? NO_VALUE : result;
				}
			}
		}
		Field field = field(type, member);
		if (args.isEmpty()) {
			return field.get(target);
		}
		field.set(target, convert(args, new Class<?>[] {field.getType()})[0]);
		return NO_VALUE;
	}

	/**
	 * Only a test's own call sets a purchase: a run gives the store's catalogue and drops its
	 * connection, nothing more, and reaches no class through reflection (java.lang.Class, class
	 * loaders, Unsafe, java.lang.reflect, java.lang.invoke, Robolectric's ReflectionHelpers in
	 * org.robolectric.util, and Shadow's members but extract). The device's shadows serve a run.
	 */
	private static void refuseStore(Class<?> type, String member) {
		String name = type.getName();
		if (name.startsWith("com.android.billingclient.api.") && !member.equals("addProduct") && !member.equals("disconnect")
				|| name.equals("java.lang.Class") || ClassLoader.class.isAssignableFrom(type) || name.endsWith(".Unsafe")
				|| name.matches("(java\\.lang\\.reflect|java\\.lang\\.invoke|org\\.robolectric\\.util)\\..*")
				|| name.equals("org.robolectric.shadow.api.Shadow") && !member.equals("extract")) {
			throw new SecurityException("a run does not reach " + name + " " + member);
		}
	}

	private Intent extras(Intent intent, List<String> pairs) {
		for (String pair : pairs) {
			String key = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			if (key.equals("device")) {
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
				ShadowBluetoothDevice shadow = shadowOf(device);
				shadow.setName(value);
				intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			} else if (value.matches("-?\\d+")) {
				intent.putExtra(key, Integer.parseInt(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		return intent;
	}

	/** A name made earlier, app, or a field of the activity; null for anything else. */
	private Object value(String word) throws Exception {
		if (names.containsKey(word)) {
			return names.get(word);
		}
		if (word.equals("app")) {
			return app;
		}
		String name = word.startsWith("app.") ? word.substring(4) : word;
		for (Class<?> c = app.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field.get(app);
				}
			}
		}
		return null;
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field;
				}
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	private static Class<?> type(String name) throws ClassNotFoundException {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return Class.forName("com.talbedor.realboxing." + name);
		}
	}

	private Object[] convert(List<String> words, Class<?>[] types) throws Exception {
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			values[i] = convert(words.get(i), types[i]);
		}
		return values;
	}

	private Object convert(String word, Class<?> type) throws Exception {
		if (word.equals("null")) {
			return null;
		}
		if (type.isArray()) {
			String[] items = word.isEmpty() ? new String[0] : word.split(",", -1);
			Object array = Array.newInstance(type.getComponentType(), items.length);
			for (int i = 0; i < items.length; i++) {
				Array.set(array, i, convert(items[i], type.getComponentType()));
			}
			return array;
		}
		if (type == int.class || type == Integer.class) return Integer.parseInt(word);
		if (type == long.class || type == Long.class) return Long.parseLong(word);
		if (type == float.class || type == Float.class) return Float.parseFloat(word);
		if (type == double.class || type == Double.class) return Double.parseDouble(word);
		if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
		if (type == byte.class || type == Byte.class) return Byte.parseByte(word);
		if (type == String.class) return word;
		Object value = value(word);
		return value != null ? value : word;
	}

	/** Words split on spaces; double quotes keep spaces inside a word. */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null) word = new StringBuilder();
			} else if (c == ' ' && !quoted) {
				if (word != null) words.add(word.toString());
				word = null;
			} else {
				if (word == null) word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null) words.add(word.toString());
		return words;
	}
}
