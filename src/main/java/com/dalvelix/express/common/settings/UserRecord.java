/*
 * Tracks per-user counters and flags as one JSON object: a query count, whether an evaluation was
 * given, the install time, three monitor counters and a notification id. shouldPromptEvaluate
 * combines the count with two flags to decide whether to prompt. promptAllowed exists only in
 * memory: it is never serialized and starts as true on each new instance. The setters for the
 * stored counters mark dirty only when the value changes.
 */
package com.dalvelix.express.common.settings;

import com.dalvelix.express.App;
import com.dalvelix.express.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRecord extends BaseSetting {
    private int queryCount, monitorNotify, monitorSuccess, monitorFail, notifyId;
    private boolean evaluated;
    private long installTime;

    /**
     * Not stored, so a disallow lasts only for this instance.
     */
    private boolean promptAllowed = true;


    @Override
    public void load(String value) {
        super.load(value);
        // Null or empty input zeroes every counter and clears evaluated; installTime is left
        // unchanged.
        if (StringUtil.isNullOrEmpty(value)) resetDefaults();
        else {
            try {
                JSONObject obj = new JSONObject(value);
                queryCount = obj.getInt("queryCount");
                evaluated = obj.getBoolean("isEvaluate");
                installTime = obj.getLong("installTime");
                monitorNotify = obj.getInt("monitor_notify");
                monitorSuccess = obj.getInt("monitor_suc");
                monitorFail = obj.getInt("monitor_fail");
                notifyId = obj.getInt("notifyId");
            } catch (JSONException ex) {
                ex.printStackTrace();
                // installTime is read before the monitor keys and is not reset here, so it keeps a
                // value parsed before a later key failed.
                resetDefaults();
            }
        }
        // Logs the raw stored string, not the parsed values.
        App.logDebug(" ---------->>  UserSelfRecord : " + value);
    }

    private void resetDefaults() {
        queryCount = 0;
        evaluated = false;
        monitorNotify = 0;
        monitorFail = 0;
        monitorSuccess = 0;
        notifyId = 0;
    }

    public boolean shouldPromptEvaluate() {
        // Example: with evaluated false and prompting allowed, queryCount 9 gives false and 10
        // gives true. If evaluated is true or prompting is disallowed, the result is false at any
        // count.
        return (!evaluated && promptAllowed && queryCount >= 10);
    }

    public int getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(int queryCount) {
        if (this.queryCount != queryCount) {
            this.queryCount = queryCount;
            dirty = true;
        }
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean evaluated) {
        if (this.evaluated != evaluated) {
            this.evaluated = evaluated;
            dirty = true;
        }
    }

    public int getMonitorNotify() {
        return monitorNotify;
    }

    public void setMonitorNotify(int monitorNotify) {
        if (this.monitorNotify != monitorNotify) {
            this.monitorNotify = monitorNotify;
            dirty = true;
        }
    }

    public int getMonitorSuccess() {
        return monitorSuccess;
    }

    public void setMonitorSuccess(int monitorSuccess) {
        if (this.monitorSuccess != monitorSuccess) {
            this.monitorSuccess = monitorSuccess;
            dirty = true;
        }
    }

    public int getMonitorFail() {
        return monitorFail;
    }

    public void setMonitorFail(int monitorFail) {
        if (this.monitorFail != monitorFail) {
            this.monitorFail = monitorFail;
            dirty = true;
        }
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        if (this.notifyId != notifyId) {
            this.notifyId = notifyId;
            dirty = true;
        }
    }

    /**
     * Assigns without comparing and never sets dirty; serialize still writes whatever value it
     * holds.
     */
    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    @Override
    public String serialize() {
        super.serialize();
        // Returns an empty string if building the JSON fails.
        String rv = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("queryCount", queryCount);
            obj.put("isEvaluate", evaluated);
            obj.put("installTime", installTime);
            obj.put("monitor_notify", monitorNotify);
            obj.put("monitor_suc", monitorSuccess);
            obj.put("monitor_fail", monitorFail);
            obj.put("notifyId", notifyId);
            rv = obj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return rv;
    }

    public boolean isPromptAllowed() {
        return promptAllowed;
    }

    /**
     * Changes only the in-memory flag and does not set dirty.
     */
    public void setPromptAllowed(boolean allow) {
        promptAllowed = allow;
    }
}
