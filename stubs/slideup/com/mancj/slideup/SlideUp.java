// Stand-in for the SlideUp panel library, which the registries here don't serve: only the members the app calls.
// The panel shows, hides by a swipe towards its gravity (when gestures are on), opens by the opposite swipe on
// another view, and tells its listeners of the slide (0 shown .. 100 hidden) and of its visibility.
package com.mancj.slideup;

import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class SlideUp implements View.OnTouchListener {
    public enum State { HIDDEN, SHOWED }

    public interface Listener {
        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }
    }

    private final View sliderView;
    private final View otherView;
    private final List<Listener> listeners;
    private final int direction;
    private final boolean loggingEnabled;
    private float startY;

    SlideUp(SlideUpBuilder builder) {
        sliderView = builder.sliderView;
        otherView = builder.otherView;
        listeners = builder.listeners;
        direction = builder.startGravity == Gravity.TOP ? -1 : 1;
        loggingEnabled = builder.loggingEnabled;
        if (builder.gesturesEnabled) {
            sliderView.setOnTouchListener(this);
            if (otherView != null) otherView.setOnTouchListener(this);
        }
        if (builder.startState == State.HIDDEN) hide();
        else show();
    }

    public void show() {
        moveTo(0);
        setVisibility(View.VISIBLE);
    }

    private void hide() {
        moveTo(100);
        setVisibility(View.GONE);
    }

    /**
     * The panel jumps straight to its new place, unlike the SlideUp library, which animates the
     * slide.
     */
    private void moveTo(float percent) {
        sliderView.setTranslationY(direction * percent * sliderView.getHeight() / 100);
        for (Listener listener : listeners)
            if (listener instanceof Listener.Slide) ((Listener.Slide) listener).onSlide(percent);
    }

    private void setVisibility(int visibility) {
        sliderView.setVisibility(visibility);
        if (loggingEnabled) Log.d("SlideUp", visibility == View.VISIBLE ? "shown" : "hidden");
        for (Listener listener : listeners)
            if (listener instanceof Listener.Visibility) ((Listener.Visibility) listener).onVisibilityChanged(visibility);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // distance moved towards the panel's gravity, the way it hides
        float moved = direction * (event.getRawY() - startY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (view == sliderView && moved > 0 && sliderView.getHeight() > 0)
                    moveTo(Math.min(100, moved * 100 / sliderView.getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
                if (view == sliderView && moved > sliderView.getHeight() / 3f) hide();
                else if (view == sliderView || -moved > view.getHeight() / 10f) show();
                return true;
        }
        return false;
    }
}
