/*
 * Inflates three generated view bindings with a Robolectric activity's inflater, and for the
 * dialog layout also checks that autoBitRb sits directly inside sdkRg.
 */
package uni.dcloud.io.uniplugin_richalert.databinding;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The layouts hold every view their bindings look up, of the bound types (bind throws otherwise). */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void layoutsBind() {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
        PdFloatballDialogLayoutBinding dialog = PdFloatballDialogLayoutBinding.inflate(inflater);
        // getParent gives only the direct parent, so this fails if the button is wrapped in
        // another layout inside the group.
        assertEquals(dialog.sdkRg, dialog.autoBitRb.getParent());
        PdPlatformSdkFloatwindowSmallBinding.inflate(inflater);
        ActivityFullscreenBinding.inflate(inflater);
    }
}
