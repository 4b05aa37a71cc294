/* Stand-in for the ironSource SDK's com.ironsource.adapters.supersonicads.SupersonicConfig. */
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
	private static final SupersonicConfig config = new SupersonicConfig();

	private boolean clientSideCallbacks = false;

	public static SupersonicConfig getConfigObj() {
		return config;
	}

	public void setClientSideCallbacks(boolean enabled) {
		// Stored only; no callback here changes with it.
		clientSideCallbacks = enabled;
	}
}
