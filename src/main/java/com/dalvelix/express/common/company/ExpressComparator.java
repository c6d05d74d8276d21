package com.dalvelix.express.common.company;

import java.util.Comparator;

/**
 * 快递物流信息比较器
 */
class ExpressComparator implements Comparator {
    final ExpressManager manager;

    ExpressComparator(ExpressManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object l, Object r) {
        // Elements must be ExpressItem, otherwise the cast throws ClassCastException.
        final ExpressItem lItem = (ExpressItem) l;
        final ExpressItem rItem = (ExpressItem) r;
        return compareItems(lItem, rItem);
    }

    /**
     * 比较快递物流信息
     *
     * @param left  参与比较的左边快递物流信息
     * @param right 参与比较的右边快递物流信息
     * @return 1 (-1) or 0
     */
    public int compareItems(ExpressItem left, ExpressItem right) {
        if (left.isChecked() == right.isChecked()) {
            if (left.isModified() == right.isModified()) {
                final long lTime = left.getAddTime();
                final long rTime = right.getAddTime();
                return (lTime <= rTime ? (lTime < rTime ? 1 : 0) : -1);
            } else {
                return (!left.isModified() ? 1 : -1);
            }
        } else {
            return (left.isChecked() ? 1 : -1);
        }
    }
}
