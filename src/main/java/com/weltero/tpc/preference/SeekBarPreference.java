package com.weltero.tpc.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.weltero.tpc.R;

/** 
 * Dialog preference with a seek bar ranging from 0 to the maximum music stream volume.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	static public void name(Context mContext) {
	}

	private int maxValue;
	private int currentValue;
	private SeekBar seekBar = null;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDialogLayoutResource(R.layout.seekbar_dialog);
		
		setPositiveButtonText( android.R.string.ok );
		setNegativeButtonText( android.R.string.cancel );
		
		// The seek bar range is 0 to the maximum music stream volume of this device.
		maxValue = ( (AudioManager)context.getSystemService(Context.AUDIO_SERVICE) ).getStreamMaxVolume( AudioManager.STREAM_MUSIC );
	}
	
	@Override 
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		seekBar = getSeekBar( view );
		// The max is set before the progress, so the progress is clamped to the volume range
		// rather than to the previous max.
		seekBar.setMax( maxValue );
		seekBar.setProgress( currentValue );
		seekBar.setOnSeekBarChangeListener( this );
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {

		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// Only OK stores the value. Cancel keeps the stored value and returns currentValue
			// to it.
			persistInt(currentValue);
		} else {
			currentValue = validateValue( getPersistedInt( currentValue ) );
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {

		// Falls back to 0 when the attribute has no value.
		int defaultValue = a.getInt(index, 0);

		return defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Uses the stored value, or 0 if none is stored, when restoring, and otherwise the XML
		// default. Either is clamped, and a default is stored at once.
		currentValue = validateValue( restoreValue ? getPersistedInt( 0 ) : (Integer) defaultValue );
		if ( !restoreValue ) persistInt( currentValue );
	}
	
	/**
	 * 
	 * @param mDialog the dialog view
	 * @return A Seekbar
	 * 
	 */
	protected static SeekBar getSeekBar(View mDialog) {

		return ((SeekBar) mDialog.findViewById(R.id.sbpSeekBar));
	}
	
	/**
	 * Clamps to 0..maxValue. With a maxValue of 15, 20 becomes 15 and -3 becomes 0.
	 */
	private int validateValue(int value) {
		if (value > maxValue)
			value = maxValue;
		else if (value < 0)
			value = 0;
		return value;
	}
	
	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {

		currentValue = validateValue(value);

		float x = (float)currentValue/maxValue;
		
		notifyChanged();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
	
	/**
	 * 
	 * A convenient method to get the set value when used
	 * 	in other classes.
	 * 
	 * Typically used after the user clicks OK.
	 * 
	 */
	public int getValue() {

		// -1 is returned when no value has been persisted
		return( getPersistedInt(-1) );
	}
	
	/**
	 * 
	 * Sets the current value and moves the SeekBar
	 * 	to the corresponding position.
	 * 
	 */
	public void setCurrentValue(int value) {

		// The value is not persisted here. seekBar is null until the dialog is bound, and binding
		// then shows currentValue.
		currentValue = validateValue(value);

		updateSeekBarValue();
	}
	
	private void updateSeekBarValue() {
		if (seekBar!=null) seekBar.setProgress( currentValue );
	}
}
