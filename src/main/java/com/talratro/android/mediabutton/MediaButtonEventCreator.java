package com.talratro.android.mediabutton;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * Reads fields in the order MediaButtonEvent.writeToParcel writes them: key code, click type name,
 * key event list.
 */
class MediaButtonEventCreator implements Parcelable.Creator {

    public MediaButtonEvent readEvent(Parcel source) {
        MediaButtonEvent event = new MediaButtonEvent();
        event.setKeyCode(source.readInt());
        // The writer stores a null click type as an empty name.
        String clickTypeName = source.readString();
        event.setClickType(clickTypeName.isEmpty() ? null : ClickType.valueOf(clickTypeName));
        ArrayList keyEvents = new ArrayList();
        source.readTypedList(keyEvents, KeyEvent.CREATOR);
        event.setKeyEvents(keyEvents);
        return event;
    }

    public MediaButtonEvent[] newEventArray(int size) {
        return new MediaButtonEvent[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readEvent(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newEventArray(size);
    }
}
