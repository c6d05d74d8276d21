/*
 * Holds the tracing switch open, the useNoWifi flag, an interval, and the notify, sound and
 * vibrate flags, all saved as a JSON object. Switches cascade downward: turning open off turns
 * notify off, and turning notify off turns sound and vibrate off. Turning a switch on never turns
 * the others on. Every setter marks dirty only on a real change.
 */
package com.dalvelix.express.common.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceSetting extends BaseSetting {
    protected boolean open;
    private boolean useNoWifi, notify;
    private int interval = 0;
    private boolean sound, vibrate;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        if (open != this.open) {
            dirty = true;
            this.open = open;
            // Calls setNotify instead of setting the field directly, so the cascade to sound and
            // vibrate also runs.
            if (!open) setNotify(false);
        }
    }

    public boolean isUseNoWifi() {
        return useNoWifi;
    }

    public void setUseNoWifi(boolean use) {
        if (this.useNoWifi != use) {
            dirty = true;
            useNoWifi = use;
        }
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int value) {
        if (this.interval != value) {
            dirty = true;
            interval = value;
        }
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        if (this.notify != notify) {
            dirty = true;
            this.notify = notify;
            // Example: with notify, sound and vibrate all true, setNotify(false) leaves all three
            // false and sets dirty.
            if (!notify) {
                setSound(false);
                setVibrate(false);
            }
        }
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        if (this.sound != sound) {
            dirty = true;
            this.sound = sound;
        }
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        if (this.vibrate != vibrate) {
            dirty = true;
            this.vibrate = vibrate;
        }
    }

    @Override
    public void load(String value) {
        super.load(value);
        // On null or empty input, the defaults are applied instead.
        if (value != null && !value.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(value);
                open = obj.getBoolean("isOpen");
                useNoWifi = obj.getBoolean("isUseNoWifi");
                interval = obj.getInt("interval");
                notify = obj.getBoolean("isNotify");
                sound = obj.getBoolean("isSound");
                vibrate = obj.getBoolean("isVibrate");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else resetDefaults();
    }

    /**
     * Turns every flag on and sets the interval to 60*60*1000, which is 3,600,000; does not set
     * dirty.
     */
    public void resetDefaults() {
        open = true;
        useNoWifi = true;
        interval = 60 * 60 * 1000;
        notify = true;
        sound = true;
        vibrate = true;
    }

    @Override
    public String serialize() {
        super.serialize();
        // Returns an empty string if building the JSON fails.
        String rv = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("isOpen", open);
            obj.put("isUseNoWifi", useNoWifi);
            obj.put("interval", interval);
            obj.put("isNotify", notify);
            obj.put("isSound", sound);
            obj.put("isVibrate", vibrate);
            rv = obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rv;
    }
}
