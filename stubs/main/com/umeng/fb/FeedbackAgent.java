package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the feedback SDK, which can't be had here: there is no feedback screen to open.
 */
public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
