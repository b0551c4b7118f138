/*
 * Stand-in for the old LibVLC Android API's exception, thrown when the player can't be made.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	public LibVlcException(String message) {
		super(message);
	}
}
