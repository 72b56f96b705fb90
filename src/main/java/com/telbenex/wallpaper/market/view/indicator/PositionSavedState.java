/*
 * Saved view state that carries a position, a scroll offset and a selected position along with the
 * parent view's state. The parcel constructor reads the three ints in the order writeToParcel
 * writes them after the superclass data, and CREATOR rebuilds instances from a parcel.
 */
package com.telbenex.wallpaper.market.view.indicator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {

    private int position;
    private int scrollOffset;
    private int selectedPosition;

    /**
     * Wraps the parent's saved state; the three ints stay 0 until set.
     */
    protected PositionSavedState(Parcelable state) {
        super(state);
    }

    private PositionSavedState(Parcel in) {
        super(in);
        position = in.readInt();
        scrollOffset = in.readInt();
        selectedPosition = in.readInt();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int offset) {
        this.scrollOffset = offset;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // This order must match the parcel constructor, or restored values land in the wrong
        // fields.
        dest.writeInt(position);
        dest.writeInt(scrollOffset);
        dest.writeInt(selectedPosition);
    }

    public static final Parcelable.Creator<PositionSavedState> CREATOR = new Parcelable.Creator<PositionSavedState>() {
        @Override
        public PositionSavedState createFromParcel(Parcel in) {
            return new PositionSavedState(in);
        }

        @Override
        public PositionSavedState[] newArray(int size) {
            return new PositionSavedState[size];
        }
    };
}
