/*
 * Delivers push messages as ordered broadcasts to this app and checks the result. With no activity
 * a notification is shown; while a Tp4Fragment is up, each message gets a dialog. Accepting a
 * dialog runs its command or sends a string to a local Master. Each test starts a web server on a
 * fresh temporary folder and points the app's URLs at it. The server records token and delivery
 * feedback to c2dm.log, which the tests poll.
 */
package com.weltero.tpc.receivers.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.PanelValuesTest;
import com.weltero.tpc.view.dialogs.PushDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import master.Master;

import robolectric.Host;
import web.ShadowWebUrls;
import web.WebStub;

/** Push messages as the push service delivers them, with the token and feedback server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebUrls.class)
public class PushMessagesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Path folder;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("web");
        // A new folder per test, so each test's c2dm.log holds only that test's requests.
        server = WebStub.start(folder, 0);
        ShadowWebUrls.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        ShadowWebUrls.base = null;
    }

    /** What the server was sent, as its stand-in records it. */
    private String serverLog() {
        try {
            // Gives an empty string until the server has written the log, so the contains checks
            // simply stay false.
            return Files.exists(folder.resolve("c2dm.log")) ? Files.readString(folder.resolve("c2dm.log")) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Intent pushMessage(String text, String messageId) {
        // Setting the package limits the broadcast to this app's receivers. Each message has the
        // title "Show" and its own id, which the feedback lines name.
        return new Intent(C2DMReceiver.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(ExecutePushCommand.EXTRA_MESSAGE, text).putExtra(ExecutePushCommand.EXTRA_TITLE, "Show")
                .putExtra(ExecutePushCommand.EXTRA_MESSAGE_ID, messageId);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheApp() {
        app.sendOrderedBroadcast(pushMessage("Doors locked", "m1"), null);
        // Running the main looper lets the receiver handle the broadcast before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().get(0);
        assertEquals("Doors locked", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void whileTheAppIsUpEachPushMessageShowsInItsOwnDialogAndAcceptingRunsItsCommand() {
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        Tp4Fragment panel = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        // Taken before the messages, to show that messages answered in dialogs add no
        // notification.
        int notificationsBefore = notifications().size();

        // Two messages, the second before the first is answered: command 3 of R.xml.pushcommands (PAGE-Main) as a warning (icon 4)
        // with two buttons (type 1), then one with neither icon nor type.
        app.sendOrderedBroadcast(pushMessage("Back to the main page?", "m2").putExtra(ExecutePushCommand.EXTRA_COMMAND_CODE, "3")
                .putExtra(ExecutePushCommand.EXTRA_ICON, "4").putExtra(ExecutePushCommand.EXTRA_TYPE, "1"), null);
        // The first dialog is shown before the second message arrives, so the second must wait its
        // turn.
        shadowOf(Looper.getMainLooper()).idle();
        app.sendOrderedBroadcast(pushMessage("Lights on", "m3"), null);
        // A title of Warn Message and a visible negative button come from icon 4 and type 1.
        accept(activity, "Back to the main page?", "Warn Message", View.VISIBLE);
        assertEquals(notificationsBefore, notifications().size());
        // The command opens a page, so the page stack grows to two.
        assertTrue(Host.runUntil(() -> panel.pagingManager.getPageStack().size() == 2, 5000));
        accept(activity, "Lights on", "Info message", View.GONE);
        // A later message still shows.
        app.sendOrderedBroadcast(pushMessage("Doors locked", "m4"), null);
        accept(activity, "Doors locked", "Info message", View.GONE);

        // Each accepted message must be reported as delivered, under this app's id.
        assertTrue(Host.runUntil(() -> serverLog().contains("feedback {udid=" + Application.getUdid()
                + ", messageId=m2, delivered=true") && serverLog().contains("messageId=m3, delivered=true")
                && serverLog().contains("messageId=m4, delivered=true"), 10000));
    }

    @Test
    public void aPushMessageWithANegativeIconShowsAsInformation() {
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        app.sendOrderedBroadcast(pushMessage("Gate open", "m5").putExtra(ExecutePushCommand.EXTRA_ICON, "-1"), null);
        // A negative icon gives the same title and hidden negative button as a message with no
        // icon.
        accept(activity, "Gate open", "Info message", View.GONE);
    }

    @Test
    public void acceptingAPushMessageWithOnlyANetLinxStringSendsItToTheMaster() throws Exception {
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        BlockingQueue<String> printed = new LinkedBlockingQueue<>();
        // printed collects each line the Master prints; it runs on its own thread and is closed in
        // finally.
        Master master = new Master(0, null, null, printed::add);
        new Thread(master::run).start();
        try {
            PanelValuesTest.link((Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container), master);
            app.sendOrderedBroadcast(pushMessage("Open the gate?", "m6").putExtra(ExecutePushCommand.EXTRA_NI_MESSAGE, "GATE OPEN"), null);
            accept(activity, "Open the gate?", "Info message", View.GONE);
            // The line must be exactly the port 1 string carrying the text sent.
            assertEquals("string port 1: GATE OPEN", PanelValuesTest.next(printed, "string port 1: GATE"));
        } finally {
            master.close();
        }
    }

    /** Waits for the message's dialog, checks its title and negative button, and accepts it. */
    private static void accept(MainActivity activity, String text, String title, int negative) {
        // Waits up to 5 s for the dialog to show this message's text.
        assertTrue(Host.runUntil(() -> text.equals(text(activity, R.id.textContent)), 5000));
        assertEquals(title, text(activity, R.id.titleText));
        View view = activity.getFragmentManager().findFragmentByTag(PushDialog.TAG).getView();
        assertEquals(negative, view.findViewById(R.id.negativeButton).getVisibility());
        view.findViewById(R.id.positiveButton).performClick();
    }

    private static String text(MainActivity activity, int id) {
        PushDialog dialog = (PushDialog) activity.getFragmentManager().findFragmentByTag(PushDialog.TAG);
        // Null until the dialog and its view exist, so a poll keeps waiting instead of failing.
        return dialog == null || dialog.getView() == null ? null : ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aRegistrationIdIsSentAsAToken() {
        app.sendOrderedBroadcast(new Intent(C2DMReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName())
                .putExtra(C2DMReceiver.EXTRA_REGISTRATION_ID, "reg-1"), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The registration id must reach the server as a token, together with this app's id.
        assertTrue(Host.runUntil(() -> serverLog().contains("token {token=reg-1, udid="), 10000));
    }
}
