/*
 * Lists background thumbnails for the lock screen's background picker and marks the one currently
 * chosen. Tapping a thumbnail passes its position to STHMOWNS_Lock_Bg.selectBackground. Each bind
 * then reads the stored "them_no" index from STHMOWNS_Lock_Bg's static preferences to decide which
 * row shows its selector. Sizes are scaled from a 1080 px wide reference screen.
 */
package com.nordezo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.edgelightingwithnotificationroundedcorner.STHMOWNS_Lock_Bg;
import com.nordezo.model.STHMOWNS_FrameModel;

import java.io.InputStream;
import java.util.ArrayList;

public class STHMOWNS_MyBgAdapter extends RecyclerView.Adapter<STHMOWNS_MyBgAdapter.ViewHolder> {

    ImageLoader imgLoader;
    STHMOWNS_Lock_Bg context;
    /**
     * Copy filled in the constructor. The list cannot change afterwards.
     */
    ArrayList<STHMOWNS_FrameModel> photoartList = new ArrayList<>();
    InputStream is;
    SharedPreferences pref;
    SharedPreferences.Editor editor;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sthmowns_cash_back_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // The item is 236 x 330 on a 1080 px wide screen, scaled linearly. For 720 px:
        // 236*720/1080 = 157 and 330*720/1080 = 220, with integer division truncating. Multiplying
        // before dividing keeps the results from truncating to zero.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((236 * context.getResources().getDisplayMetrics().widthPixels / 1080), (330 * context.getResources().getDisplayMetrics().widthPixels / 1080));
        // The 10 px side margins and 5 px bottom margin are raw pixels and are not scaled.
        layoutParams.setMargins(10, 0, 10, 5);
        v.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return photoartList.size();
    }

    public STHMOWNS_MyBgAdapter(STHMOWNS_Lock_Bg context, ArrayList<STHMOWNS_FrameModel> photoartList, ImageLoader imgLoader) {
        this.context = context;
        this.imgLoader = imgLoader;
        this.photoartList.addAll(photoartList);
        // The adapter's own "MyPref" handle. The selection check below reads STHMOWNS_Lock_Bg.pref
        // instead.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Rebuilt on every bind. Disk caching keeps scrolling back over thumbnails from refetching
        // them.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100).displayer(new SimpleBitmapDisplayer())
                .build();

        this.imgLoader.displayImage(photoartList.get(position).FramePath, holder.img, options);

        // The selector is a 76 px square at 1080 px width, for example 50 px at 720 px, centred
        // over the thumbnail.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((76 * context.getResources().getDisplayMetrics().widthPixels / 1080), (76 * context.getResources().getDisplayMetrics().widthPixels / 1080));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.selector.setLayoutParams(layoutParams);

        // The position is the one captured at bind time. After selectBackground, every row is
        // rebound so that only the newly selected row shows its selector.
        holder.img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.selectBackground(position);
                notifyDataSetChanged();
            }
        });

        // Overwrites the field's initial 4 on every bind. When nothing is stored, position 1 is
        // treated as selected.
        row_index = STHMOWNS_Lock_Bg.pref.getInt("them_no", 1);

        // Theme 0 never shows a selector; otherwise mark the selected position
        if (row_index == 0) {
            holder.selector.setVisibility(View.GONE);

        } else {
            // Views are recycled, so both branches must set visibility. Otherwise a reused view
            // could keep a stale selector.
            if (row_index == position) {
                holder.selector.setVisibility(View.VISIBLE);

            } else {
                holder.selector.setVisibility(View.GONE);

            }
        }

    }

    int row_index = 4;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        SelectableRoundedImageView img;
        public ImageView selector;

        public ViewHolder(View itemView) {
            super(itemView);
            selector = itemView.findViewById(R.id.selector);
            img = itemView.findViewById(R.id.img);
        }
    }
}
