/*
 * Stand-in for the Chartboost SDK's error codes (com.chartboost.sdk.Model.CBError): the two enums the
 * delegate receives.
 */
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError
	{
		INTERNAL, INTERNET_UNAVAILABLE, TOO_MANY_CONNECTIONS, WRONG_ORIENTATION, FIRST_SESSION_INTERSTITIALS_DISABLED,
		NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED, IMPRESSION_ALREADY_VISIBLE, NO_HOST_ACTIVITY, USER_CANCELLATION
	}

	public enum CBClickError
	{
		URI_INVALID, URI_UNRECOGNIZED, AGE_GATE_FAILURE, NO_HOST_ACTIVITY, INTERNAL
	}
}
