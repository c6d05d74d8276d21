/*
 * Parses the ad config into a map from position to ad id. A position counts as enabled exactly
 * when it has an entry, so isAdEnabled and getAdId always agree.
 */
package com.dalvelix.express.thirdparty;

import com.dalvelix.express.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Locale;

/**
 * Which ad positions are on and their ad ids, from the "baidu" online config, e.g.
 * {"index":{"open":true,"id":"123"},"index_can_close":true}. No config means no ads.
 */
public class AdManager {

    public enum AdPosition {
        SPLASH, INDEX, DETAIL, INPUT
    }

    private final EnumMap<AdPosition, String> adIds = new EnumMap<>(AdPosition.class);
    private boolean indexCanClose;

    public void applyConfig(String json) {
        // Reset first, so a new or empty config never keeps positions from an earlier one.
        adIds.clear();
        indexCanClose = false;
        if (StringUtil.isNullOrEmpty(json)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(json);
            for (AdPosition position : AdPosition.values()) {
                // The keys are the enum names in lower case, e.g. INPUT reads the object under
                // input.
                JSONObject slot = config.optJSONObject(position.name().toLowerCase(Locale.US));
                // A slot that lacks open or id throws; the catch then keeps the positions read so
                // far and leaves indexCanClose false.
                if (slot != null && slot.getBoolean("open")) {
                    adIds.put(position, slot.getString("id"));
                }
            }
            // A missing key means false.
            indexCanClose = config.optBoolean("index_can_close");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isAdEnabled(AdPosition position) {
        return adIds.containsKey(position);
    }

    public String getAdId(AdPosition position) {
        // Null for a position that is off.
        return adIds.get(position);
    }

    public boolean getIndexCanClose() {
        return indexCanClose;
    }
}
