/*
 * Loads OpenCV's native library through OpenCVLoader.initDebug and only logs the outcome, so
 * callers get no success result back.
 */
package com.evnonex.beautyselfiecamera.beautylib;

import android.content.Context;
import android.util.Log;

import org.opencv.android.OpenCVLoader;

public class CVHelper {
    private static final String TAG = "ly";

    public static void init(Context context) {
        Log.i(TAG, "OpenCV library load!");
        if(!OpenCVLoader.initDebug()) {
            Log.e(TAG, "OpenCV load not successfully");
        }else{
            Log.i(TAG, "OpenCV load  successfully");
        }
    }
}
