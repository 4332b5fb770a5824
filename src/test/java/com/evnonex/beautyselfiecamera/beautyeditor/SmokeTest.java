package com.evnonex.beautyselfiecamera.beautyeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evnonex.beautyselfiecamera.Flow;
import com.evnonex.beautyselfiecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void editorTileOpensFaceTuneEditor() {
        Flow.grantAll();
        Activity home = Flow.home();
        Flow.pick(home, R.id.editorImageView, Flow.photo("face.jpg", 320, 480));
        FaceTuneEditor editor = Flow.next(home, FaceTuneEditor.class);
        assertEquals(68, FaceTuneEditor.faceLandmarks.size());
        editor.findViewById(R.id.layoutLips).performClick();
        LipColorActivity lips = Flow.next(editor, LipColorActivity.class);
    }
}
