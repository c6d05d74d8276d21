package com.dalvelix.express.common.ui.button;

/**
 * Same callbacks as RippleFadeListener. Keep both in step when the ripple reset changes.
 */
class RippleFadeListenerAlt implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final RippleButton button;

    RippleFadeListenerAlt(RippleButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
        button.isAnimRunning = true;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        button.setRadius(0);
        com.nineoldandroids.view.ViewHelper.setAlpha(button, 1F);

        button.isAnimRunning = false;
    }


    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

    }
}
