package com.dalvelix.express.common.ui.button;

/**
 * Holds isAnimRunning true during the fade. onAnimationEnd resets the radius and sets the alpha back to 1F
 * before clearing it.
 */
class RippleFadeListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

    final RippleButton button;

    RippleFadeListener(RippleButton button) {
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
