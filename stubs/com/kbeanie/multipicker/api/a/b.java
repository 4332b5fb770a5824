/*
 * Small working replacement for the image picker's callback (com.kbeanie.multipicker, short name b).
 */
package com.kbeanie.multipicker.api.a;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface b {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
