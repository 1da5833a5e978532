package com.zenrorel.transport_dk.journey.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

/**
 * Used below API 21. It swaps static images with no tint, and the animate flag is ignored.
 */
class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {

  private ImageView icon;

  @Override
  public void init(final Context context, AttributeSet attrs, int defStyle,
                   ExpandableItemIndicator holder) {
    icon = (ImageView) LayoutInflater.from(context)
        .inflate(2131427447, holder, true).findViewById(2131230849);
  }

  @Override
  public void setExpanded(boolean isExpanded, boolean animate) {
    int res = isExpanded ? 2131165325 : 2131165328;
    icon.setImageResource(res);
  }
}
