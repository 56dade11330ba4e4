/*
 * A dialog preference holding an int that is edited with a seek bar, plus and minus buttons, or
 * the volume keys. The constructor reads defaultValue, minValue and maxValue from the attributes
 * (falling back to 3, 0 and 10) and loads the persisted value. Opening the dialog runs
 * onBindDialogView, which snapshots the value and wires up the controls. Every progress change is
 * persisted immediately, and closing the dialog keeps the current value or writes the snapshot
 * back. Instance state carries the value only when the preference is not persistent.
 */
package com.wellelor.happyboy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellelor.boyinfo.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnKeyListener {
    public int defaultValue;
    /**
     * currentValue is the live value; savedValue is the snapshot taken when the dialog opens, used
     * to roll back on cancel.
     */
    protected int currentValue;
    protected int minValue;
    protected int maxValue;
    protected int savedValue;
    protected SeekBar seekBar;
    private AccessibilityManager accessibilityManager;
    private TextView valueText;
    private Button increaseButton;
    private Button decreaseButton;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (attrs != null) {
            defaultValue = attrs.getAttributeIntValue(null, "defaultValue", 3);
            minValue = attrs.getAttributeIntValue(null, "minValue", 0);
            maxValue = attrs.getAttributeIntValue(null, "maxValue", 10);
        } else {
            defaultValue = 3;
            minValue = 0;
            maxValue = 10;
        }
        // Both start at the stored value, or at defaultValue when nothing is stored yet.
        this.savedValue = currentValue = getPersistedInt(defaultValue);
    }

    public void setValue(int value) {
        // Equal values do nothing. Otherwise the value is stored, dependents are updated and the
        // preference views are refreshed.
        if (currentValue != value) {
            currentValue = value;

            persistInt(value);
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // The snapshot is retaken on each opening, so cancel restores the value at opening rather
        // than at construction.
        savedValue = currentValue;

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        valueText = (TextView) view.findViewById(R.id.text_view);
        valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
        seekBar.setOnSeekBarChangeListener(this);
        // The bar spans 0 to maxValue; minValue is enforced in onProgressChanged.
        seekBar.setMax(maxValue);
        seekBar.setProgress(currentValue);
        seekBar.setContentDescription(getTitle());
        // 设置onKey事件监听
        seekBar.setOnKeyListener(this);


        increaseButton = (Button) view.findViewById(R.id.btn_increase);
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // incrementProgressBy clamps to the bar's range and fires onProgressChanged, which
                // stores the new value.
                seekBar.incrementProgressBy(1);

            }
        });
        decreaseButton = (Button) view.findViewById(R.id.btn_decrease);
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.incrementProgressBy(-1);
            }
        });
        // 设置onKey事件监听
        view.setOnKeyListener(this);
        // Focusing the root view lets the volume-key listener receive keys even when no control
        // has focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            Log.i("Dialog closed", "You click positive button");
            persistInt(currentValue);
        } else {
            Log.i("Dialog closed", "You click negative button");
            // Forces storage on, so the rollback is written even for a non-persistent preference.
            // For example, if the dialog opens at 4 and is dragged to 7 (storing 7), cancel writes
            // 4 back and resets currentValue.
            setPersistent(true);
            persistInt(savedValue);
            currentValue = savedValue;

        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // It steps only on ACTION_UP, so one press moves one step. Returning true for both
                // down and up consumes the key, so the system volume is left unchanged.
                if (event.getAction() == KeyEvent.ACTION_UP)
                    seekBar.incrementProgressBy(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP)
                    seekBar.incrementProgressBy(-1);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is stored before the minimum check. Below the minimum, setProgress(minValue)
        // re-enters this method with minValue, which is then stored and displayed.
        currentValue = progress;
        persistInt(progress);
        if (progress < minValue) {
            seekBar.setProgress(minValue);
            currentValue = minValue;
            return;
        }
        // The display is an integer percentage of maxValue: progress 3 of 10 gives 30, and 1 of 3
        // gives 33.
        progress = progress * 100 / maxValue;
        valueText.setText(getTitle().toString() + progress + "%");
        // With accessibility enabled, the new label is copied to the seek bar and an announcement
        // event is sent, so each step is spoken.
        if (accessibilityManager.isEnabled()) {
            // 使用无障碍服务，则直接播报当前的滚动值
            this.seekBar.setContentDescription(valueText.getText());
            // 强制无障碍服务读出当前的内容
            this.seekBar.sendAccessibilityEventUnchecked(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }


    public int getValue() {
        return currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, falling back to 0.
        return (a.getInt(index, 0));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, it uses the stored value, falling back to currentValue; otherwise it
        // uses the attribute defaultValue field, not the argument.
        setValue(restoreValue ? getPersistedInt(currentValue) : this.defaultValue);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only this exact SavedState class is unpacked; any other state goes to the superclass as
        // is.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference already has its value in storage, so only the superclass state
        // is saved.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = getValue();
        return myState;
    }


    /**
     * The parcel layout is the superclass state followed by one int value; the Parcel constructor
     * reads in the same order.
     */
    private static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int value;

        public SavedState(Parcel source) {
            super(source);

            value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
}
