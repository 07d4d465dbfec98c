package com.prilanex.app;

import android.app.Application;

public class ActivityClass extends Application {

    /** 1 while the player controls are shown in the notification, 0 otherwise */
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
