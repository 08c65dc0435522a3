/*
 * Supplies six pages to a ViewPager: an empty placeholder at each end and four inflated story
 * layouts between them. Position p from 1 to 4 inflates layoutIds[p-1], so position 1 shows page0
 * and position 4 shows page3. Inflated pages are registered with ViewRecycler. Every destroyed
 * page has its view tree recycled before it is removed from the container.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.ViewRecycler;

public class GuidePagerAdapter extends PagerAdapter
{

    private int[] layoutIds = {R.layout.layout_story_page0, R.layout.layout_story_page1,
            R.layout.layout_story_page2, R.layout.layout_story_page3};
    private Context context;

    public GuidePagerAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // Two placeholders plus four story layouts.
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View contentView = null;
        switch(position)
        {
            case 0:
            // Placeholders are bare wrap-content views with no layout, so swiping onto them shows
            // nothing.
            case 5:
                contentView = new View(context);
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = ViewPager.LayoutParams.WRAP_CONTENT;
                params.height = ViewPager.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(params);
                break;
            default:
                contentView = LayoutInflater.from(context).inflate(layoutIds[position-1],null);
                ViewRecycler.trackView(this, contentView);
        }

        container.addView(contentView);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View layout = (View) object;
        UiUtils.recycleViewTree(layout);
        container.removeView(layout);
    }

}
