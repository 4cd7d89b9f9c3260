/*
 * Binds a list of captured notifications into rows that show the app, title, text and time. The
 * adapter keeps the caller's list by reference, so the caller can add entries and notify the
 * adapter without building a new one.
 */
package com.nordezo.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordezo.edgelightingwithnotificationroundedcorner.R;
import com.nordezo.model.STHMOWNS_Notification;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class STHMOWNS_NotificationAdapter extends RecyclerView.Adapter<STHMOWNS_NotificationAdapter.ViewHolder> {
    private List<STHMOWNS_Notification> notificationList;

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.sthmowns_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.app.setText(notificationList.get(position).getApp());
        holder.title.setText(notificationList.get(position).getTitle());
        holder.text.setText(notificationList.get(position).getText());
        // Formats the time as "h:mm" in the default locale, which is a 12-hour clock with no
        // AM/PM, so 14:05 shows as 2:05. A new formatter is made on each bind.
        holder.time.setText(new SimpleDateFormat("h:mm", Locale.getDefault()).format(notificationList.get(position).getCalendar().getTime()));
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public STHMOWNS_NotificationAdapter(List<STHMOWNS_Notification> notificationList) {
        // Not copied, and a null list would fail in getItemCount.
        this.notificationList = notificationList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView app;
        private TextView title;
        private TextView text;
        private TextView time;

        /**
         * The row layout must be a RelativeLayout that contains the four notification_* text
         * views.
         */
        ViewHolder(RelativeLayout layout) {
            super(layout);
            app = layout.findViewById(R.id.notification_app);
            title = layout.findViewById(R.id.notification_title);
            text = layout.findViewById(R.id.notification_text);
            time = layout.findViewById(R.id.notification_time);
        }
    }
}
