package com.evnonex.beautyselfiecamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.evnonex.beautyselfiecamera.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Scaling, rotating and saving of bitmaps for the preview and the editors.
 */
public class ResizeImage {

    /**
     * Decodes the file scaled to the given width, keeping the aspect ratio. A file that cannot be
     * decoded throws (NullPointerException), which FaceTuneEditor and AccessoriesActivity catch.
     */
    public Bitmap getScaledBitamp(String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as FOLDER_NAME + name + ".jpg", replacing an earlier save of that name.
     * The folder is created, since a picked image may arrive before any capture made it.
     */
    public void saveImage(Bitmap bitmap, String name) {
        File folder = new File(AppUtils.FOLDER_NAME);
        folder.mkdirs();
        write(bitmap, new File(folder, name + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    /** A new bitmap turned clockwise by the given degrees. */
    public Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /** The bitmap itself when it is mutable, otherwise a mutable ARGB_8888 copy. */
    public static Bitmap convertToMutable(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes the bitmap as a new PNG (lossless, so edits that are saved again and again keep
     * their quality) in the folder, which is created, and returns the file's absolute path.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID().toString() + ".png");
        write(bitmap, file, Bitmap.CompressFormat.PNG);
        return file.getAbsolutePath();
    }

    static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
