package com.weltero.tpc.view.stt;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

import java.util.ArrayList;

/**
 * Handles the callbacks from the Speech-to-Text Engine (Configuration, Listening, Error, Results).
 *
 */
public final class SttRecognitionListener implements RecognitionListener {

  /**
   * The maximum size of a part when results are sent to the Netlinx. The results are split into
   * multiple messages, one for each part.
   */
  private static final int TPCSTT_MAX_PART_SIZE = 200;

  /**
   * The actual SttView containing this listener, needed to access it's UI elements.
   */
  private final SttView sttView;

  /**
   * Both bounds start at 0 and are never reset, so the range always includes 0 and widens over
   * every session handled by this listener.
   */
  private float minRmsdB = 0;
  private float maxRmsdB = 0;

  /**
   * Create a new listener for the Speech-to-Text Engine.
   *
   * @param sttView the actual SttView containing this listener, needed to access it's UI elements
   */
  public SttRecognitionListener(SttView sttView) {
    this.sttView = sttView;
  }

  /**
   * Configuration completed, ready for the user to start speaking.
   *
   * @param params a {@link Bundle} of parameters sent from the Speech-to-Text Engine
   */
  @Override
  public void onReadyForSpeech(Bundle params) {
    Logger.d("onReadyForSpeech");
  }

  /**
   * The user has started to speak, begin the listening.
   */
  @Override
  public void onBeginningOfSpeech() {
    Logger.d("onBeginningOfSpeech");
    sttView.updateView(SttView.State.LISTENING);
    sttView.buttonDoneRestart.setEnabled(true);
  }

  /**
   * The sound level in the audio stream has changed, update the volume indicator relative to the
   * lowest and highest levels seen so far.
   */
  @Override
  public void onRmsChanged(float sdB) {
    minRmsdB = Math.min(sdB, minRmsdB);
    maxRmsdB = Math.max(sdB, maxRmsdB);

    // The current level is mapped onto 0..7 relative to the range seen so far. For example, min
    // -2, max 10 and sdB 4 give 6 / 12 * 7 = 3.5, which rounds to level 4. While min and max are
    // both 0 the division is 0/0 (NaN), and Math.round returns level 0.
    float rmsdBSize = maxRmsdB - minRmsdB;
    float rmsdBCurrentSize = sdB - minRmsdB;

    Drawable drawable = sttView.volumeIndicator.getDrawable();
    drawable.setLevel(Math.round(rmsdBCurrentSize / rmsdBSize * 7));
  }

  @Override
  public void onBufferReceived(byte[] buffer) {
  }

  /**
   * The user has stopped speaking, or the timeout for speech has passed. Stop listening and display a recongnizing
   * indicator while the results are calculated by the Speech-to-Text Engine.
   */
  @Override
  public void onEndOfSpeech() {
    Logger.d("onEndOfSpeech");
    // While the language dialog is open, the end of speech neither switches to RECOGNIZING nor
    // hides the view.
    if (!sttView.languageDialog.isShowing()) {
      sttView.updateView(SttView.State.RECOGNIZING);
      if (Application.getPrefs().isSttAutoHide()) {
        sttView.hide();
      }
    }
  }

  /**
   * Something went wrong with the Stt Engine. Notify the user and the NetLinx and prepare the view
   * to receive retry inputs from the user.
   *
   * @param error the error code sent from the Speech-to-Text engine
   */
  @Override
  public void onError(int error) {
    // Cleared before any checks, so a new show() is accepted even when the error is not reported.
    sttView.isSttProcessing = false;

    Logger.d("onError " + error);
    // A disabled title means the user cancelled through hideAndCancel(). In that case, and while
    // the language dialog is open, no toast or NetLinx error is sent.
    if (!sttView.languageDialog.isShowing() && sttView.title.isEnabled()) {
      sttView.buttonDoneRestart.setEnabled(true);

      // With auto hide on, the view is hidden below instead, so the ERROR state is not shown.
      if (!Application.getPrefs().isSttAutoHide()) sttView.updateView(SttView.State.ERROR);

      int errorMessageId;

      // Every error code, known or not, produces both a warning toast and a TPCSTTError message.
      switch (error) {
        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
        case SpeechRecognizer.ERROR_NETWORK:
          errorMessageId = R.string.stt_error_desc_network;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
          break;
        case SpeechRecognizer.ERROR_AUDIO:
          errorMessageId = R.string.stt_error_desc_audio;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
          break;
        case SpeechRecognizer.ERROR_SERVER:
          errorMessageId = R.string.stt_error_desc_server;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
          break;
        case SpeechRecognizer.ERROR_NO_MATCH:
        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
          errorMessageId = R.string.stt_error_desc_speech;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
          break;
        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
          errorMessageId = R.string.stt_error_desc_busy;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
          break;
        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
          errorMessageId = R.string.stt_error_desc_permission;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
          break;
        default:
          errorMessageId = R.string.stt_error_unknown;
          ToastMaker.construct(errorMessageId, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
          sttView.sendErrorToNi(error, errorMessageId);
      }

      if (Application.getPrefs().isSttAutoHide() && !sttView.languageDialog.isShowing()) {
        sttView.hide();
      }
    }
  }

  /**
   * The results from the Speech-to-Text engine have been processed. Send them to the NetLinx and show them
   * to the user.
   *
   * @param results a {@link Bundle} of the resulting data, containing multiple results
   */
  @Override
  public void onResults(Bundle results) {
    Logger.d("onResults " + results);
    sttView.isSttProcessing = false;
    Preferences prefs = Application.getPrefs();
    sttView.hide();
    StringBuilder recognizedText = new StringBuilder();

    String strShow = "";

    // Resolve the maximum number of results to show from settings
    int maxResults = prefs.getSttMaxResults();

    // Extract speech-to-text engine possible results
    ArrayList<String> textResultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    if (textResultList != null) {

      int resultListSize = textResultList.size();
      // The toast shows at most maxResults entries. With 3 results and a maximum of 2 it reads 1:
      // "a" and 2: "b" on two lines. A maximum of 0 or an empty list leaves strShow empty, so no
      // toast appears.
      int textResultMaxIdx = Math.min(maxResults, resultListSize);

      // Special case to handle single result to show
      if (textResultMaxIdx == 1) {
        strShow = String.format("\"%s\"", textResultList.get(0));
      } else {

        for (int i = 0; i < textResultMaxIdx; i++) {
          String textResult = textResultList.get(i);
          strShow = String.format("%s%d: \"%s\"\n", strShow, i + 1, textResult);
        }

        // Trim trailing "\n"
        strShow = strShow.trim();
      }
      // Always send three ';'-terminated slots, escaping ';' inside results
      for (int i = 0; i < 3; i++) {
        // Exactly three ';'-terminated slots are always sent, and missing results leave empty
        // slots. A single result "on" gives "on;;;". A null result list sends nothing at all.
        if (resultListSize > i) recognizedText.append(textResultList.get(i).replace(";", "\\;"));
        recognizedText.append(';');
      }
    }

    // Build the text result message to send to NetLinx.
    byte[] utf8bytes = recognizedText.toString().getBytes();
    // The text is sent in parts of at most 200 bytes, each prefixed with "TPCSTT-". For example,
    // 450 bytes go out as 200, 200 and 50.
    for (int utf8index = 0, partLength; utf8index < utf8bytes.length; utf8index += partLength) {
      partLength = Math.min(utf8bytes.length - utf8index, TPCSTT_MAX_PART_SIZE);
      // Keep each multibyte character whole within one part.
      while (utf8index + partLength < utf8bytes.length && (utf8bytes[utf8index + partLength] & 0xC0) == 0x80) {
        partLength--;
      }
      String resultPart = new String(utf8bytes, utf8index, partLength);

      // Without a manager the results are dropped; only the toast is still shown.
      if (sttView.netLinxManager != null) {
        sttView.netLinxManager.sendString((short) 1, "TPCSTT-" + resultPart);
      }
    }

    if (!TextUtils.isEmpty(strShow)) {
      ToastMaker.construct(strShow, ToastMaker.ToastType.STT, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Unused.
   */
  @Override
  public void onPartialResults(Bundle partialResults) {
    Logger.d("onPartialResults");
  }

  /**
   * Unused.
   */
  @Override
  public void onEvent(int eventType, Bundle params) {
    Logger.d("onEvent");
  }
}
