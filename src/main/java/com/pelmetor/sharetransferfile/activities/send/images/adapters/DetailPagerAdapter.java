/*
 * Supplies a ViewPager with one page per photo in a caller-owned list, inflating each page on
 * demand and loading its image with Glide. The page view itself is the key object, which
 * isViewFromObject and destroyItem rely on.
 */
package com.pelmetor.sharetransferfile.activities.send.images.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.guo.duoduo.transfer.model.MediaItem;
import com.pelmetor.filemanager.R;

import java.util.ArrayList;

/**
 * One full photo per page, over the caller's list.
 */
public class DetailPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<MediaItem> photos;

    public DetailPagerAdapter(Context context, ArrayList<MediaItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so identity comparison finds the page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_send_image_detail, container, false);
        ImageView imageView = page.findViewById(R.id.ivPhoto);
        Glide.with(context).load(photos.get(position).getPath()).into(imageView);
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt after the list is refilled.
     */
    @Override
    public int getItemPosition(Object object) {
        // Forces a notifyDataSetChanged to destroy and reinflate every live page, reloading each
        // photo even if its position is unchanged.
        return POSITION_NONE;
    }
}
