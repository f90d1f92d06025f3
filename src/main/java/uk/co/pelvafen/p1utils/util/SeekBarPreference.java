package uk.co.pelvafen.p1utils.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference holding an int chosen on a SeekBar between a minimum (setMin, default 0) and
 * android:max (default 100). The view is built in code: title, summary, the bar and its value.
 * A new value goes to the change listener as an Integer when the user lets go of the bar, and
 * is persisted as an int under the key if the listener accepts it.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int min = 0;
	private int max = 100;
	private int value = 0;
	private TextView valueTV = null;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			max = attrs.getAttributeIntValue(ANDROID_NS, "max", max);
		}
	}

	public SeekBarPreference(Context context) {
		super(context);
	}

	/** The lowest value the bar offers; a stored value below it is raised to it. */
	public void setMin(int min) {
		this.min = min;
		if (max < min) {
			max = min;
		}
		if (value < min) {
			value = min;
		}
		notifyChanged();
	}

	public void setMax(int max) {
		this.max = Math.max(max, min);
		if (value > this.max) {
			value = this.max;
		}
		notifyChanged();
	}

	/** The current value, between min and max. */
	public int getProgress() {
		return value;
	}

	public void setProgress(int progress) {
		int v = clamp(progress);
		if (v != value) {
			value = v;
			persistInt(v);
			notifyChanged();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Context ctx = getContext();
		int pad = dp(16);
		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, dp(8), pad, dp(8));
		root.setMinimumHeight(dp(72));
		root.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(ctx);
		title.setId(android.R.id.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setSingleLine(true);
		root.addView(title);

		TextView summary = new TextView(ctx);
		summary.setId(android.R.id.summary);
		summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		root.addView(summary);

		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		SeekBar bar = new SeekBar(ctx);
		bar.setId(android.R.id.progress);
		row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		TextView valueView = new TextView(ctx);
		valueView.setId(android.R.id.text1);
		valueView.setMinEms(3);
		valueView.setGravity(Gravity.END);
		row.addView(valueView);
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar bar = (SeekBar) view.findViewById(android.R.id.progress);
		valueTV = (TextView) view.findViewById(android.R.id.text1);
		if (bar != null) {
			// The bar itself runs from 0, so min is added back on the way out.
			bar.setOnSeekBarChangeListener(null);
			bar.setMax(max - min);
			bar.setProgress(value - min);
			bar.setEnabled(isEnabled());
			bar.setOnSeekBarChangeListener(this);
		}
		if (valueTV != null) {
			valueTV.setText(String.valueOf(value));
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			value = clamp(getPersistedInt(value));
		} else {
			value = clamp(defaultValue instanceof Integer ? (Integer) defaultValue : value);
			persistInt(value);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && valueTV != null) {
			valueTV.setText(String.valueOf(progress + min));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int newValue = clamp(seekBar.getProgress() + min);
		if (newValue == value) {
			return;
		}
		if (callChangeListener(Integer.valueOf(newValue))) {
			value = newValue;
			persistInt(newValue);
		} else {
			// Rejected: put the bar back.
			seekBar.setProgress(value - min);
			if (valueTV != null) {
				valueTV.setText(String.valueOf(value));
			}
		}
	}

	private int clamp(int v) {
		return Math.max(min, Math.min(max, v));
	}

	private int dp(int v) {
		return Math.round(v * getContext().getResources().getDisplayMetrics().density);
	}
}
