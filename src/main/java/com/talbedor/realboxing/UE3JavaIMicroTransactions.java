/*
 * Defines the store operations that UE3JavaApp forwards: the calls the engine drives, plus the
 * activity's result and destroy hooks.
 */
package com.talbedor.realboxing;

import android.content.Intent;

/**
 * A store for in-app purchases. UE3JavaApp holds one; the engine calls it, and it reports through
 * the NativeCallback_MicroTransactions* callbacks.
 */
public interface UE3JavaIMicroTransactions
{
	void Init(UE3JavaApp Activity, String InitString, String[] ConsumableSKUsArray, boolean debug);
	boolean CanMakePayments();
	boolean QueryInventory(String[] skus);
	boolean Purchase(String sku);
	boolean Restore();
	void OnDestroy();
	/**
	 * UE3JavaApp passes every activity result here, not only the store's own, so implementations
	 * must filter by request code.
	 */
	boolean OnActivityResult(int requestCode, int resultCode, Intent data);

	/** Connects again after a lost or failed connection; stores without a connection do nothing. */
	default void retryInitialisation()
	{
	}
}
