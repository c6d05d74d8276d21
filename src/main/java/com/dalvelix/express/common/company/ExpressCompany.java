/*
 * Holds one carrier's fields parsed from a split row, and reads or writes its subscription flag
 * through the company setting in ExpressManager's shared store, keyed by code.
 */
package com.dalvelix.express.common.company;

public class ExpressCompany {

    public String code;

    public String name;

    public String shortName;

    public char initial;

    public String phone;

    public String website;

    public String color;

    public ExpressCompany(String[] companyParams) {
        code = companyParams[0];
        name = companyParams[1];
        shortName = companyParams[2];
        // Only the first character is kept, uppercased, so "a" becomes 'A'.
        initial = companyParams[3].toUpperCase().charAt(0);
        phone = companyParams[4];
        website = companyParams[5];
        color = companyParams[6];
    }

    public boolean isSubscribed() {
        return ExpressManager.getInstance().getStore().companySetting.hasCompany(code);
    }

    public void setSubscribed(boolean subscribed) {
        // Writes only when the state changes, so setting the current value again touches nothing.
        if(isSubscribed() != subscribed) {
            if (subscribed) {
                ExpressManager.getInstance().getStore().companySetting.addCompany(code);
            } else {
                ExpressManager.getInstance().getStore().companySetting.removeCompany(code);
            }
        }
    }
}
