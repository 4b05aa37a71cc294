/*
 * Marks ad responses that lack an expected URL token.
 */
package ch.rsw.adtagmanager.exceptions;

public class AdTagException extends Exception {
	public AdTagException(String detailMessage) {
		super(detailMessage);
	}
}
