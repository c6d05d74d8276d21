/*
 * Wraps the offer wall SDK, which is looked up per activity. queryPoints asks for the balance on
 * the caller's thread and always posts a SCORE_CHANGE event, so subscribers get an answer even
 * when the query fails. Showing offers and spending points go straight to the SDK and report
 * nothing back here.
 */
package com.dalvelix.express.thirdparty;

import android.app.Activity;

import com.dalvelix.express.common.AppEvent;
import com.offerwall.OfferWall;

import de.greenrobot.event.EventBus;

/**
 * The points balance of the offer wall. Balances arrive as SCORE_CHANGE events, with a null
 * payload when the query fails.
 */
public class PointsManager {

    public void queryPoints(Activity activity) {
        Integer balance;
        try {
            balance = OfferWall.getInstance(activity).queryPoints();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, not only a network error, ends up as a null balance.
            balance = null;
        }
        EventBus.getDefault().post(new AppEvent(AppEvent.SCORE_CHANGE, balance));
    }

    public void showOffers(Activity activity) {
        OfferWall.getInstance(activity).showOffers(activity);
    }

    public void spendPoints(Activity activity, int points) {
        OfferWall.getInstance(activity).spendPoints(points);
    }
}
