/*
 * Drives device verification in a Robolectric MainActivity showing Tp4Fragment. Each test starts a
 * WebStub server on a free local port and sets ShadowWebUrls.base to it, so the app's shadowed web
 * URLs reach that server. Verification is triggered in one of two ways: by ticking the
 * verify-device checkbox in the settings activity and handing its result back to the main
 * activity, or by sending HelperReceiver1 the show-PIN state. Each test then polls with
 * Host.runUntil for the toast or dialog text the reply leads to. Stopping the server first sends
 * the app down the network-error path instead.
 */
package com.weltero.tpc.tp4.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.activities.OldSettingsActivity;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.receivers.helper.HelperReceiver1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import robolectric.Host;
import web.ShadowWebUrls;
import web.WebStub;

/** Device verification against the licence server's stand-in, which refuses every device and PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebUrls.class)
public class VerifyDeviceTest {
    /**
     * Started before each test and stopped after it; one test also stops it mid-test to cut off
     * any answer.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line; the new
        // temporary directory is the served root and is empty.
        server = WebStub.start(Files.createTempDirectory("web"), 0);
        // Built from the port the server actually bound, since port 0 was requested.
        ShadowWebUrls.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The base is a static field, so clearing it keeps this server's address out of later
        // tests.
        ShadowWebUrls.base = null;
    }

    /** Ticks "verify device" on the settings screen and goes back to the panel. */
    private static void verifyFromSettings(MainActivity activity) {
        // goToSettings starts OldSettingsActivity for a result. Robolectric only records that
        // intent, so the test builds the settings activity itself from it.
        activity.goToSettings();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup() takes the activity through create, start and resume, so its preference screen
        // exists before findPreference is called.
        ActivityController<OldSettingsActivity> settings = Robolectric.buildActivity(OldSettingsActivity.class, intent).setup();
        ((CheckBoxPreference) settings.get().findPreference(activity.getString(R.string.key_verify_device))).setChecked(true);
        // The settings activity is torn down before the result is delivered, the same order as a
        // real return from a child activity.
        settings.pause().stop().destroy();
        // Hands the main activity RESULT_OK for the request it made, as if the user had come back
        // from settings.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /**
     * Returns null instead of throwing while the dialog is not shown or its view is not yet
     * inflated, so it can be polled inside Host.runUntil until the text appears.
     */
    private static String text(Activity activity, String dialogTag, int id) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(dialogTag);
        View view = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void verificationFromTheSettingsScreenShowsTheServersRefusal() {
        // The refusal text reaches the screen only as a toast after the asynchronous reply, so the
        // latest toast is polled for up to 10000 ms.
        verifyFromSettings(MainActivityTest.start(Tp4Fragment.class));
        assertTrue(Host.runUntil(() -> "This device is not verified.".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void withoutAnAnswerTheNetworkErrorShows() {
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        // With the server stopped before the request, no reply can come. The expected text is
        // therefore the network-error message in the textContent view of the dialog tagged LTime,
        // not a server message.
        server.stop(0);
        verifyFromSettings(activity);
        assertTrue(Host.runUntil(() -> activity.getString(R.string.PIN_NETWORK_ERROR_MESSAGE)
                .equals(text(activity, HelperReceiver1.LTime, R.id.textContent)), 10000));
    }

    @Test
    public void aWrongPinShowsTheServersMessageAndCanBeSentAgain() {
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        HelperReceiver1.receiveMessage(HelperReceiver1.StateShowPin); // as key_show_pin_dialog does
        // A non-null text means the pinCode view of the dialog tagged LPin has been inflated and
        // can be filled in.
        assertTrue(Host.runUntil(() -> text(activity, HelperReceiver1.LPin, R.id.pinCode) != null, 5000));
        View dialog = activity.getFragmentManager().findFragmentByTag(HelperReceiver1.LPin).getView();
        ((TextView) dialog.findViewById(R.id.pinCode)).setText("1234");
        // In this dialog the PIN is sent through negativeButton, as the status that follows shows.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(Host.runUntil(() -> "Wrong PIN".equals(text(activity, HelperReceiver1.LPin, R.id.status)), 10000));
        // After the refusal the button is enabled again, so the same dialog can send another
        // attempt.
        assertTrue(dialog.findViewById(R.id.negativeButton).isEnabled());
    }
}
