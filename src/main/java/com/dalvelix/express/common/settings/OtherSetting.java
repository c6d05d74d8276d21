/*
 * Stores four boolean options as a JSON object with the keys isDel, isCall, isRevert and
 * isWifiUpdate. All four default to true when nothing is stored or the stored text cannot be read.
 * Each setter marks the setting dirty only when its value changes.
 */
package com.dalvelix.express.common.settings;

import com.dalvelix.express.App;
import com.dalvelix.express.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherSetting extends BaseSetting {
    private boolean deleteEnabled, callEnabled, revertEnabled, wifiUpdateEnabled;

    @Override
    public void load(String value) {
        super.load(value);
        // Null or empty input turns every option on.
        if (StringUtil.isNullOrEmpty(value)) setDefaults();
        else {
            try {
                JSONObject obj = new JSONObject(value);
                deleteEnabled = obj.getBoolean("isDel");
                callEnabled = obj.getBoolean("isCall");
                revertEnabled = obj.getBoolean("isRevert");
                wifiUpdateEnabled = obj.getBoolean("isWifiUpdate");

            } catch (JSONException ex) {
                ex.printStackTrace();
                // Resets all four options, including any read before the failing key, so a partly
                // read object never mixes stored and default values.
                setDefaults();
            }
        }
        // Joins the four booleans with no separator, for example "truefalsetruetrue".
        App.logDebug(" ---------->>  other setting : " + deleteEnabled + callEnabled + revertEnabled + wifiUpdateEnabled);
    }

    /**
     * Does not set dirty.
     */
    private void setDefaults() {
        wifiUpdateEnabled = true;
        revertEnabled = true;
        callEnabled = true;
        deleteEnabled = true;
    }

    @Override
    public String serialize() {
        super.serialize();
        // Returns an empty string if building the JSON fails.
        String rv = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("isDel", deleteEnabled);
            obj.put("isCall", callEnabled);
            obj.put("isRevert", revertEnabled);
            obj.put("isWifiUpdate", wifiUpdateEnabled);
            rv = obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rv;
    }

    public boolean isCallEnabled() {
        return callEnabled;
    }

    public void setCallEnabled(boolean callEnabled) {
        if (this.callEnabled != callEnabled) {
            this.callEnabled = callEnabled;
            dirty = true;
        }
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public void setDeleteEnabled(boolean deleteEnabled) {
        if (this.deleteEnabled != deleteEnabled) {
            this.deleteEnabled = deleteEnabled;
            dirty = true;
        }
    }

    public boolean isRevertEnabled() {
        return revertEnabled;
    }

    public void setRevertEnabled(boolean revertEnabled) {
        if (this.revertEnabled != revertEnabled) {
            this.revertEnabled = revertEnabled;
            dirty = true;
        }
    }

    public boolean isWifiUpdateEnabled() {
        return wifiUpdateEnabled;
    }

    public void setWifiUpdateEnabled(boolean wifiUpdateEnabled) {
        if (this.wifiUpdateEnabled != wifiUpdateEnabled) {
            this.wifiUpdateEnabled = wifiUpdateEnabled;
            dirty = true;
        }
    }
}
