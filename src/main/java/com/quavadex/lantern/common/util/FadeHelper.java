/*
 * Hides and shows the system bars for one view by setting or clearing a fixed set of visibility
 * flags, and tells a listener whether the controls should now be visible. setup() must run before
 * bar changes are heard. The listener must be set before any toggle or hide, because setHidden
 * always calls it.
 */
package com.quavadex.lantern.common.util;

import android.app.Activity;
import android.view.View;

public class FadeHelper implements View.OnSystemUiVisibilityChangeListener {

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private final View view;
    private final int flags;
    private OnVisibilityChangeListener listener;
    private boolean hidden;

    private FadeHelper(View view, int flags) {
        this.view = view;
        this.flags = flags;
    }

    public static FadeHelper create(Activity activity, View view, int flags) {
        return new FadeHelper(view, flags);
    }

    public void setup() {
        view.setOnSystemUiVisibilityChangeListener(this);
    }

    // Bars that come back by themselves bring the controls back.
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // This acts only when none of our flags remain set; with flags FULLSCREEN|HIDE_NAVIGATION,
        // a visibility of 0 gives 0 and shows the controls again.
        if (hidden && (visibility & flags) == 0) {
            setHidden(false);
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        setHidden(!hidden);
    }

    public void hide() {
        setHidden(true);
    }

    private void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Passing 0 replaces every visibility flag on the view, not only the ones in flags.
        view.setSystemUiVisibility(hidden ? flags : 0);
        listener.onVisibilityChange(!hidden);
    }
}
