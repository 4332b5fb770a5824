/*
 * Small working replacement for the share kit's Photoshare screen: started with an image URI as
 * its data (the ad id extras "NativeAdId" and "AdmobAdId" are not used), it offers that image to
 * other apps through an ACTION_SEND chooser and finishes.
 */
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Photoshare extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, getIntent().getData());
        startActivity(Intent.createChooser(send, "Share image"));
        finish();
    }
}
