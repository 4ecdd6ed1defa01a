/*
 * Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: there is
 * no ad server, so every load reports onError.
 */
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which declares destroy and getPlacementId.
 */
public interface Ad {
}
