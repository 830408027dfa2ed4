package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of ready-made image views, one per photo. Each page is tagged "image" + its position so the
 * screen can find it; after photos are removed every page is rebuilt (POSITION_NONE).
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<ImageView> imageViews;

    public ImagePagerAdapter(Context context, List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = imageViews.get(position);
        // The tag follows the current position on every call, so after a rebuild a page carries
        // its new index, not the one it had before.
        page.setTag("image" + position);
        // A page the pager attached earlier may still have a parent; addView would throw for a
        // child that already has one, so it is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so a data change destroys and re-creates all pages.
        return POSITION_NONE;
    }
}
