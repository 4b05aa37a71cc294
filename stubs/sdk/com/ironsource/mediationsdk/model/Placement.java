/* Stand-in for the ironSource SDK's com.ironsource.mediationsdk.model.Placement: the ad's placement. */
package com.ironsource.mediationsdk.model;

/**
 * Holds no reward name or amount, unlike the SDK's placement.
 */
public class Placement {
	private final String name;

	public Placement(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "placement name: " + name;
	}
}
