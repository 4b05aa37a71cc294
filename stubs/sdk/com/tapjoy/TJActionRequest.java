/*
 * Stand-in for the Tapjoy SDK's purchase or reward request handed to the game (com.tapjoy.TJActionRequest);
 * it records whether the game completed it.
 */
package com.tapjoy;

public class TJActionRequest
{
	/** Set once the game completes the request. */
	public boolean done;

	public void completed()
	{
		done = true;
	}
}
