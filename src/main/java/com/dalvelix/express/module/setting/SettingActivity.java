/*
 * Runs a settings screen with four switches (call, delete, revert and Wi-Fi update) backed by the
 * shared OtherSetting in ExpressManager's store, plus rows that open TraceActivity and run the
 * old-data import. onCreate wires each row and switch to this activity and then loads the stored
 * values. A row tap sets userInitiated and flips its switch, and onCheckedChanged writes the new
 * state into OtherSetting only after that flag is set. Changes stay in memory until onPause, which
 * asks ExpressManager to save them when OtherSetting reports itself dirty.
 */
package com.dalvelix.express.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.OtherSetting;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.util.LocalInfoReader;

public class SettingActivity extends AppActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


	/**
	 * The same object the store holds, so the setters used here change the app-wide settings
	 * directly; onPause persists them.
	 */
	private OtherSetting settings;
	// set once the user touches a row, so the initial setChecked calls are not persisted
	private boolean userInitiated;
	private Switch askCallSwitch;
	private Switch askDelSwitch;
	private Switch askRevertSwitch;
	private Switch askUpdateSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		findViewById(R.id.ly_trace).setOnClickListener(this);

		findViewById(R.id.ly_ask_call).setOnClickListener(this);
		findViewById(R.id.ly_ask_del).setOnClickListener(this);
		findViewById(R.id.ly_ask_revert).setOnClickListener(this);
		findViewById(R.id.ly_update).setOnClickListener(this);
		findViewById(R.id.ly_old_sync).setOnClickListener(this);

		askCallSwitch = (Switch) findViewById(R.id.switch_call);
		askDelSwitch = (Switch) findViewById(R.id.switch_del);
		askRevertSwitch = (Switch) findViewById(R.id.switch_revert);
		askUpdateSwitch = (Switch) findViewById(R.id.switch_update);
		askCallSwitch.setOnCheckedChangeListener(this);
		askDelSwitch.setOnCheckedChangeListener(this);
		askRevertSwitch.setOnCheckedChangeListener(this);
		askUpdateSwitch.setOnCheckedChangeListener(this);


		// Loaded after the listeners are attached, so any setChecked below that changes a switch
		// still reaches onCheckedChanged, where userInitiated being false keeps the loaded values
		// from being written back.
		settings = ExpressManager.getInstance().getStore().otherSetting;
		askCallSwitch.setChecked(settings.isCallEnabled());
		askDelSwitch.setChecked(settings.isDeleteEnabled());
		askRevertSwitch.setChecked(settings.isRevertEnabled());
		askUpdateSwitch.setChecked(settings.isWifiUpdateEnabled());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result;
		// The toolbar's up arrow closes this screen; any other item goes to the superclass.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(menuItem);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Set before the branch so that the onCheckedChanged fired by the toggles below is
		// persisted; a tap on the trace or import row sets it too.
		userInitiated = true;
		if (v.getId() == R.id.ly_trace) {
			Intent intent = new Intent(this, TraceActivity.class);
			startActivity(intent);
		}
		else if (v.getId() == R.id.ly_ask_call) {
			askCallSwitch.setChecked(!askCallSwitch.isChecked());
		} else if (v.getId() == R.id.ly_ask_del) {
			askDelSwitch.setChecked(!askDelSwitch.isChecked());
		} else if (v.getId() == R.id.ly_ask_revert) {
			askRevertSwitch.setChecked(!askRevertSwitch.isChecked());
		} else if (v.getId() == R.id.ly_update) {
			askUpdateSwitch.setChecked(!askUpdateSwitch.isChecked());
		} else if (v.getId() == R.id.ly_old_sync) {
			importOldData();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Matches the switch by identity to pick its setter; a switch not listed here changes
		// nothing.
		if (userInitiated) {
			if (buttonView == askCallSwitch) {
				settings.setCallEnabled(isChecked);
			} else if (buttonView == askDelSwitch) {
				settings.setDeleteEnabled(isChecked);
			} else if (buttonView == askRevertSwitch) {
				settings.setRevertEnabled(isChecked);
			} else if (buttonView == askUpdateSwitch) {
				settings.setWifiUpdateEnabled(isChecked);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (settings.isDirty()) {
			ExpressManager.getInstance().saveOtherSettings();
		}
	}

	private void importOldData() {
		// The reader's result picks the toast: 0 also marks ExpressManager dirty along with the
		// success tip, 1 and 2 only show their tips, and any other value does nothing.
		int state = LocalInfoReader.getInstance().readLocalInfo();
		switch (state) {
			case 0:
				ExpressManager.getInstance().dirty = true;
				App.showToast(getString(R.string.tips_old_import_suc));
				break;
			case 1:
				App.showToast(getString(R.string.tips_old_no_data));
				break;
			case 2:
				App.showToast(getString(R.string.tips_old_import_fail));
				break;
		}
	}
}
