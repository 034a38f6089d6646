/*
 * Builds toasts with the app's own layout: an icon chosen by ToastType, the message text, and a
 * bottom-centre position. The resource overload resolves the string and the duration enum, then
 * delegates to the String overload. ToastType can also travel in an Intent as its ordinal.
 */
package com.weltero.tpc.view;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;

public class ToastMaker {

	@SuppressWarnings("ResourceType")
	public static Toast construct(final String msg, final ToastType toastType, final int duration) {
		final View layout = LayoutInflater.from(Application.getContext()).inflate(R.layout.toast_layout, null);
		final ImageView toastIcon = (ImageView) layout.findViewById(R.id.toast_icon);
		// SETTINGS has no case, so it keeps whatever icon the layout defines.
		switch (toastType) {
			case INFORMATION:
				toastIcon.setImageResource(R.drawable.icon_info_message);
				break;
			case WARNING:
				toastIcon.setImageResource(R.drawable.icon_warn_message);
				break;
			case STT:
				toastIcon.setImageResource(R.drawable.icon_stt_message);
				break;
			case TPCLOUD:
				toastIcon.setImageResource(R.drawable.icon_tpcloud_message);
				break;
			case MOBILE_CONNECTION:
				toastIcon.setImageResource(R.drawable.icon_mobile_message);
				break;
			default:
				break;
		}
		final TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		// Zero or negative becomes 0 (LENGTH_SHORT); positive values pass through, e.g. 1 is
		// LENGTH_LONG.
		final int length = duration <= 0 ? 0 : duration;
		final Toast newToast = Toast.makeText(Application.getContext(), msg, length);
		newToast.setView(layout);
		// Placed 15 px above the bottom edge and centred; the toast is returned unshown, so
		// callers must call show().
		newToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 15);
		return newToast;
	}

	public static Toast construct(final int msgResId, final ToastType toastType, final ToastDuration duration) {
		return construct(Application.getContext().getString(msgResId), toastType, duration.getLength());
	}
	
	/** The Enum ToastDuration. */
	public static enum ToastDuration {

		/** The short. */
		SHORT(Toast.LENGTH_SHORT),
		/** The long. */
		LONG(Toast.LENGTH_LONG);
		private final int length;

		private ToastDuration(final int length) {
			this.length = length;
		}

		public int getLength() {
			return length;
		}

	}

	/** The Enum ToastType. */
	public static enum ToastType {
		/** The information. */
		INFORMATION,
		/** The stt. */
		STT,
		/** The tpcloud. */
		TPCLOUD,
		/** The warning. */
		WARNING,
		/** The mobile connection. */
		MOBILE_CONNECTION,
		/** The settings. */
		SETTINGS;

		/**
		 * Attach to.
		 * 
		 * @param intent
		 *            the intent
		 * @param key
		 *            the key
		 */
		public void attachTo(final Intent intent, final String key) {
			// Stores the ordinal, so reordering the constants changes how stored extras are read
			// back.
			intent.putExtra(key, ordinal());
		}

		/**
		 * Detach from.
		 * 
		 * @param intent
		 *            the intent
		 * @param key
		 *            the key
		 * @return the toast type
		 */
		public static ToastType detachFrom(final Intent intent, final String key) {
			// A missing extra gives INFORMATION; a stored int outside 0 to 5 makes values() throw
			// ArrayIndexOutOfBoundsException.
			ToastType toastType = INFORMATION;
			if (intent.hasExtra(key)) {
				toastType = ToastType.values()[intent.getIntExtra(key, 0)];
			}
			return toastType;
		}
	}

}
