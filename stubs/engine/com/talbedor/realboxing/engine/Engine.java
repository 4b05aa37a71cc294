/*
 * Engine stand-in: the record of the native callbacks that the Java side made, in order. Each call
 * is printed as it happens; tests read the record.
 */
package com.talbedor.realboxing.engine;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Engine {

	/** One native callback: its name and its arguments. */
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				text.append(i > 0 ? ", " : "").append(format(args[i]));
			}
			return text.append(')').toString();
		}
	}

	private static final List<Call> calls = new ArrayList<>();

	static void call(String name, Object... args) {
		Call call = new Call(name, args);
		synchronized (calls) {
			calls.add(call);
		}
		System.out.println("native " + call);
	}

	/** All calls so far. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	/** The calls of one name so far. */
	public static List<Call> calls(String name) {
		List<Call> named = new ArrayList<>();
		for (Call call : calls()) {
			if (call.name.equals(name)) {
				named.add(call);
			}
		}
		return named;
	}

	/** The last call of that name, or null. */
	public static Call last(String name) {
		List<Call> named = calls(name);
		return named.isEmpty() ? null : named.get(named.size() - 1);
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** Arrays element by element, plain values as they are, other objects with their public fields. */
	public static String format(Object value) {
		return format(value, true);
	}

	private static String format(Object value, boolean withFields) {
		if (value == null) {
			return "null";
		}
		if (value.getClass().isArray()) {
			StringBuilder text = new StringBuilder("[");
			for (int i = 0; i < Array.getLength(value); i++) {
				text.append(i > 0 ? ", " : "").append(format(Array.get(value, i), withFields));
			}
			return text.append(']').toString();
		}
		if (value instanceof String) {
			return "\"" + value + "\"";
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof Character
				|| value instanceof Enum || !withFields) {
			return value.toString();
		}
		StringBuilder text = new StringBuilder(value.getClass().getSimpleName()).append('{');
		boolean first = true;
		for (Field field : value.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				text.append(first ? "" : ", ").append(field.getName()).append('=').append(format(field.get(value), false));
				first = false;
			} catch (IllegalAccessException e) {
				// public fields are readable
			}
		}
		return text.append('}').toString();
	}
}
