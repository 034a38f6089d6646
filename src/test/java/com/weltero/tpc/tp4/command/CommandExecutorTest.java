package com.weltero.tpc.tp4.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.controller.PageController;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.tp4.manager.PagingManager;
import com.weltero.tpc.tp4.manager.PanelValuesTest;
import com.weltero.tpc.tp4.model.controls.ButtonModel;
import com.weltero.tpc.tp4.model.controls.PageModel;
import com.weltero.tpc.tp4.model.info.ColorPalette;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.tp4.view.Button;
import com.weltero.tpc.tp4.view.Page;
import com.weltero.tpc.tp4.view.Popup;
import com.weltero.tpc.utils.MPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import master.Master;
import robolectric.Host;

/**
 * Master commands on port 1 through the running demo's CommandExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandExecutorTest {

    private MainActivity activity;
    private Tp4Fragment fragment;
    private CommandExecutor executor;

    @Before
    public void startTheDemo() {
        activity = MainActivityTest.start(Tp4Fragment.class);
        fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        for (Manager manager : fragment.managers) {
            if (manager instanceof CommandExecutor) {
                executor = (CommandExecutor) manager;
            }
        }
    }

    private void run(String command) {
        executor.processCommand(command, (short) 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The demo's buttons carry no address code: this gives the button of page Main one on port 1,
     * indexed as the project indexes an addressed button.
     */
    private ButtonModel address(String name, int code) {
        for (ButtonModel button : fragment.tp4Project.pageModelsMap.get("Main").getChildren()) {
            if (name.equals(button.getName())) {
                button.setAddressCode((short) code);
                fragment.tp4Project.buttonModels.put(ModelsHelper.createPortCode((short) 1, (short) code),
                        new ArrayList<>(Collections.singletonList(button)));
                return button;
            }
        }
        throw new AssertionError(name);
    }

    /** The second command is parsed before the first one's posted work runs. */
    private void together(String first, String second) {
        executor.processCommand(first, (short) 1);
        run(second);
    }

    private <T extends View> List<T> views(Class<T> type) {
        return MainActivityTest.find(fragment.getView(), type, new ArrayList<>());
    }

    private Button view(ButtonModel model) {
        for (Button button : views(Button.class)) {
            if (button.getX() == model.getX() && button.getY() == model.getY()) {
                return button;
            }
        }
        throw new AssertionError(model.getName());
    }

    private static String text(ButtonModel model) {
        return model.getCurrentState().getTextModel().getSourceText();
    }

    @Test
    public void pagesAndPopupsAreFlippedShownAndHidden() {
        Page shown = views(Page.class).get(0);
        run("@PPF-Info");
        assertTrue(Host.runUntil(() -> views(Popup.class).isEmpty(), 5000));
        run("@PPN-Info");
        assertTrue(Host.runUntil(() -> views(Popup.class).size() == 1, 5000));
        assertEquals("Info", views(Popup.class).get(0).getModel().getName());

        run("PAGE-Main");
        assertEquals(2, fragment.pagingManager.getPageStack().size());
        assertNotSame(shown, views(Page.class).get(0));
        assertEquals("Main", views(Page.class).get(0).getModel().getName());

        run("^PPT-Info;30");
        assertEquals(30, fragment.tp4Project.popupModelsMap.get("Info").getTimeout());

        ButtonModel showPopup = address("ShowPopup", 3);
        run("^APF-3,Show,Info");
        assertEquals(2, showPopup.getPageFlips().size());
        run("^DPF-3,Show,Info");
        assertTrue(showPopup.getPageFlips().isEmpty());
    }

    @Test
    public void aPopupCommandOnAPageNotInTheProjectChangesNothing() {
        run("@PPF-Info;Nowhere");
        run("@PPG-Info;Nowhere");
        assertEquals(1, views(Popup.class).size());
    }

    @Test
    public void commandsSentTogetherEachActWithTheirOwnValues() {
        together("@PPK-Info", "@PPK-None");
        assertTrue(Host.runUntil(() -> views(Popup.class).isEmpty(), 5000));
        together("@PPN-Info", "@PPN-Info;None");
        assertTrue(Host.runUntil(() -> views(Popup.class).size() == 1, 5000));
        together("@PPG-Info", "@PPG-None");
        assertTrue(Host.runUntil(() -> views(Popup.class).isEmpty(), 5000));
        together("PAGE-", "PAGE-Main");
        assertEquals(2, fragment.pagingManager.getPageStack().size());
        together("^AFP-", "^AFP-Main");
        assertEquals(2, fragment.pagingManager.getPageStack().size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aReplacingFlipHidesThePageThatGoes() throws Exception {
        // The demo has one page: an empty second one is added beside it.
        PageModel second = new PageModel();
        second.setName("Second");
        second.setId(99);
        Field pages = Tp4Fragment.class.getDeclaredField("namedPageControllers");
        pages.setAccessible(true);
        ((Map<String, PageController>) pages.get(fragment)).put("Second", new PageController(second, fragment));
        run("PAGE-Second");

        List<String> hidden = new ArrayList<>();
        fragment.pagingManager.addListener(new PagingManager.PagingListener() {
            public void onPageHide(PageController page) {
                hidden.add(page.model.getName());
            }

            public void onPageShow(PageController page) {
            }
        });
        fragment.pagingManager.replaceTopPage("Main");
        assertEquals(Collections.singletonList("Second"), hidden);
        assertEquals(2, fragment.pagingManager.getPageStack().size());
    }

    @Test
    public void aButtonsTextStatesAndVisibilityChange() {
        ButtonModel channel = address("Channel", 2);
        Button button = view(channel);
        shadowOf(button).clearWasInvalidated();

        run("^TXT-2,0,Hello");
        assertEquals("Hello", text(channel));
        assertTrue(shadowOf(button).wasInvalidated());

        run("^BCF-2,2,#FF0000");
        assertEquals(0xFFFF0000, channel.getState(1).getFillColor());
        assertNotEquals(0xFFFF0000, channel.getState(0).getFillColor());

        run("^BMF-2,0,%F4");
        assertEquals(4, channel.getState(0).getFontIndex());

        run("^SHO-2,0");
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void appendedStateTextIsConvertedFromUnicodeAsForState0() {
        ButtonModel channel = address("Channel", 2);
        run("^BAU-2,1,0041");
        assertTrue(channel.getState(0).getTextModel().getSourceText().endsWith("A"));
    }

    @Test
    public void aBargraphsLevelRangeIsSet() {
        ButtonModel level = address("Level", 4);
        Button bargraph = view(level);
        shadowOf(bargraph).clearWasInvalidated();

        run("^GLL-4,10");
        run("^GLH-4,200");
        assertEquals(10, level.getRangeLow());
        assertEquals(200, level.getRangeHigh());
        assertTrue(shadowOf(bargraph).wasInvalidated());
    }

    @Test
    public void beepsArePlayed() throws Exception {
        MediaPlayer single = player("hitSoundPlayer");
        MediaPlayer twice = player("missSoundPlayer");
        run("ABEEP");
        assertTrue(Host.runUntil(() -> played(single), 5000));
        run("ADBEEP");
        assertTrue(Host.runUntil(() -> played(twice), 5000));
    }

    private MediaPlayer player(String name) throws Exception {
        Field field = MPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(fragment.mPlayer);
    }

    private static boolean played(MediaPlayer player) {
        ShadowMediaPlayer.State state = shadowOf(player).getState();
        return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    @Test
    public void queriesAreAnsweredToTheMaster() throws Exception {
        BlockingQueue<String> printed = new LinkedBlockingQueue<>();
        Master master = new Master(0, null, null, printed::add);
        new Thread(master::run).start();
        PanelValuesTest.link(fragment, master);
        try {
            ButtonModel channel = address("Channel", 2);
            run("?BCF-2,0");
            for (int state = 1; state <= 2; state++) {
                assertEquals("custom event port 1 id 2 type 1012 flag 0 values " + state + " 9 0: "
                        + ColorPalette.getColorString(channel.getState(state - 1).getFillColor()), PanelValuesTest.next(printed, "custom event"));
            }
            run("^MODEL?");
            assertTrue(PanelValuesTest.next(printed, "command").startsWith("command port 1: ^MODEL-"));
        } finally {
            master.close();
        }
    }

    @Test
    public void theLongestNameWins() {
        run("TPCSTT-START");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.stt_na)));
        assertNull(TPCSCommandHandler.getServerName());

        ButtonModel channel = address("Channel", 2);
        run("ABMF\u0002%TNamed");
        assertEquals("Named", text(channel));
    }

    @Test
    public void unknownAndMalformedCommandsChangeNothing() {
        ButtonModel channel = address("Channel", 2);
        ButtonModel level = address("Level", 4);
        String text = text(channel);
        int high = level.getRangeHigh();

        run("^XYZ-2,0,Hello");
        run("");
        run("^TXT-2");
        run("^GLH-4,high");
        run("ABMF");
        assertEquals(text, text(channel));
        assertEquals(high, level.getRangeHigh());
        assertEquals(1, views(Popup.class).size());

        run("^TXT-2,0,Still");
        assertEquals("Still", text(channel));
    }
}
