/*
 * Starts MainActivity under Robolectric and checks what its main container ends up showing. On a
 * first start that is the demo project's "Main" page with its own buttons and its "Info" popup;
 * when both the current and the previous project directory hold a file that is not a project, it
 * is the demo again; when the demo's own directory is broken, it is an ErrorFragment with a
 * reason. The helpers start and find are static because other test classes reuse them.
 */
package com.weltero.tpc.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.ErrorFragment;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.tp4.view.Button;
import com.weltero.tpc.tp4.view.Page;
import com.weltero.tpc.tp4.view.Popup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Host.setUp runs before the activity is built. runUntil polls for up to 30000 ms until the
     * fragment in main_container is an instance of shown, and the assertTrue fails the test if it
     * never is.
     */
    public static MainActivity start(Class<? extends Fragment> shown) {
        Host.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> shown.isInstance(activity.getFragmentManager().findFragmentById(R.id.main_container)), 30000));
        return activity;
    }

    /**
     * Walks the tree depth-first, checking each view before its children, so matches come in tree
     * order. A match that is also a ViewGroup is still searched, so buttons inside a Popup inside
     * a Page are all found when searching from the Page. The same list is filled and returned.
     */
    public static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void firstStartShowsTheDemoPowerUpPageWithItsButtonsAndPopup() {
        MainActivity activity = start(Tp4Fragment.class);
        Tp4Fragment fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);

        assertTrue(fragment.tp4Project.popupModelsMap.containsKey("Info"));
        List<Page> pages = find(fragment.getView(), Page.class, new ArrayList<>());
        assertEquals(1, pages.size());
        assertEquals("Main", pages.get(0).getModel().getName());
        // The buttons found under the page include those of its popups, so those are subtracted to
        // leave the page's own four.
        assertEquals(4, find(pages.get(0), Button.class, new ArrayList<>()).size()
                - countPopupButtons(pages.get(0)));
        // get(0) throws when the page has no popup, which fails the test.
        assertEquals("Info", find(pages.get(0), Popup.class, new ArrayList<>()).get(0).getModel().getName());
        // A setting read by its key, with the default of the settings screen.
        assertEquals(1319, Application.getPrefs().getCurrentProfile().port);
        assertTrue(activity.findViewById(R.id.stt_view) != null);
    }

    /**
     * Sums the buttons found under each popup that find returns for the page.
     */
    private static int countPopupButtons(Page page) {
        int n = 0;
        for (Popup popup : find(page, Popup.class, new ArrayList<>())) {
            n += find(popup, Button.class, new ArrayList<>()).size();
        }
        return n;
    }

    @Test
    public void aProjectThatCannotBeProcessedAndHasNoOtherToFallBackToGivesTheDemo() throws Exception {
        Preferences preferences = Application.getPrefs();
        // The project directory lives under the external cache directory, and its prj.xma holds
        // plain text that cannot be processed as a project.
        File projectDir = new File(Application.getContext().getExternalCacheDir(), "broken");
        projectDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(projectDir, "prj.xma"))) {
            writer.write("not a project");
        }
        // Current and previous point to the same broken directory, leaving no other project to
        // fall back to; the unpacked flag is set as for a project already in place.
        preferences.setCurrentTp4Dir("broken");
        preferences.setPreviousTp4Dir("broken");
        preferences.setIsTp4Unpacked(true);

        MainActivity activity = start(Tp4Fragment.class);
        Tp4Fragment fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        // "Main" is the demo's page, as the first test found it.
        assertEquals("Main", find(fragment.getView(), Page.class, new ArrayList<>()).get(0).getModel().getName());
    }

    @Test
    public void aProjectThatCannotBeProcessedShowsTheReason() throws Exception {
        Preferences preferences = Application.getPrefs();
        // Breaks the demo's own directory this time, so the fallback cannot be processed either.
        String dir = preferences.getDemoFileDir();
        File projectDir = new File(Application.getContext().getExternalCacheDir(), dir);
        projectDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(projectDir, "prj.xma"))) {
            writer.write("not a project");
        }
        preferences.setCurrentTp4Dir(dir);
        preferences.setIsTp4Unpacked(true);

        // start waits for an ErrorFragment instead of a Tp4Fragment.
        MainActivity activity = start(ErrorFragment.class);

        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(fragment instanceof ErrorFragment);
        CharSequence reason = ((TextView) fragment.getView().findViewById(R.id.message)).getText();
        // Only the presence of a reason is checked, not its wording.
        assertTrue(reason.length() > 0);
    }
}
