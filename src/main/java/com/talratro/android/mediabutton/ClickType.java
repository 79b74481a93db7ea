/*
 * Click kinds an event can carry; only NO_CLICK counts as none.
 */
package com.talratro.android.mediabutton;

public enum ClickType {
    NO_CLICK,
    SINGLE_CLICK,
    DOUBLE_CLICK,
    TRIPLE_CLICK,
    SINGLE_CLICK_HOLD,
    DOUBLE_CLICK_HOLD;
}
