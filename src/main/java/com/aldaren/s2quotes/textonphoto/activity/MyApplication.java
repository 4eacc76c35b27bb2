/*
 * Runs the ad base setup first, then the native setup from NativeLoader.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import com.android.appsupport.internal.ads.AdApplication;

public class MyApplication extends AdApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    NativeLoader.native_setup(this);
  }
}
