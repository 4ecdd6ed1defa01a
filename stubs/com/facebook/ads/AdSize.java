/*
 * Stand-in for the Facebook Audience Network SDK (see Ad).
 */
package com.facebook.ads;

/**
 * The SDK's AdSize also offers BANNER_HEIGHT_90 and RECTANGLE_HEIGHT_250.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
