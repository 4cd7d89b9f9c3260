/*
 * Shows a grid of theme images as square, rounded-corner cells loaded from the app's assets
 * through a shared ImageLoader. The adapter keeps its own copy of the file names. The constructor
 * fixes the cell size and load options once, and getView reuses them for every cell. Calling
 * notifyData swaps in a new list and refreshes the grid.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nordezo.edgelightingwithnotificationroundedcorner.R;

import java.util.ArrayList;
import java.util.List;

public class STHMOWNS_Clock_ClockAdapter extends BaseAdapter {
    /**
     * Owned copy of the names: changes to the caller's list show up only after notifyData.
     */
    ArrayList<String> photoartList=new ArrayList<String>();
    ImageLoader imgLoader;
    DisplayImageOptions options;
    private Context mContext;
    private LayoutInflater mInflater;
    int width,height;
 
    public STHMOWNS_Clock_ClockAdapter(Context context, List<String> data, ImageLoader imgloader) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photoartList.addAll(data);
        // Each cell is half the screen width minus 10 px, for example 1080 / 2 - 10 = 530 px, and
        // it is kept square.
        width = (this.mContext.getResources().getDisplayMetrics().widthPixels / 2) - 10;
        height = width;
        this.imgLoader = imgloader;

        // Built once and shared by every cell. Resetting the view stops a recycled cell from
        // briefly showing its old image. An empty URI falls back to the bg drawable, and corners
        // are rounded with a 20 px radius.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.bg)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(20))
                .build();
    }
 
    @Override
    public int getCount() {
        return photoartList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids are not stable across notifyData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sthmowns_pip_clock_sub_background_imge_raw, null);
            // Set only on fresh inflation; recycled cells keep the size they already have.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width,height));
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.ivpip_tiny);
            holder.mylin= convertView.findViewById(R.id.mylin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        imgLoader.displayImage("assets://Themes/"+photoartList.get(position),holder.icon,options);
 
        return convertView;
    }



    /**
     * Clears before adding, so the grid shows exactly mylist. Duplicates are kept.
     */
    public void notifyData(ArrayList<String> mylist) {
        photoartList.clear();
        photoartList.addAll(mylist);
        notifyDataSetChanged();
    }


    class ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout mylin;
    }
}
