/*
 * Speaks phrases either with the on-device TextToSpeech engine or by downloading an MP3 from a
 * speech URL, caching it on external storage and playing it with MediaPlayer. say() picks the path
 * from the offline preference and from phraseCache, which maps phrase plus locale to a file path
 * and is serialized to ttsHashMap.ser after each download. Playback attempts report an outcome
 * string through the fragment's netLinxManager. start() must run before say() does anything,
 * because it creates the engine and loads the index; stop() tears down the engine and the player
 * but keeps the index in memory.
 */
package com.weltero.tpc.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.prefs.Preferences;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.view.ToastMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.util.ByteArrayBuffer;

public final class TtsManager implements Manager {

	/**
	 * Outcome strings that sendResult appends after the "TPCTTS-" prefix; a success sends "OK;"
	 * instead.
	 */
	public static final String UNSUPPORTED_LANGUAGE_LOCALE = "Unsupported Language/Locale;";
	public static final String ERROR_PLAYER = "ERROR_PLAYER;";
	public static final String ERROR_TTS = "ERROR_TTS;";
	private Context context;
	private TextToSpeech textToSpeech;
	private MediaPlayer mediaPlayer;
	private final Preferences preferences;
	private final Tp4Fragment tp4Fragment;
	/**
	 * Lives inside the tts cache folder, so wiping that folder removes the index along with the
	 * MP3s.
	 */
	private final String cacheIndexFileName = "ttsHashMap.ser";
	/**
	 * Key is phrase + locale, e.g. "Hello" + "en" gives "Helloen"; value is an absolute MP3 path.
	 * Null until start() loads it, and say() does nothing while it is null.
	 */
	private Map<String, String> phraseCache;
	/**
	 * Makes repeated start() or stop() calls in the same state no-ops.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean(false);

	public static TtsManager instance;

	{
		// Instance initializer, run before the constructor body, so context is the application
		// context and not the fragment's.
		context = Application.getContext();
	}

	public TtsManager(final Tp4Fragment tp4Fragment) {
		this.tp4Fragment = tp4Fragment;
		preferences = this.tp4Fragment.preferences;
	}

	/**
	 * Loads the phrase index. On any read or class failure it wipes the speech cache directory and
	 * returns an empty synchronized map, so no cached MP3 outlives a lost index.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> getPhraseHashMap() {
		Map<String, String> retMap = null;
		final File hashIndexFile = new File(getExternalCacheDir(), cacheIndexFileName);
		try {
			final ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(hashIndexFile))) {
				@Override
				protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Only the classes a saved index contains may be resolved; any other class
					// throws InvalidClassException, which is an IOException and so reaches the
					// wipe-and-reset branch below.
					if (!isPhraseIndexClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in phrase index");
					}
					return super.resolveClass(desc);
				}
			};
			try {
				retMap = (Map<String, String>) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (final IOException e) {
			Logger.w(e.toString());
			// Deleting the folder also removes the unreadable index file, so the next save writes
			// a fresh one.
			IOUtils.deleteRecursive(getExternalCacheDir());
			retMap = Collections.synchronizedMap(new HashMap<String, String>());
		} catch (final ClassNotFoundException e) {
			Logger.w(e.toString());
			IOUtils.deleteRecursive(getExternalCacheDir());
			retMap = Collections.synchronizedMap(new HashMap<String, String>());
		}
		return retMap;
	}

	/**
	 * These are the class names written when a synchronized HashMap of String to String is
	 * serialized: the wrapper, the map inside it, and the keys and values.
	 */
	private static boolean isPhraseIndexClass(final String className) {
		return "java.util.HashMap".equals(className)
				|| "java.util.Collections$SynchronizedMap".equals(className)
				|| "java.lang.String".equals(className);
	}

	/**
	 * The speech cache has a folder of its own in the cache directory, which also holds the
	 * projects, so that wiping it leaves them alone.
	 */
	@SuppressLint("NewApi")
	private File getExternalCacheDir() {
		// SDK_INT above 7 is API 8 or later, where getExternalCacheDir exists; older devices use
		// the internal cache. mkdirs ensures the folder exists before any file is opened in it.
		File dir = new File(Build.VERSION.SDK_INT > 7 ? context.getExternalCacheDir() : context.getCacheDir(), "tts");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Writes the whole map each time, overwriting the old index. Failures are only logged, so
	 * memory and file can differ until the next successful save.
	 */
	private synchronized void savePhraseIndex() {
		if (phraseCache != null) {
			final File hashIndexFile = new File(getExternalCacheDir(), cacheIndexFileName);
			try {
				final ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(hashIndexFile)));
				oos.writeObject(phraseCache);
				oos.flush();
				oos.close();
			} catch (final IOException e) {
				Logger.w(e.toString());
			}
		}
	}

	public void say(final String phrase, final String locale) {
		final AudioManager audioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
		// With the music stream muted, a warning toast is posted to the main handler, and nothing
		// is spoken and no result is sent.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			Application.getHandler().post(new Runnable() {
				@Override
				public void run() {
					ToastMaker.construct(R.string.tts_volume_warning, ToastMaker.ToastType.WARNING, ToastMaker.ToastDuration.SHORT).show();
				}
			});
		} else {
			String phraseFileName;
			if (phraseCache != null) {
				// The offline preference wins even when an MP3 for this phrase is already cached.
				if (preferences.useOfflineTts()) {
					playUsingGoogleTts(phrase, locale);
				} else {
					phraseFileName = phraseCache.get(phrase + locale);
					// A miss starts a background download; a hit plays the stored path directly.
					if (TextUtils.isEmpty(phraseFileName)) {
						downloadFromGoogleTranslateAndPlay(phrase, locale);
					} else {
						playFile(phraseFileName);
					}
				}
			}
		}
	}

	private void playUsingGoogleTts(final String phrase, final String locale) {
		if (context != null) {
			// ttsSetLanguage returns true for a null engine or an empty locale, so those cases
			// reach the engine check below, which reports ERROR_TTS when the engine is null.
			if (!ttsSetLanguage(locale)) {
				sendResult(UNSUPPORTED_LANGUAGE_LOCALE);
			} else if ((textToSpeech != null) && (textToSpeech.speak(phrase, TextToSpeech.QUEUE_FLUSH, null) == 0)) {
				sendResult(null);
			} else {
				sendResult(ERROR_TTS);
			}
		}
	}

	private boolean ttsSetLanguage(final String locale) {
		boolean isSupported = true;
		if ((textToSpeech != null) && !TextUtils.isEmpty(locale)) {
			// The whole string becomes the language part, e.g. "en" gives new Locale("en") with no
			// country.
			final Locale tagLocale = new Locale(locale);
			final int res = textToSpeech.isLanguageAvailable(tagLocale);
			if ((res == TextToSpeech.LANG_MISSING_DATA) || (res == TextToSpeech.LANG_NOT_SUPPORTED)) {
				isSupported = false;
				Logger.e(locale + " - language is not available.");
			} else {
				final Locale currLoc = textToSpeech.getLanguage();
				// setLanguage runs only when the engine's current language differs.
				if (!tagLocale.equals(currLoc)) {
					final int result = textToSpeech.setLanguage(tagLocale);
					if ((result == TextToSpeech.LANG_MISSING_DATA) || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
						isSupported = false;
						Logger.e(locale + " - language is not available.");
					}
				}
			}

		}
		return isSupported;
	}

	private void sendResult(final String msg) {
		// e.g. sendResult(null) sends "TPCTTS-OK;" and sendResult(ERROR_TTS) sends
		// "TPCTTS-ERROR_TTS;".
		tp4Fragment.netLinxManager.sendString((short) 1, "TPCTTS-" + (msg != null ? msg : "OK;"));
	}

	private void downloadFromGoogleTranslateAndPlay(final String phrase, final String locale) {
		if ((context != null) && (phraseCache != null)) {
			// Each call starts its own thread and plays from it; the synchronized playFile keeps
			// player handling one at a time.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// tts_url is a format string filled with the locale and the UTF-8
						// URL-encoded phrase.
						final String googleTranslateUrl = context.getString(R.string.tts_url, locale, URLEncoder.encode(phrase, "UTF-8"));
						final URLConnection conn = new URL(googleTranslateUrl).openConnection();
						final BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
						// 64 is only the starting capacity; append grows the buffer as bytes
						// arrive.
						final ByteArrayBuffer bab = new ByteArrayBuffer(64);
						try {
							int current = 0;
							while ((current = bis.read()) != -1) {
								bab.append((byte) current);
							}
						} finally {
							bis.close();
						}
						// The name comes from the key's hashCode, so the same phrase and locale
						// give the same file, and a re-download overwrites it.
						final File phraseFile = new File(getExternalCacheDir(), (phrase + locale).hashCode() + ".mp3");
						final FileOutputStream fos = new FileOutputStream(phraseFile);
						try {
							fos.write(bab.toByteArray());
						} finally {
							fos.close();
						}
						// The entry is added only after the write succeeds; an IOException earlier
						// leaves the index unchanged.
						phraseCache.put(phrase + locale, phraseFile.getAbsolutePath());
						savePhraseIndex();
						playFile(phraseFile.getAbsolutePath());
					} catch (final IOException e) {
						Logger.w(e.toString());
						// Any download or write failure falls back to the on-device engine for
						// this phrase.
						playUsingGoogleTts(phrase, locale);
					}

				}
			}).start();
		}
	}

	private synchronized void playFile(final String fileName) {
		// An empty path is ignored without sending a result.
		if (!TextUtils.isEmpty(fileName)) {
			if (mediaPlayer != null) {
				// The previous player is released before being replaced; an IllegalStateException
				// from stop is logged and does not block the new playback.
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (final IllegalStateException e) {
					Logger.w(e.toString());
				}
			}
			// create prepares the player and returns null when the file cannot be opened or
			// decoded, which is reported as ERROR_PLAYER.
			mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(fileName)));
			if (mediaPlayer != null) {
				final AudioManager audioManager = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
				final float curVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				final float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales playback to the music stream level, e.g. level 5 of 15 gives 0.333 for
				// both channels.
				final float volume = curVolume / maxVolume;
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer.start();
				sendResult(null);
			} else {
				sendResult(ERROR_PLAYER);
			}
		}
	}


	@Override
	public void start(final Context context) {
		// Only the first call after a stop gets past this check.
		if (isRunning.compareAndSet(false, true)) {
			if (textToSpeech == null) {
				textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(final int status) {
						if (status != TextToSpeech.SUCCESS) {
							Logger.e("Could not initialize TextToSpeech.");
						}
					}
				});
				// The index loads only alongside a new engine, so a restart after stop rereads it
				// from disk and replaces the in-memory map.
				phraseCache = getPhraseHashMap();
			}
		}
	}

	@Override
	public void stop() {
		if (isRunning.compareAndSet(true, false)) {
			if (textToSpeech != null) {
				// Nulling the engine lets the next start() build a new one.
				textToSpeech.shutdown();
				textToSpeech = null;
			}
			// Same lock as playFile, so a download thread cannot be creating a player while it is
			// being released.
			synchronized (this) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}

	public void applySettings() {
		// The flag is reset first; then both the in-memory index and the files are cleared, so no
		// entry is left pointing at a deleted MP3.
		if (preferences.needToClearTtsCache()) {
			preferences.setTtsCacheCleared();
			if (phraseCache != null) {
				phraseCache.clear();
			}
			IOUtils.deleteRecursive(getExternalCacheDir());
		}
	}
}
