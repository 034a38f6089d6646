/*
 * Starts a web server on a temporary folder and points the app's URLs at it. It then shows the
 * cloud dialog and runs the cloud update, and checks the project, profile settings and dialog text
 * that follow. The three cases are a folder with settings and a project, an empty folder, and
 * settings that are an empty dictionary. The server and the URL base are reset after each test.
 */
package com.weltero.tpc.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.receivers.helper.HelperReceiver1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import robolectric.Host;
import web.ShadowWebUrls;
import web.WebStub;

/**
 * The cloud run behind the licence check: it starts where VerifyDevice goes on after the server
 * verified the device, against the cloud service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebUrls.class)
public class TPCloudXMLParserTest {
    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
        ShadowWebUrls.base = null;
    }

    /** Starts the stand-in on the folder and the app, then does what VerifyDevice does in cloud mode on OK. */
    private MainActivity runCloudUpdate(Path folder) throws Exception {
        // Port 0 lets the system pick a free port; the URL base below is built from the port
        // actually bound.
        server = WebStub.start(folder, 0);
        ShadowWebUrls.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        // The cloud dialog's state is sent first, so the run has its dialog to report into.
        HelperReceiver1.receiveMessage(HelperReceiver1.StateShowCloud);
        TPCloudXMLParser.getInstance(true).tpcloudRun("TPCloud");
        return activity;
    }

    private static String cloudDialogText(Activity activity, int id) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(HelperReceiver1.LTPCloudTitle);
        // Gives null while the dialog or its view does not exist yet, so the polls keep waiting
        // instead of failing.
        View view = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void theCloudRunAppliesTheSettingsAndShowsTheDownloadedProject() throws Exception {
        Path folder = Files.createTempDirectory("web");
        Files.createDirectory(folder.resolve("tpcloud"));
        for (String file : new String[] {"settings.xml", "other.tp4"}) {
            // Copied from stubs/web/cloud/tpcloud, relative to the working directory, into the
            // folder the server serves.
            Files.copy(Paths.get("stubs/web/cloud/tpcloud", file), folder.resolve("tpcloud").resolve(file));
        }
        MainActivity activity = runCloudUpdate(folder);

        assertTrue(Host.runUntil(() -> {
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.main_container);
            return shown instanceof Tp4Fragment && "Home".equals(((Tp4Fragment) shown).tp4Project.powerUpPage);
        }, 30000));
        assertEquals("localhost", Application.getPrefs().getCurrentProfile().host);
        assertEquals(1320, Application.getPrefs().getCurrentProfile().port);
        // The dialog shows the two strings joined by a newline.
        assertTrue(Host.runUntil(() -> (activity.getString(R.string.new_settings_applied) + "\n"
                + activity.getString(R.string.tpcloud_tp4_started)).equals(cloudDialogText(activity, R.id.textContent)), 5000));
    }

    @Test
    public void anAnswerOtherThan200ShowsTheServersMessage() throws Exception {
        // With nothing under tpcloud, the server's answer is not 200 and its message text is
        // shown.
        MainActivity activity = runCloudUpdate(Files.createTempDirectory("web")); // no cloud configuration

        assertTrue(Host.runUntil(() -> "No cloud configuration for this device"
                .equals(cloudDialogText(activity, R.id.textContent)), 10000));
    }

    @Test
    public void anEmptyDictionaryChangesNoSettingAndTheRunEnds() throws Exception {
        Path folder = Files.createTempDirectory("web");
        Files.createDirectory(folder.resolve("tpcloud"));
        Files.write(folder.resolve("tpcloud/settings.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><dict></dict>".getBytes());
        MainActivity activity = runCloudUpdate(folder);

        assertTrue(Host.runUntil(() -> activity.getString(R.string.tpcloud_update_complete)
                .equals(cloudDialogText(activity, R.id.titleText)), 10000));
        // The profile keeps its earlier host and port, because the dictionary held no keys.
        assertEquals("127.0.0.1", Application.getPrefs().getCurrentProfile().host);
        assertEquals(1319, Application.getPrefs().getCurrentProfile().port);
    }
}
