/*
 * Stand-in for Facebook Audience Network's AdError (the stand-in never fails a load).
 */
package com.facebook.ads;

public class AdError {
    private AdError() {
    }
}
