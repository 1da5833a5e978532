/*
 * Draws the list_divider drawable under each visible child of a RecyclerView, spanning the width
 * between the list's left and right padding.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrorel.transport_dk.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public SimpleDividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.list_divider);
    }

    // Draws the divider below every child
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Without an item offset, the divider overlaps the space under the child. For example,
            // a child bottom of 200 with a bottom margin of 8 and an intrinsic height of 2 gives
            // bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            // The single drawable is re-bounded and drawn again for each child.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
