package base;

import android.app.Activity;

/**
 * Base of the lannotix screens' presenters: the screen's activity and its lifecycle calls
 * (initView once bound, start on resume, stop on stop, destroy on destroy), which a presenter overrides as it needs.
 */
public class BasePresenter {
    /**
     * The screen this presenter drives, given once at construction.
     */
    protected Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    /** Called once the screen is bound to the presenter, before the presenter fills it. */
    protected void initView() {
    }

    /**
     * Called on resume; empty unless overridden.
     */
    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
