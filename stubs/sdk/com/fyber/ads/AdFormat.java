/* Stand-in for the Fyber SDK's com.fyber.ads.AdFormat: the kinds of ad a requester asks for. */
package com.fyber.ads;

public enum AdFormat {
	INTERSTITIAL,
	REWARDED_VIDEO
}
