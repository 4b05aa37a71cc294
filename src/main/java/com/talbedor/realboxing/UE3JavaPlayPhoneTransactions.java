/*
 * Implements the microtransaction interface with no effect: Init and OnDestroy do nothing, and
 * every query, purchase, restore and activity-result call returns false.
 */
package com.talbedor.realboxing;

import android.content.Intent;

public class UE3JavaPlayPhoneTransactions implements UE3JavaIMicroTransactions {

	@Override
	public void Init(UE3JavaApp Activity, String InitString,
			String[] ConsumableSKUsArray, boolean debug) {

	}

	@Override
	public boolean CanMakePayments() {
		// Reports payments as unavailable, whatever the device or account state.
		return false;
	}

	@Override
	public boolean QueryInventory(String[] skus) {
		return false;
	}

	@Override
	public boolean Purchase(String sku) {
		return false;
	}

	@Override
	public boolean Restore() {
		return false;
	}

	@Override
	public void OnDestroy() {

	}

	@Override
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

}
