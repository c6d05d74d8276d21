package com.dalvelix.express.common.ui.button;

/**
 * Same callbacks as RippleFadeListener. Keep both in step when the ripple reset changes.
 */
class RippleFadeListenerAlt implements com.d.a.a_2.a_3 {

    final RippleButton button;

    RippleFadeListenerAlt(RippleButton button) {
        this.button = button;
    }

    @Override
    public void a(com.d.a.a_2 animation) {
        button.isAnimRunning = true;
    }

    @Override
    public void b(com.d.a.a_2 animation) {
        button.setRadius(0);
        com.d.c.a_2.a(button, 1F);

        button.isAnimRunning = false;
    }


    @Override
    public void c(com.d.a.a_2 animation) {

    }

    @Override
    public void d(com.d.a.a_2 animation) {

    }
}
