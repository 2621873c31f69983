/*
 * Keeps an int preference edited on a SeekBar from the widget layout, with 5 as the default when
 * the XML gives none. onSetInitialValue loads the stored or default value, onBindView shows the
 * stored value and listens to the bar, and a user's move is stored only after callChangeListener
 * accepts it.
 */
package com.lorretix.seabattle;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A volume from 0 to 10 on a slider. A new value is stored only when the change listener agrees.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.pref_seekbar);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 5);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // value is still 0 here, so with nothing stored the restore path yields 0.
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setProgress(getPersistedInt(value));
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser skips the setProgress call made in onBindView, so binding never writes a value
        // back.
        if (fromUser && callChangeListener(progress)) {
            value = progress;
            persistInt(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
