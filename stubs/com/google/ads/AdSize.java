/*
 * Stand-in for the ad service's banner sizes: only the size this app asks for.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
