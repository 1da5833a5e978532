/*
 * Shows an expand/collapse arrow inside a FrameLayout and hands all drawing to an Impl chosen by
 * platform level. Every constructor calls initImpl, which picks the animated Impl on Lollipop and
 * later or the static one below it, and lets that Impl inflate its icon into this view.
 * setExpanded only forwards to the Impl, so it relies on initImpl having run.
 */
package com.zenrorel.transport_dk.journey.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class ExpandableItemIndicator extends FrameLayout {

  static abstract class Impl {
    public abstract void init(Context context, AttributeSet attrs, int defStyle,
                              ExpandableItemIndicator holder);

    public abstract void setExpanded(boolean isExpanded, boolean animate);
  }

  private Impl impl;

  public ExpandableItemIndicator(Context context) {
    super(context);
    initImpl(context, null, 0);
  }

  public ExpandableItemIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initImpl(context, attrs, 0);
  }

  public ExpandableItemIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initImpl(context, attrs, defStyle);
  }

  protected void initImpl(Context context, AttributeSet attrs, int defStyle) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      impl = new ExpandableItemIndicatorImplAnim();
    } else {
      impl = new ExpandableItemIndicatorImplNoAnim();
    }

    impl.init(context, attrs, defStyle, this);
  }

  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    // Saves only this view's own state and not its children's, so the inflated icon, which has the
    // same id in every indicator of a list, never receives another row's saved state on restore.
    super.dispatchFreezeSelfOnly(container);
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchThawSelfOnly(container);
  }

  public void setExpanded(boolean isExpanded, boolean animate) {
    impl.setExpanded(isExpanded, animate);
  }
}
