package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import java.io.File;

/**
 * Saves captures where the gallery finds them, and deletes files or folders.
 */
public class ScanFile {

    private final Context context;

    public ScanFile(Context context) {
        this.context = context;
    }

    /**
     * Writes the capture as a JPEG named after the current time into PICTURES_FOLDER (created if
     * needed), asks the media scanner to index it and returns its path.
     */
    public String saveImage(Bitmap bitmap) {
        File folder = new File(AppUtils.PICTURES_FOLDER);
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        ResizeImage.write(bitmap, file, Bitmap.CompressFormat.JPEG);
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }

    /** Deletes a file, or a folder with everything in it. */
    public void deleteRecursiveFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursiveFile(child);
            }
        }
        file.delete();
    }

    /** Deletes the picker's temp folder with its contents, in the same way. */
    public void deleteBichooserRecursiveFile(File file) {
        deleteRecursiveFile(file);
    }
}
