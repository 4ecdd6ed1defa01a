/*
 * Stand-in for Crashlytics, Fabric's crash-reporting kit (see Fabric): it reports nothing.
 */
package com.crashlytics.android;

/**
 * Has no members, unlike Crashlytics, which offers static logException and log.
 */
public class Crashlytics {
}
