/*
 * Stand-in for the ad service's request: it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
