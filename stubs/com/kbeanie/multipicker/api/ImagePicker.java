/*
 * Small working replacement for the image picker (com.kbeanie.multipicker):
 * pickImage() asks the system for one image (request code 3111); submit(Intent) turns the result
 * into a local file path. A file:// image is used as it is; a content:// one is copied into the cache.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class ImagePicker {
    private final Activity activity;
    private ImagePickerCallback callback;
    private boolean generateThumbnails, generateMetadata;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGenerateThumbnails(boolean value) {
        generateThumbnails = value;
    }

    public void shouldGenerateMetadata(boolean value) {
        generateMetadata = value;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 3111);
    }

    public void submit(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callback.onError("No image was chosen.");
            return;
        }
        String path;
        if ("content".equals(uri.getScheme())) {
            // The copy keeps the image's type as its extension, so a GIF stays a .gif.
            String type = null;
            try {
                type = activity.getContentResolver().getType(uri);
            } catch (Exception e) {
                // an unknown type: the copy is named .jpg
            }
            String ext = type != null && type.startsWith("image/") ? type.substring(6) : "jpg";
            File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + "." + ext);
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                callback.onError("Could not read the chosen image.");
                return;
            }
            path = file.getAbsolutePath();
        } else {
            path = uri.getPath();
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
    }
}
