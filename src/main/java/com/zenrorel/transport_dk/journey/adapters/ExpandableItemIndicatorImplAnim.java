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

/**
 * Only created when SDK_INT is at least 21; see initImpl.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ExpandableItemIndicatorImplAnim extends ExpandableItemIndicator.Impl {

  private ImageView icon;
  private int tintColor;

  @Override
  public void init(final Context context, AttributeSet attrs, int defStyle,
                   ExpandableItemIndicator holder) {
    icon = (ImageView) LayoutInflater.from(context)
        .inflate(2131427447, holder, true).findViewById(2131230849);
    tintColor = ContextCompat.getColor(context, 2131034204);
  }

  @Override
  public void setExpanded(boolean isExpanded, boolean animate) {
    // The drawable is cast to Animatable and started, so both resources here must be animatable.
    // The tint is set again after each setImageResource because each call installs a new drawable.
    if (animate) {
      int res = isExpanded ? 2131165329 : 2131165326;
      icon.setImageResource(res);
      DrawableCompat.setTint(icon.getDrawable(), tintColor);

      Animatable anim = (Animatable) icon.getDrawable();
      anim.start();
    } else {
      int res = isExpanded ? 2131165327 : 2131165330;
      icon.setImageResource(res);
      DrawableCompat.setTint(icon.getDrawable(), tintColor);
    }
  }
}
