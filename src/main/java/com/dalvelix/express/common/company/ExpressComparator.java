/*
 * Orders express items for display: items not yet checked come before checked ones, then modified
 * before unmodified, then newer addTime before older. ExpressManager sorts its filtered and
 * searched lists with it.
 */
package com.dalvelix.express.common.company;

import java.util.Comparator;

/**
 * 快递物流信息比较器
 */
class ExpressComparator implements Comparator<ExpressItem> {
    final ExpressManager manager;

    ExpressComparator(ExpressManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(ExpressItem l, ExpressItem r) {
        return compareItems(l, r);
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
                // Sorts by addTime, newest first. With left 200 and right 100 this gives -1, so
                // the newer left item sorts first. Equal times give 0.
                return (lTime <= rTime ? (lTime < rTime ? 1 : 0) : -1);
            } else {
                return (!left.isModified() ? 1 : -1);
            }
        } else {
            return (left.isChecked() ? 1 : -1);
        }
    }
}
