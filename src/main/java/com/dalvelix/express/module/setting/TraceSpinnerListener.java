package com.dalvelix.express.module.setting;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvelix.express.R;

/**
 * Applies a spinner selection to the activity's settings. The position indexes intervalValues, so
 * the spinner items and the values must keep the same length and order.
 */
class TraceSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TraceActivity traceActivity;

	TraceSpinnerListener(TraceActivity traceActivity) {
		this.traceActivity = traceActivity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The selected label gets the primary text colour, while drop-down rows use the secondary
		// colour.
		// view is null when the selection is set before the spinner has laid out its row.
		if (view != null) {
			TextView textView = (TextView) view;
			Resources res = textView.getResources();
			textView.setTextColor(res.getColor(R.color.primary_text));
		}
		traceActivity.traceSettings.setInterval(traceActivity.intervalValues.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
