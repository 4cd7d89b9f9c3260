package com.nordezo.model;

import java.util.Calendar;

/**
 * A posted notification as the lock screen lists it: the app's label, the title, the text and
 * the time it was posted.
 */
public class STHMOWNS_Notification {

    private String app;
    private String title;
    private String text;
    private Calendar calendar;

    public STHMOWNS_Notification(String app, String title, String text, Calendar calendar) {
        this.app = app;
        this.title = title;
        this.text = text;
        this.calendar = calendar;
    }

    public String getApp() {
        return app;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
