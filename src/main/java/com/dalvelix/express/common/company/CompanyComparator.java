/*
 * Orders companies by their uppercase initial, then by code in String.compareTo order, so "dhl"
 * sorts before "dhlde" and every 'C' company comes before any 'D' one.
 */
package com.dalvelix.express.common.company;

import java.util.Comparator;

final class CompanyComparator implements Comparator<ExpressCompany> {
    @Override
    public int compare(ExpressCompany lhs, ExpressCompany rhs) {
        return compareCompanies(lhs, rhs);
    }

    public int compareCompanies(ExpressCompany lhs, ExpressCompany rhs) {
        int result;
        if (lhs.initial > rhs.initial) {
            result = 1;
        } else if (lhs.initial == rhs.initial) {
            result = lhs.code.compareTo(rhs.code);
        } else {
            result = -1;
        }
        return result;
    }
}
