/*
 * Scrolls the company list to a section when a letter in the letter bar is picked; letters that
 * have no entry in positions are ignored.
 */
package com.dalvelix.express.module.company;

import com.dalvelix.express.common.ui.list.LetterView;

class LetterSelectListener implements LetterView.OnLetterSelectedListener {

    private final CompanyActivity activity;

    LetterSelectListener(CompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterSelected(String letter) {
        if (activity.positions.get(letter) != null) {
            activity.listView.setSelection(activity.positions.get(letter));
        }
    }
}
