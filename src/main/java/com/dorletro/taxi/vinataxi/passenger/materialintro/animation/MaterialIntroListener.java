package com.dorletro.taxi.vinataxi.passenger.materialintro.animation;

public interface MaterialIntroListener {
    /**
     * Called with the step's usage id when the step is closed, or at once when it was already
     * shown before.
     */
    void onUserClicked(String materialIntroViewId);
}
