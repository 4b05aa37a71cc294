/*
 * Stand-in for com.google.android.gms.common.data.DataBuffer (Google Play services): the entries
 * of a result, readable until released.
 */
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Iterable, unlike Play services' DataBuffer; read entries with getCount and get.
 */
public class DataBuffer<T> implements Releasable {
	private final List<T> mEntries;

	public DataBuffer(List<T> entries) {
		mEntries = new ArrayList<T>(entries);
	}

	public int getCount() {
		return mEntries.size();
	}

	public T get(int position) {
		return mEntries.get(position);
	}

	@Override
	public void release() {
		mEntries.clear();
	}
}
