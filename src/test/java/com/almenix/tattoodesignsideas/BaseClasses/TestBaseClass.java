/*
 * Application class for Robolectric runs that puts SoLoader in test mode before BaseClass.onCreate
 * starts the libraries.
 */
package com.almenix.tattoodesignsideas.BaseClasses;

import com.facebook.soloader.SoLoader;

/** Robolectric's Test + application class: the JVM has no native libraries for SoLoader. */
public class TestBaseClass extends BaseClass {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
