/* Stand-in for the ironSource SDK's com.ironsource.mediationsdk.logger.IronSourceError. */
package com.ironsource.mediationsdk.logger;

/**
 * Lacks the SDK's getErrorCode and getErrorMessage.
 */
public class IronSourceError {
	private final int code;
	private final String message;

	public IronSourceError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "errorCode:" + code + ", errorMessage:" + message;
	}
}
