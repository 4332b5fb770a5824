/*
 * Small working replacement for the image picker's chosen image (com.kbeanie.multipicker):
 * getOriginalPath() is the local file path.
 */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String path;

    public ChosenImage(String path) {
        this.path = path;
    }

    public String getOriginalPath() {
        return path;
    }
}
