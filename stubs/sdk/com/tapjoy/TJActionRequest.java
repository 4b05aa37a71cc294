/*
 * Stand-in for the Tapjoy SDK's purchase or reward request handed to the game (com.tapjoy.TJActionRequest).
 */
package com.tapjoy;

public interface TJActionRequest
{
	void completed();
}
