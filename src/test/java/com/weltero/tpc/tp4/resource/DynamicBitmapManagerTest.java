/*
 * Runs the app on a generated two-page project whose buttons take their state bitmap from dynamic
 * image resources, served by local HTTP (WebStub) or Apache FtpServer instances, and checks what
 * each button draws. start writes the project files and launches MainActivity with Tp4Fragment,
 * embedding the XML built by resource and button. centre finds a button by its x position through
 * find, renders it into a bitmap and reads the middle pixel. Tests change, delete or never create
 * the served file and poll with Host.runUntil for the colour that should follow. stopDownloads
 * halts the fragment's downloader after each test.
 */
package com.weltero.tpc.tp4.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.tp4.view.Button;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import robolectric.Host;
import web.WebStub;

/**
 * Buttons whose state bitmap is a dynamic resource of the project (resourceList), downloaded from
 * servers on 127.0.0.1: the resource's host carries the port, and its password goes through
 * Bar.diag, which leaves a password whose length is no multiple of 16 as it is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicBitmapManagerTest {

    /**
     * RED and GREEN are the image colours png writes. FILL equals the Key colour #34495E from
     * colors.xml, used by the buttons' state, and is what a button draws when it has no bitmap.
     */
    private static final int RED = 0xFFE74C3C, GREEN = 0xFF2ECC71, FILL = 0xFF34495E;

    /**
     * Holds the served images and the FTP home; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by start; it stays null if a test fails before the app starts, which stopDownloads
     * checks.
     */
    private Tp4Fragment fragment;

    @After
    public void stopDownloads() {
        if (fragment != null) {
            // Halts the manager's downloads so that repeating fetches for resources with a refresh
            // time do not outlive the test and its server.
            fragment.dynamicBitmapManager.stop();
        }
    }

    @Test
    public void anHttpImageShowsInItsButtonAndAChangedFileAfterTheRefreshTimeOrOnTheMastersRefresh() throws Exception {
        // The image sits under img/, matching the resource path "img", and the temporary root is
        // what WebStub serves.
        File image = new File(tmp.newFolder("img"), "cam.png");
        png(image, RED);
        HttpServer server = WebStub.start(tmp.getRoot().toPath(), 0);
        try {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            // Both resources name the same file: cam has refresh 1 and one has refresh 0. Their
            // buttons sit at x 40 and 420 so that centre can tell them apart.
            start(resource("cam", "HTTP", host, "img", "cam.png", 1) + resource("one", "HTTP", host, "img", "cam.png", 0),
                    button(1, 40, "cam") + button(2, 420, "one"));
            assertTrue(Host.runUntil(() -> centre(40) == RED && centre(420) == RED, 20000));

            png(image, GREEN);
            // Only cam, which has a refresh time, picks up the new file without being asked.
            assertTrue(Host.runUntil(() -> centre(40) == GREEN, 10000));
            // A single image (refresh 0) is fetched again on the master's ^RFR.
            assertEquals(RED, centre(420));
            // ^RFR followed by a resource name asks for that resource to be fetched again.
            fragment.commandExecutor.processCommand("^RFR-one", (short) 1);
            assertTrue(Host.runUntil(() -> centre(420) == GREEN, 10000));

            // A file gone from the server leaves the button as it was.
            assertTrue(image.delete());
            // A condition that never holds makes runUntil wait the full 3000 ms, long enough for
            // cam's 1 s refresh to try the missing file several times.
            Host.runUntil(() -> false, 3000);
            assertEquals(GREEN, centre(40));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anFtpImageDownloadsWithUserAndPasswordAndAgainAfterItsRefreshTimeAndAMissingFileOnlyAfterAPause()
            throws Exception {
        // The FTP user's home directory. The file is written to pub/cam.png inside it, which the
        // server sees as /pub/cam.png, the argument the ftplet records.
        File home = tmp.newFolder("ftp");
        png(new File(tmp.newFolder("ftp", "pub"), "cam.png"), RED);
        // Synchronized because the ftplet adds entries from the server's threads while the test
        // thread counts them.
        List<String> retrieved = Collections.synchronizedList(new ArrayList<>());
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 binds a free port; the real one is read back from the factory's listener after
        // start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        // The name and password match the user panel and password pw that resource writes into
        // every resource, so the app's FTP login succeeds.
        BaseUser user = new BaseUser();
        user.setName("panel");
        user.setPassword("pw");
        user.setHomeDirectory(home.getPath());
        factory.getUserManager().save(user);
        // Records the argument of each RETR, that is, each file the app downloads. Returning
        // DEFAULT leaves the server's handling of the command unchanged.
        factory.setFtplets(new HashMap<>(Collections.singletonMap("retrieved", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
                if ("RETR".equals(request.getCommand())) {
                    retrieved.add(request.getArgument());
                }
                return FtpletResult.DEFAULT;
            }
        })));
        FtpServer server = factory.createServer();
        server.start();
        try {
            String host = "127.0.0.1:" + factory.getListener("default").getPort();
            // gone.png is never created and has refresh 0, so its button can only keep the fill
            // colour.
            start(resource("cam", "FTP", host, "pub", "cam.png", 1) + resource("gone", "FTP", host, "pub", "gone.png", 0),
                    button(1, 40, "cam") + button(2, 420, "gone"));
            assertTrue(Host.runUntil(() -> centre(40) == RED, 20000));

            // A fixed 3000 ms wait, over which cam's 1 s refresh runs several times, before the
            // fetches are counted.
            Host.runUntil(() -> false, 3000);
            assertEquals(FILL, centre(420));
            // Exactly one RETR for the missing file within that wait shows a failed fetch is not
            // retried straight away.
            assertEquals(1, Collections.frequency(retrieved, "/pub/gone.png"));
            // cam, with a refresh time of 1 s, is fetched again.
            assertTrue(Collections.frequency(retrieved, "/pub/cam.png") >= 2);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aButtonOnAPageNoLongerShownStartsNoDownloadWhenItsBitmapChanges() throws Exception {
        // Nothing listens on port 1: only whether a download is started counts.
        start(resource("cam", "HTTP", "127.0.0.1:1", "img", "cam.png", 0) + resource("two", "HTTP", "127.0.0.1:1", "img", "two.png", 0),
                button(1, 40, "cam").replace("<bi>1</bi>", "<bi>1</bi><ap>1</ap><ad>1</ad>"));
        // Switching to page Other takes Main and its button off the screen before the bitmap
        // changes.
        fragment.commandExecutor.processCommand("PAGE-Other", (short) 1);
        // The page switch completes asynchronously, so the test waits until the paging manager
        // reports Other as current.
        assertTrue(Host.runUntil(() -> "Other".equals(fragment.pagingManager.getCurrentPage().model.getName()), 5000));

        // ^BBR names resource two as the button's bitmap, which would need a new download if the
        // page were shown.
        fragment.commandExecutor.processCommand("^BBR-1,1,two", (short) 1);
        // Runs pending main-looper work so that any download the command starts is registered
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The registry is private and read by reflection. It is keyed by resource name, so a key
        // for two would mean a download was started.
        Field registry = DynamicBitmapManager.class.getDeclaredField("downloadTaskRegistry");
        registry.setAccessible(true);
        assertFalse(((Map<?, ?>) registry.get(fragment.dynamicBitmapManager)).containsKey("two"));
    }

    /**
     * Builds one resource entry. Every resource gets user panel and password pw, the login the FTP
     * test creates.
     */
    private static String resource(String name, String protocol, String host, String path, String file, int refresh) {
        return "<resource><name>" + name + "</name><protocol>" + protocol + "</protocol><host>" + host
                + "</host><path>" + path + "</path><file>" + file + "</file><user>panel</user><password>pw</password>"
                + "<refresh>" + refresh + "</refresh></resource>";
    }

    /**
     * Builds a general button of 200×150 at (left, 40) with one state: fill and text colour Key
     * and a dynamic bitmap naming the resource. left is also how find locates the button later.
     */
    private static String button(int id, int left, String resource) {
        return "<button type=\"general\"><bi>" + id + "</bi><na>" + resource + "</na><lt>" + left
                + "</lt><tp>40</tp><wt>200</wt><ht>150</ht><fb>none</fb><sr number=\"1\"><cf>Key</cf><ct>Key</ct>"
                + "<bm dynamic=\"1\">" + resource + "</bm><sb>1</sb><fi>1</fi></sr></button>";
    }

    /** Writes the project where the app keeps an unpacked one and starts the app on it. */
    private void start(String resources, String buttons) throws IOException {
        Preferences preferences = Application.getPrefs();
        // Files go under the external cache dir, in the demo directory named by the preferences.
        File dir = new File(Application.getContext().getExternalCacheDir(), preferences.getDemoFileDir());
        // mkdirs returns false if the directory already exists, so the test insists on a fresh
        // one.
        assertTrue(dir.mkdirs());
        // The project lists page Main as the power-up page, page Other, the three support files,
        // and an image resourceList holding the given resources.
        write(new File(dir, "prj.xma"), "<project><supportFileList><colorFile>colors.xml</colorFile>"
                + "<fontFile>fonts.xml</fontFile><iconFile>icons.xml</iconFile></supportFileList>"
                + "<panelSetup><powerUpPage>Main</powerUpPage><screenWidth>800</screenWidth>"
                + "<screenHeight>480</screenHeight></panelSetup><pageList><pageEntry><name>Main</name>"
                + "<file>Main.xml</file></pageEntry><pageEntry><name>Other</name><file>Other.xml</file></pageEntry></pageList><resourceList type=\"image\">" + resources
                + "</resourceList></project>");
        write(new File(dir, "fonts.xml"), "<fontList></fontList>");
        write(new File(dir, "icons.xml"), "<iconList></iconList>");
        write(new File(dir, "colors.xml"), "<colorList><color index=\"200\" name=\"Key\">#34495E</color></colorList>");
        // Main holds the buttons; Other is empty and is the page the third test switches to.
        write(new File(dir, "Main.xml"), "<page type=\"page\"><pageID>1</pageID><name>Main</name><width>800</width>"
                + "<height>480</height><sr number=\"1\"><cf>Key</cf><ct>Key</ct><fi>1</fi></sr>" + buttons + "</page>");
        write(new File(dir, "Other.xml"), "<page type=\"page\"><pageID>2</pageID><name>Other</name><width>800</width>"
                + "<height>480</height><sr number=\"1\"><cf>Key</cf><ct>Key</ct><fi>1</fi></sr></page>");
        // Marking the directory as the current, already unpacked project makes the app load these
        // files as written.
        preferences.setCurrentTp4Dir(dir.getName());
        preferences.setIsTp4Unpacked(true);
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        // Tests reach the fragment's managers and command executor through this reference.
        fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The colour in the middle of the button at left, as it draws now. */
    private int centre(int left) {
        Button button = find(fragment.getView(), left);
        // The bitmap matches the button's 200×150 size, so pixel (100, 75) is its centre.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap.getPixel(100, 75);
    }

    /**
     * Depth-first search that returns the first Button whose getX equals left, or null if there is
     * none.
     */
    private static Button find(View view, int left) {
        if (view instanceof Button && view.getX() == left) {
            return (Button) view;
        }
        Button found = null;
        if (view instanceof ViewGroup) {
            // The loop stops at the first child subtree that yields a match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = find(((ViewGroup) view).getChildAt(i), left);
            }
        }
        return found;
    }

    /** A one-colour PNG, written whole before it replaces the file. */
    private static void png(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Writing to a .part file and then renaming it means a server reading the path sees either
        // the old PNG or the new one, never a partial file.
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The assert makes a failed rename fail the test instead of silently leaving the old image
        // in place.
        assertTrue(part.renameTo(file));
    }

    /**
     * Uses the platform default charset, which is enough for the ASCII XML written here.
     */
    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
