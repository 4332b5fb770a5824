/*
 * Small working replacement for OpenCV's Android loader: loads the opencv_java3 native library.
 */
package org.opencv.android;

public class OpenCVLoader {
    private OpenCVLoader() {
    }

    /**
     * True when the library is loaded for this class loader; a repeated load there just returns.
     * False when it is missing, or already bound to another class loader (then its natives are
     * not usable from here).
     */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
