package com.weltero.tpc.view.stt;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.net.NetLinxManager;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

import java.util.ArrayList;

/**
 * The Speech-to-Text View applied to the main window and allows to transform speech into text.
 * <p>
 * This view allows the user to control the Android Speech-to-Text engine found on the device.
 * </p>
 * <p>
 * <ul>
 * <li>An animated circle showing sound volume</li>
 * <li>An "indeterminate" progress animation when the device is processing the data</li>
 * <li>A dynamic help text to update the user with the Speech-to-Text processing state</li>
 * <li>A "Done" / "Restart" / "Cancel" button to stop the listening, restart after an error or cancel the processing.</li>
 * <li>A "Language" button to access the language selection dialog.</li>
 * </ul>
 * </p>
 * <p>
 * It is shown through show(NetLinxManager) and hidden through hide() or hideAndCancel().
 * </p>
 *
 */
public class SttView extends RelativeLayout {

  /**
   * Whether the Android speech recognition classes are present on the device.
   */
  public static final boolean hasStt;

  static {
    // Checked once when the class loads. Without the class, no recognizer is created and the
    // language query is never sent.
    boolean isClassPresent = false;
    try {
      // Test mandatory class
      Class.forName("android.speech.RecognitionListener");
      isClassPresent = true;
    } catch (ClassNotFoundException ignored) {
    }
    hasStt = isClassPresent;
  }

  /* Indicates if the STT process is being executed */
  boolean isSttProcessing = false;

  /* The speech recognizer doing the STT work */
  private SpeechRecognizer speechRecognizer;

  /* The language chooser dialog for the STT engine */
  LanguageDialog languageDialog;

  /* The manager of the service to send the results to */
  NetLinxManager netLinxManager;
  /* the Progress bar to indicate the user that the device is processing the Stt information (loading) */
  private ImageView progressIndicator;
  /* the Volume bar to indicate the user if the sound level is correct for the stt */
  ImageView volumeIndicator;
  /* the error indicator image to indicate that a problem has occurred during the process. */
  private ImageView errorIndicator;
  /* the container of the Stt volume indicator */
  private ImageView volumeFrame;
  /* the Animation for the progress bar */
  private android.graphics.drawable.AnimationDrawable progressAnimation;
  /* the changing title to notify the user of the stt processes */
  TextView title;
  /* the button to stop, restart or cancel the STT process */
  Button buttonDoneRestart;
  /* the Language button to allow user to change the language of the STT process */
  private Button buttonLocale;
  /* defines what is the state of the view */
  private State currentState = State.WAITING;
  /* the show Animation for the view */
  private ObjectAnimator showAnimation;
  /* the hide Animation for the view */
  private ObjectAnimator hideAnimation;
  /* the last time the notification of the stt busy state was fired */
  private long lastBusyNotifTime = 0;
  /* the time the listening was started */
  private long startListeningTime = 0;
  /* Recognition listener of the class */
  private SttRecognitionListener sttRecognitionListener;
  /* Whether the hide animation is in progress */
  private boolean isHiding = false;
  /* Whether cancel() closed the language dialog, so its dismissal must not restart listening */
  private boolean isDialogCancelled = false;

  /**
   * Hide and stop the view (see hide()).
   */
  public void hideAndCancel() {
    // An enabled title means the view has not been cancelled. Disabling it makes repeated calls
    // no-ops and silences error reporting in the listener until show() enables it again.
    if (title.isEnabled()) {
      Logger.i("Canceling and hiding stt view");

      // Prevent future clicks when this one was to cancel only
      title.setEnabled(false);
      cancelRecognition();
      hide();
    }
  }

  /**
   * Hide the view; the recognition is only cancelled when auto hide is off.
   */
  public void hide() {

    Logger.i("Hiding stt view");

    // The isHiding guard ignores hide requests made during the hide animation and for 600 ms after
    // it ends.
    if (!isHiding) {
      isHiding = true;
      hideAnimation.cancel();
      // With auto hide on, recognition keeps running after the view is hidden, so results and
      // errors still reach NetLinx.
      if (!Application.getPrefs().isSttAutoHide()) {
        cancelRecognition();
      }
      hideAnimation.start();
      invalidate();
    }
  }

  /**
   * Basic call to the speech recognizer to cancel the recognition.
   */
  private void cancelRecognition() {
    Logger.d("cancelling recognition");
    isSttProcessing = false;
    if (speechRecognizer != null) speechRecognizer.cancel();
  }

  /**
   * Stop the listening from the speech recognizer and pass (if possible) the speech procedure to the output state.
   */
  public void stopListening() {
    if (speechRecognizer != null && currentState == State.LISTENING) {

      long listeningTime = System.currentTimeMillis() - startListeningTime;
      Logger.d("startAnimation stop delta time in ms:" + listeningTime);
      // Stopping within 600 ms of starting counts as no speech. Recognition is cancelled and
      // reported as ERROR_NO_MATCH, as if the engine had sent it. For example, a stop after 400 ms
      // takes this path and a stop after 800 ms does not.
      if (listeningTime < 600) {
        cancelRecognition();

        // Set the view to error in that case and ask the user to restart
        updateView(State.ERROR);
        if (sttRecognitionListener != null)
          sttRecognitionListener.onError(SpeechRecognizer.ERROR_NO_MATCH);
      } else {
        speechRecognizer.stopListening();
        updateView(State.RECOGNIZING);
      }
    }
  }

  /**
   * The four states of the Speech-to-Text View, used for the text display and for the user interaction handling.
   * WAITING represents the view before the listening starts. LISTENING represents the state where the user's speech is
   * being listened to. RECOGNIZING represents the state where the STT is processing the data. ERROR represents the state
   * after the STT has failed.
   */
  enum State {
    WAITING, LISTENING, RECOGNIZING, ERROR
  }

  /* Get the available languages as a ordered broadcast. */
  private void refreshSttLanguagePreferences() {
    Intent intent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
    // The result arrives asynchronously in LangBroadcastReceiver. Until then languageDialog is
    // null, startListening() only logs a warning, and the language button does nothing.
    getContext().sendOrderedBroadcast(intent, null, new LangBroadcastReceiver(), null, Activity.RESULT_OK, null, null);
  }

  public SttView(Context context) {
    super(context);
    init(context);
  }

  public SttView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SttView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Init the STTView by linking the associated layout and preparing the view.
   *
   * @param context the context to show from
   */
  private void init(Context context) {
    inflate(context, R.layout.stt_dialog, this);

    progressIndicator = (ImageView) findViewById(R.id.progress_indicator);
    volumeIndicator = (ImageView) findViewById(R.id.volume_indicator);
    errorIndicator = (ImageView) findViewById(R.id.error_indicator);
    volumeFrame = (ImageView) findViewById(R.id.volume_frame);

    volumeIndicator.getDrawable().setLevel(0);

    // The progress indicator's background must be an AnimationDrawable, or this cast fails.
    progressAnimation = (AnimationDrawable) progressIndicator.getBackground();

    title = (TextView) findViewById(R.id.stt_title);
    title.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        hideAndCancel();
      }
    });

    buttonDoneRestart = (Button) findViewById(R.id.stt_dialog_done);
    buttonDoneRestart.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // In WAITING the button is disabled after starting and is re-enabled by
        // onBeginningOfSpeech. In ERROR it stays enabled so the user can restart again.
        switch (currentState) {
          case LISTENING:
            stopListening();
            break;
          case RECOGNIZING:
            hideAndCancel();
            buttonDoneRestart.setEnabled(false);
            break;
          case WAITING:
            updateView(State.LISTENING);
            buttonDoneRestart.setEnabled(false);
            startListening();
            break;
          case ERROR:
            updateView(State.LISTENING);
            startListening();
            break;
        }
      }
    });

    buttonLocale = (Button) findViewById(R.id.stt_locale);
    buttonLocale.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (languageDialog != null) {
          // Listening is stopped and the state set to WAITING while the dialog is open. Dismissing
          // the dialog restarts listening.
          stopListening();
          updateView(State.WAITING);
          languageDialog.show();
        }
      }
    });

    // languageDialog is only ever created here, so a non-null dialog implies the recognizer was
    // created too.
    if (hasStt) {
      // Query the default language supported by the STT service
      refreshSttLanguagePreferences();

      speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
      sttRecognitionListener = new SttRecognitionListener(this);
      speechRecognizer.setRecognitionListener(sttRecognitionListener);
    }

    showAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.right_slide_in);
    hideAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.right_slide_out);

    showAnimation.setTarget(this);
    hideAnimation.setTarget(this);

    hideAnimation.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // isHiding is cleared 600 ms after the view is gone, so a hide() in that window is
        // ignored.
        setVisibility(GONE);
        postDelayed(new Runnable() {
          @Override
          public void run() {
            isHiding = false;
          }
        }, 600);
      }
    }
    );
    // Only the listener added below remains. Listening starts when the slide-in ends, not when
    // show() returns.
    showAnimation.removeAllListeners();

    showAnimation.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        Logger.d("Stt animation ended");
        updateView(State.LISTENING);
        startListening();
      }
    });
  }

  /**
   * Destroy the SpeechRecognizer used for the listening to close the application properly.
   */
  public void destroy() {
    if (speechRecognizer != null) {
      speechRecognizer.destroy();
      speechRecognizer = null;
    }
    hide();
  }

  /**
   * Send a STT error message to NetLinx.
   *
   * @param errorId        The ID of the error
   * @param descriptionRes The resource ID of the description of the error
   */
  void sendErrorToNi(int errorId, int descriptionRes) {
    // For ERROR_NO_MATCH (7) the message is "TPCSTTError-7," followed by the description and a
    // terminating ';'.
    String message = String.format("TPCSTTError-%d,%s;", errorId, getContext().getString(descriptionRes));
    netLinxManager.sendString((short) 1, message);
  }

  /**
   * Show the view and automatically set it to run the STT process. If the view is already showing and is in the
   * ERROR or WAITING state, restart the listening. If speech recognition is unavailable, notify the user.
   *
   * @param manager The netlinx manager the results and errors are sent to.
   */
  public void show(NetLinxManager manager) {
    netLinxManager = manager;
    Logger.d("Stt show");

    // While a recognition is running, show() does not restart it. It only repeats the busy toast,
    // at most once every 3000 ms.
    if (isSttProcessing) {
      long curTime = System.currentTimeMillis();

      // Send a notification when STT is busy (not more than every 3 sec)
      if (curTime - lastBusyNotifTime > 3000) {
        ToastMaker.construct(getContext().getString(R.string.stt_error_desc_busy), ToastMaker.ToastType.WARNING,
            Toast.LENGTH_SHORT).show();
        lastBusyNotifTime = curTime;
      }
    } else if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {

      setVisibility(View.GONE);
      ToastMaker.construct(getContext().getString(R.string.stt_na), ToastMaker.ToastType.WARNING, Toast.LENGTH_LONG).show();
    } else {
      // An already visible view only restarts from ERROR or WAITING. LISTENING and RECOGNIZING are
      // left alone.
      if (getVisibility() == VISIBLE) {
        if (currentState == State.ERROR || currentState == State.WAITING) {
          updateView(State.LISTENING);
          startListening();
        }
      } else {
        updateView(State.WAITING);
        title.setEnabled(true);
        buttonDoneRestart.setEnabled(true);
        // Cancelling first restarts the slide-in from its beginning. Its end listener then starts
        // listening.
        showAnimation.cancel();
        setVisibility(View.VISIBLE);
        showAnimation.start();
        Logger.d("Stt show startAnimation animation");
      }
    }
  }

  /**
   * Update the text, icons and indicators to match the given state, which becomes the current state.
   *
   * @param stt_state the state the view needs to be set to
   */
  void updateView(State stt_state) {
    currentState = stt_state;
    Logger.d("State view change to " + stt_state);
    switch (stt_state) {
      case LISTENING:
        title.setText(R.string.stt_listening);
        progressIndicator.setVisibility(INVISIBLE);
        progressAnimation.stop();
        volumeIndicator.setVisibility(VISIBLE);
        volumeIndicator.getDrawable().setLevel(0);
        volumeFrame.setVisibility(VISIBLE);
        errorIndicator.setVisibility(INVISIBLE);
        buttonDoneRestart.setText(R.string.kb_done);
        break;
      case RECOGNIZING:
        title.setText(R.string.stt_recognizing);
        progressIndicator.setVisibility(VISIBLE);
        progressAnimation.start();
        volumeIndicator.setVisibility(INVISIBLE);
        volumeIndicator.getDrawable().setLevel(0);
        volumeFrame.setVisibility(INVISIBLE);
        errorIndicator.setVisibility(INVISIBLE);
        buttonDoneRestart.setText(R.string.ad_cancel);
        break;
      case ERROR:
        title.setText(R.string.stt_error);
        progressIndicator.setVisibility(INVISIBLE);
        progressAnimation.stop();
        volumeIndicator.getDrawable().setLevel(0);
        volumeIndicator.setVisibility(INVISIBLE);
        volumeFrame.setVisibility(INVISIBLE);
        errorIndicator.setVisibility(VISIBLE);
        buttonDoneRestart.setText(R.string.stt_restart);
        break;
      case WAITING:
        // Same visuals as LISTENING. The two differ only in currentState, which decides what the
        // done button does.
        title.setText(R.string.stt_listening);
        progressIndicator.setVisibility(INVISIBLE);
        progressAnimation.stop();
        volumeIndicator.setVisibility(VISIBLE);
        volumeIndicator.getDrawable().setLevel(0);
        volumeFrame.setVisibility(VISIBLE);
        errorIndicator.setVisibility(INVISIBLE);
        buttonDoneRestart.setText(R.string.kb_done);
        break;
    }
  }

  /**
   * Start listening to the voice stream from the microphone
   */
  private void startListening() {
    if (languageDialog == null) {
      Logger.w("STT default language not set");
    } else {
      isSttProcessing = true;

      // Up to 3 results are requested, matching the three result slots sent in onResults.
      Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
          getClass().getPackage().getName()).putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageDialog.getSelectedLanguage()).putExtra(
          RecognizerIntent.EXTRA_LANGUAGE_MODEL,
          RecognizerIntent.LANGUAGE_MODEL_FREE_FORM).putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
      speechRecognizer.startListening(recognizerIntent);
      // Recorded after starting, for the 600 ms minimum in stopListening().
      startListeningTime = System.currentTimeMillis();
    }
  }

  /**
   * Cancel any STT processing underway, terminate the listening, and hide the STTView.
   */
  public void cancel() {
    cancelRecognition();

    // Make sure to avoid to get a NPE in case the dialog has not been yet initialized
    if (languageDialog != null && languageDialog.isShowing()) {
      isDialogCancelled = true;
      languageDialog.cancel();
    }
    if (getVisibility() == View.VISIBLE) hide();
  }

  private class LangBroadcastReceiver extends BroadcastReceiver {

    /**
     * When the broadcast is received, prepare the language dialog with all languages that are available for the STT engine to use.
     *
     * @see android.content.BroadcastReceiver#onReceive (Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // With true, an empty bundle is returned when there are no extras. The list or the
      // preference inside it may still be null, and LanguageDialog accepts a null list.
      Bundle results = getResultExtras(true);

      // Retrieve the supported languages and defaults
      ArrayList<String> supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
      final String defaultLanguage = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);

      // Default is language preference
      final Preferences prefs = Application.getPrefs();
      String startingLanguage = prefs.getDefaultSttLanguage();
      // An empty stored preference falls back to the engine's preferred language.
      boolean isDefaultLanguageUsed = TextUtils.isEmpty(startingLanguage);
      if (isDefaultLanguageUsed) startingLanguage = defaultLanguage;

      // The stored preference can be the automatic title (saved on dismiss). The button then shows
      // the engine's default language instead.
      if (getContext().getString(R.string.stt_automatic_language_title)
          .equals(startingLanguage)) {
        buttonLocale.setText(defaultLanguage == null ? "" : defaultLanguage.toUpperCase());
      } else {
        buttonLocale.setText(startingLanguage == null ? "" : startingLanguage.toUpperCase());
      }

      // Prepare the language dialog
      languageDialog = new LanguageDialog(getContext(), supportedLanguages, startingLanguage);
      languageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          try {
            buttonDoneRestart.setEnabled(true);
            updateView(State.LISTENING);
            // Listening restarts on every dismissal, including a cancel by the user, but not when
            // cancel() closed the dialog. The preference and button text change only when a row
            // was picked.
            if (isDialogCancelled) {
              isDialogCancelled = false;
            } else {
              startListening();
            }
            if (!languageDialog.isCanceled()) {
              String language = languageDialog.getSelectedLanguage();
              prefs.setDefaultSttLanguage(language);

              // The automatic title is saved as the preference, but the button shows the engine
              // default in its place.
              String shortLanguage = getContext().getString(R.string.stt_automatic_language_title).equals(language) ? defaultLanguage : language;
              if (shortLanguage != null) buttonLocale.setText(shortLanguage.toUpperCase());
              else buttonLocale.setText("");
            }
          } catch (Exception e) {
            Logger.d(e.toString());
          }
        }
      });
    }
  }
}
