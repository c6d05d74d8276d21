/*
 * Edits the shared TraceSetting: whether tracing is on, whether it may use non-Wi-Fi networks, the
 * check interval, and notification with sound and vibration. onCreate binds each row and switch to
 * this activity, fills the interval spinner, then loads stored values while listening is still
 * false, so the load is not written back. onClick keeps a hierarchy: the non-Wi-Fi and notify rows
 * need tracing on, and sound and vibrate need notify on. onCheckedChanged both stores a change and
 * cascades it to dependent switches, and TraceSpinnerListener writes the interval through the
 * package-visible fields. onPause saves and posts TRACE_SETTING_CHANGE when the settings are
 * dirty.
 */
package com.dalvelix.express.module.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.AccountSetting;
import com.dalvelix.express.common.settings.TraceSetting;
import com.dalvelix.express.common.ui.AppActivity;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class TraceActivity extends AppActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Package-visible so TraceSpinnerListener can write the interval; set to null in onDestroy.
	 */
	TraceSetting traceSettings;
	/**
	 * Interval in milliseconds for each spinner position, in the same order as the labels given to
	 * the adapter.
	 */
	List<Integer> intervalValues;
	private Switch noWifiSwitch;
	private Switch notifySwitch;
	private Switch soundSwitch;
	private Switch vibrateSwitch;
	private View soundLayout;
	private View vibrateLayout;
	private Switch traceSwitch;
	private AccountSetting accountSetting;
	private Spinner intervalSpinner;
	// set once the user touches a row, so the initial setChecked calls are not persisted
	private boolean listening;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trace);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		findViewById(R.id.ly_open_trace).setOnClickListener(this);
		traceSwitch = (Switch) findViewById(R.id.switch_open_trace);
		traceSwitch.setOnCheckedChangeListener(this);

		findViewById(R.id.ly_use_nowifi).setOnClickListener(this);
		noWifiSwitch = (Switch) findViewById(R.id.switch_no_wifi);
		noWifiSwitch.setOnCheckedChangeListener(this);

		findViewById(R.id.ly_trace_interval).setOnClickListener(this);
		intervalValues = Arrays.asList(3600000, 7200000, 14400000);
		intervalSpinner = (Spinner) findViewById(R.id.spinner_trace);
		// Built on the toolbar's context, whose inflater the adapter's helper uses for drop-down
		// rows unless the spinner sets a drop-down theme.
		intervalSpinner.setAdapter(new ThemedStringAdapter(toolbar.getContext(), new String[]{
				getString(R.string.txt_time_type_one_hour),
				getString(R.string.txt_time_type_two_hours),
				getString(R.string.txt_time_type_four_hours)
		}));
		// Unlike the switches, this listener is not gated by listening, so a selection made by
		// setSelection reaches it too and stores that interval.
		intervalSpinner.setOnItemSelectedListener(new TraceSpinnerListener(this));

		findViewById(R.id.ly_open_notify).setOnClickListener(this);
		notifySwitch = (Switch) findViewById(R.id.switch_open_notify);
		notifySwitch.setOnCheckedChangeListener(this);

		soundLayout = findViewById(R.id.ly_sound);
		soundLayout.setOnClickListener(this);
		soundSwitch = (Switch) findViewById(R.id.switch_sound);
		soundSwitch.setOnCheckedChangeListener(this);

		vibrateLayout = findViewById(R.id.ly_vibrate);
		vibrateLayout.setOnClickListener(this);
		vibrateSwitch = (Switch) findViewById(R.id.switch_vibrate);
		vibrateSwitch.setOnCheckedChangeListener(this);


		traceSettings = ExpressManager.getInstance().getStore().traceSetting;
		accountSetting = ExpressManager.getInstance().getStore().accountSetting;
		boolean open = traceSettings.isOpen();
		boolean noti = traceSettings.isNotify();
		boolean vibe = traceSettings.isVibrate();
		boolean sound = traceSettings.isSound();


		traceSwitch.setChecked(open);
		noWifiSwitch.setChecked(traceSettings.isUseNoWifi());
		notifySwitch.setChecked(noti);
		vibrateSwitch.setChecked(vibe);
		soundSwitch.setChecked(sound);
		// Maps the stored interval to a spinner position, defaulting to 1 (two hours): a stored 0,
		// or a value not in intervalValues such as 5000, gives 1, while 14400000 gives 2.
		final int old = traceSettings.getInterval();
		int index = 1;
		if (old != 0) {
			final int i = intervalValues.indexOf(old);
			if (i != -1) {
				index = i;
			}
		}
		intervalSpinner.setSelection(index);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result;
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The save and the event happen only for a dirty TraceSetting; the event goes to the
		// default EventBus for its subscribers.
		if (traceSettings.isDirty()) {
			ExpressManager.getInstance().saveTraceSettings();
			EventBus.getDefault().post(new AppEvent(AppEvent.TRACE_SETTING_CHANGE));
		}
	}

	@Override
	public void onClick(View v) {
		// Set on any row tap, including the interval row, so every later switch change is stored.
		listening = true;
		if (v.getId() == R.id.ly_trace_interval) {
			intervalSpinner.performClick();
		} else if (v.getId() == R.id.ly_open_trace) {
			traceSwitch.setChecked(!traceSwitch.isChecked());
		} else if (v.getId() == R.id.ly_use_nowifi) {
			// The non-Wi-Fi and notify rows toggle only while tracing is on; otherwise a tip asks
			// the user to turn tracing on first.
			if (traceSwitch.isChecked()) {
				noWifiSwitch.setChecked(!noWifiSwitch.isChecked());
				// Read after the toggle, so the data-cost tip appears only when the option was
				// just turned on.
				if (noWifiSwitch.isChecked()) {
					App.showToast(getString(R.string.tips_cost_little_net));
				}
			} else {
				App.showToast(getString(R.string.tips_please_open_trace));
			}
		} else if (v.getId() == R.id.ly_open_notify) {
			if (traceSwitch.isChecked()) {
				notifySwitch.setChecked(!notifySwitch.isChecked());
			} else {
				App.showToast(getString(R.string.tips_please_open_trace));
			}
		} else if (v.getId() == R.id.ly_sound) {
			// Sound and vibrate toggle only while notify is checked; otherwise a tip asks for
			// notify first.
			if (notifySwitch.isChecked()) {
				soundSwitch.setChecked(!soundSwitch.isChecked());
			} else {
				App.showToast(getString(R.string.tips_please_open_notify));
			}
		} else if (v.getId() == R.id.ly_vibrate) {
			if (notifySwitch.isChecked()) {
				vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
			} else {
				App.showToast(getString(R.string.tips_please_open_notify));
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (listening) {
			if (buttonView == noWifiSwitch) {
				traceSettings.setUseNoWifi(isChecked);
			} else if (buttonView == traceSwitch) {
				traceSettings.setOpen(isChecked);
				notifySwitch.setChecked(isChecked);
				if (!isChecked) {
					noWifiSwitch.setChecked(isChecked);
				}
			} else if (buttonView == notifySwitch) {
				traceSettings.setNotify(isChecked);
				soundSwitch.setChecked(isChecked);
				vibrateSwitch.setChecked(isChecked);

				// Only the Switch widgets are disabled; the sound and vibrate rows stay clickable
				// and are gated by notifySwitch in onClick.
				soundSwitch.setEnabled(isChecked);
				vibrateSwitch.setEnabled(isChecked);
			} else if (buttonView == soundSwitch) {
				traceSettings.setSound(isChecked);
			} else if (buttonView == vibrateSwitch) {
				traceSettings.setVibrate(isChecked);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		traceSettings = null;
		accountSetting = null;
	}

	/**
	 * Spinner adapter whose drop-down rows use the theme kept by ThemedSpinnerAdapter.Helper,
	 * which the spinner passes in through setDropDownViewTheme; rows show the label in the
	 * secondary colour, and TraceSpinnerListener recolours the chosen label.
	 */
	private static class ThemedStringAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {
		private final Helper themeHelper;

		public ThemedStringAdapter(Context context, String[] items) {
			super(context, android.R.layout.simple_list_item_1, items);
			themeHelper = new Helper(context);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;

			// Inflates a new row only when there is none to recycle, using the helper's inflater
			// so the drop-down theme applies; a recycled row is recoloured and relabelled.
			if (convertView == null) {
				final LayoutInflater inflater = themeHelper.getDropDownViewInflater();
				view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			} else {
				view = convertView;
			}

			final TextView textView = (TextView) view.findViewById(android.R.id.text1);
			final Resources resources = textView.getResources();
			textView.setTextColor(resources.getColor(R.color.secondary_text));
			textView.setText(getItem(position));

			return view;
		}

		@Override
		public void setDropDownViewTheme(Resources.Theme theme) {
			themeHelper.setDropDownViewTheme(theme);
		}

		@Override
		public Resources.Theme getDropDownViewTheme() {
			return themeHelper.getDropDownViewTheme();
		}
	}
}
