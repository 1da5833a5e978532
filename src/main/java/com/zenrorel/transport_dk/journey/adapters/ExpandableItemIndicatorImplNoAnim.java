/*
 * Pre-Lollipop indicator that inflates the same layout as the animated version and switches
 * between two static icons. It ignores the animate flag and applies no tint.
 */
package com.zenrorel.transport_dk.journey.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zenrorel.transport_dk.R;

class ExpandableItemIndicatorImplNoAnim extends ExpandableItemIndicator.Impl {

  private ImageView icon;

  @Override
  public void init(final Context context, AttributeSet attrs, int defStyle,
                   ExpandableItemIndicator holder) {
    icon = (ImageView) LayoutInflater.from(context)
        .inflate(R.layout.view_expand_indicator, holder, true).findViewById(R.id.icon_expand);
  }

  @Override
  public void setExpanded(boolean isExpanded, boolean animate) {
    int res = isExpanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more;
    icon.setImageResource(res);
  }
}
