/*
 * Supplies ViewPager pages, one per entry in items, each a newly inflated layout holding an image
 * view. The inflated page view is itself the key object returned by instantiateItem, so
 * isViewFromObject compares the view with that object and destroyItem removes it from the pager.
 */
package app.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<AmbaDownloadInfo> items;

    public PreviewPagerAdapter(Context context, List<AmbaDownloadInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The holder is local and not stored as a tag, so it is discarded once the method returns.
        PreviewViewHolder viewHolder = new PreviewViewHolder();
        View inflate = inflater.inflate(R.layout.view_viewpage_item, null);
        viewHolder.imageView = (ImageView) inflate.findViewById(R.id.iv_pager_item);
        // Tags the image view with image followed by the position, for example image3 for the
        // fourth page, so it can be found by that string.
        viewHolder.imageView.setTag("image" + position);
        ((ViewPager) container).addView(inflate, 0);
        return inflate;
    }

    class PreviewViewHolder {
        private ImageView imageView;
    }
}
