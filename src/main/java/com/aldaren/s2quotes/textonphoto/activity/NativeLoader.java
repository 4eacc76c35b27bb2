/*
 * Loads the image-filters library when the class initializes, before native_setup runs.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.content.Context;

public class NativeLoader {
  static {
    System.loadLibrary("image-filters");
  }

  public static native void native_setup(Context context);
}
