/*
 * Exercises the TPCSTT command and the speech view with a fake device recognizer. The test
 * registers a recognition service and a receiver that answers the language query, starts the main
 * activity, and captures what the panel sends past the licence check. One command is answered with
 * results and a second with an error, and the exact strings sent are checked. Last, the language
 * dialog's order is checked and a pick must reach both the preferences and the recognizer's
 * intent.
 */
package com.weltero.tpc.view.stt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.activities.MainActivity;
import com.weltero.tpc.activities.MainActivityTest;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.utils.TtsManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import robolectric.Host;

@RunWith(RobolectricTestRunner.class)
public class SttViewTest {

    @Test
    public void tpcsttSendsWhatIsRecognizedOrTheErrorInTheLanguagePicked() throws Exception {
        // The device's recognizer: a recognition service and its answer to the language query.
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "speech";
        service.serviceInfo.name = "speech.Recognizer";
        // Without a service that resolves for the recognition interface, the recognizer is not
        // seen as available on the shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver answers through the broadcast's result extras: three supported
                // languages, with en-US as the preference.
                getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("fr-FR", "de-DE", "en-US")));
                getResultExtras(true).putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
        MainActivity activity = MainActivityTest.start(Tp4Fragment.class);
        Tp4Fragment fragment = (Tp4Fragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        // Holds the frames the fragment sends after the licence check has been passed, read one by
        // one with nextString.
        Queue<ByteBuffer> sent = TtsManagerTest.sendQueuePastTheLicenceCheck(fragment);
        SttView sttView = (SttView) activity.findViewById(R.id.stt_view);

        // The command arrives on port 1, as from the master.
        fragment.commandExecutor.processCommand("TPCSTT", (short) 1);
        assertTrue(Host.runUntil(() -> sttView.isSttProcessing, 5000));
        assertEquals(View.VISIBLE, sttView.getVisibility());
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        // The first hypothesis holds a semicolon to check that it is escaped.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("lights; on", "light son")));
        shadowOf(recognizer).triggerOnResults(results);
        // Each hypothesis ends with ";" and an inner ";" becomes "\;", so "lights; on" gives
        // "lights\; on;". Then comes "light son;", and a final ";" closes the list.
        assertEquals("TPCSTT-lights\\; on;light son;;", TtsManagerTest.nextString(sent));

        // A second request must wait until the first session has hidden the view.
        assertTrue(Host.runUntil(() -> sttView.getVisibility() == View.GONE, 5000));
        fragment.commandExecutor.processCommand("TPCSTT", (short) 1);
        assertTrue(Host.runUntil(() -> sttView.isSttProcessing, 5000));
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // ERROR_NO_MATCH is sent as its numeric code 7, followed by a text of its own.
        assertEquals("TPCSTTError-7,no speech;", TtsManagerTest.nextString(sent));

        // The language button lists English first, then by name; a pick is kept and used.
        activity.findViewById(R.id.stt_locale).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        List<Object> languages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            languages.add(list.getAdapter().getItem(i));
        }
        // The automatic choice heads the list, then the preferred en-US, then French before
        // German.
        assertEquals(Arrays.asList(activity.getString(R.string.stt_automatic_language_title), "en-US", "fr-FR", "de-DE"), languages);
        // Index 3 is de-DE in the order checked above.
        shadowOf(list).performItemClick(3);
        assertTrue(Host.runUntil(() -> "de-DE".equals(Application.getPrefs().getDefaultSttLanguage()), 5000));
        // The same shadow recognizer's last intent carries the picked language, so the choice
        // reaches recognition and not only the preferences.
        assertEquals("de-DE", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
