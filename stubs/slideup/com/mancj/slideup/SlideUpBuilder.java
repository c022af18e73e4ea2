// Stand-in for the SlideUp panel library's builder (see SlideUp.java): only the members the app calls.
package com.mancj.slideup;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideUpBuilder {
    final View sliderView;
    final List<SlideUp.Listener> listeners = new ArrayList<>();
    int startGravity = Gravity.BOTTOM;
    boolean loggingEnabled, gesturesEnabled;
    SlideUp.State startState = SlideUp.State.HIDDEN;
    View otherView;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlideUpBuilder withStartGravity(int startGravity) {
        this.startGravity = startGravity;
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public SlideUpBuilder withGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    public SlideUpBuilder withSlideFromOtherView(View otherView) {
        this.otherView = otherView;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(this);
    }
}
