package com.offerwall;

import android.content.Context;

/**
 * Stand-in for the points offer wall, which can't be had here: it serves no offers, so nothing is
 * earned and the balance stays 0 unless a test's own call awards points.
 */
public class OfferWall {

    private static OfferWall instance;
    private int balance;

    public static OfferWall getInstance(Context context) {
        if (instance == null) {
            instance = new OfferWall();
        }
        return instance;
    }

    public int queryPoints() {
        return balance;
    }

    public boolean spendPoints(int points) {
        if (points > balance) {
            return false;
        }
        balance -= points;
        return true;
    }

    public void showOffers(Context context) {
    }

    /** For tests only: points the wall would have paid out. */
    public void awardPoints(int points) {
        balance += points;
    }
}
