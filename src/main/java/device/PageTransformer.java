package device;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager effect: the page in the middle is shown full size, its neighbours shrink to
 * MIN_SCALE and fade to MIN_ALPHA as they move one page away.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // The offset is clamped at one page away. For example, position 0.5 gives scale 0.925 and
        // alpha 0.8, and beyond ±1 the page stays at 0.85 and 0.6.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
