/*
 * Animated indicator for Lollipop and later. init inflates the indicator layout into the holder
 * and reads the tint colour once. Each setExpanded call swaps the icon's drawable, tints it, and
 * starts it as an animation when one is requested.
 */
package com.zenrorel.transport_dk.journey.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.zenrorel.transport_dk.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {

  private ImageView icon;
  private int tintColor;

  @Override
  public void init(final Context context, AttributeSet attrs, int defStyle,
                   ExpandableItemIndicator holder) {
    icon = (ImageView) LayoutInflater.from(context)
        .inflate(R.layout.view_expand_indicator, holder, true).findViewById(R.id.icon_expand);
    tintColor = ContextCompat.getColor(context, R.color.expand_indicator_tint);
  }

  @Override
  public void setExpanded(boolean isExpanded, boolean animate) {
    if (animate) {
      int res = isExpanded ? R.drawable.ic_expand_more_to_less_animation : R.drawable.ic_expand_less_to_more_animation;
      icon.setImageResource(res);
      // Tint is reapplied after every setImageResource because each call installs a new drawable
      // that has not been tinted yet.
      DrawableCompat.setTint(icon.getDrawable(), tintColor);

      // The chosen animation resource must produce a drawable implementing Animatable, or this
      // cast throws.
      Animatable anim = (Animatable) icon.getDrawable();
      anim.start();
    } else {
      int res = isExpanded ? R.drawable.ic_expand_less_vector : R.drawable.ic_expand_more_vector;
      icon.setImageResource(res);
      DrawableCompat.setTint(icon.getDrawable(), tintColor);
    }
  }
}
