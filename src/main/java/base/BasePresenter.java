package base;

import android.app.Activity;

/**
 * Base of the lannotix screens' presenters: the screen's activity and its lifecycle calls
 * (start on resume, stop on stop, destroy on destroy), which a presenter overrides as it needs.
 */
public class BasePresenter {
    protected Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
