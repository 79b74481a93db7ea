/*
 * Holds one finished click result (the key code, the click type and the key events that made it)
 * and writes these to a Parcel so the result can cross process boundaries.
 */
package com.talratro.android.mediabutton;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Result of one click sequence, parcelled as key code, click type name, then key events.
 * MediaButtonEventCreator.readEvent must read them in that same order.
 */
public class MediaButtonEvent implements Parcelable {
    /**
     * Starts as NO_CLICK, so isClick stays false until a real click type is set.
     */
    private ClickType clickType = ClickType.NO_CLICK;
    private int keyCode = 0;
    private List keyEvents;

    public MediaButtonEvent() {
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setKeyEvents(List keyEvents) {
        this.keyEvents = keyEvents;
    }

    public boolean isClick() {
        return clickType == ClickType.SINGLE_CLICK || clickType == ClickType.DOUBLE_CLICK || clickType == ClickType.TRIPLE_CLICK || clickType == ClickType.SINGLE_CLICK_HOLD || clickType == ClickType.DOUBLE_CLICK_HOLD;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public List getKeyEvents() {
        return keyEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getKeyCode());
        // A null click type is written as an empty name, which the creator reads back as null.
        dest.writeString(clickType == null ? "" : clickType.name());
        dest.writeTypedList(getKeyEvents());
    }

    /**
     * Parcelable requires this field to rebuild events from a Parcel.
     */
    public static final Creator CREATOR = new MediaButtonEventCreator();
}
