/*
 * Checks under Robolectric that the shared WaitAlert counts its shows. After two shows and one
 * hide, the dialog is still up once the main looper runs, and only the second hide closes it.
 */
package com.weltero.tpc.view.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaitAlertTest {

    @Test
    public void theDialogStaysUntilEveryShowIsHidden() {
        WaitAlert alert = WaitAlert.getInstance();
        // The second show comes before the first one's posted show has run.
        alert.showAlert();
        alert.showAlert();
        alert.hideAlert();
        // Idling the main looper runs the posted show and hide work, so isShowing reflects all the
        // calls made before it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isShowing());

        alert.hideAlert();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }
}
