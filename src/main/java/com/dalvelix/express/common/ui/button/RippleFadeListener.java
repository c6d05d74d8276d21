package com.dalvelix.express.common.ui.button;

/**
 * Holds isAnimRunning true during the fade. b resets the radius and calls com.d.c.a_2.a with 1F
 * before clearing it.
 */
class RippleFadeListener implements com.d.a.a_2.a_3 {

    final RippleButton button;

    RippleFadeListener(RippleButton button) {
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
