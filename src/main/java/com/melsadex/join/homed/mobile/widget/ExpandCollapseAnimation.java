/*
 * Animates a view sliding open or shut by changing its bottom margin on every frame and asking for
 * a new layout. Mode 0 expands, taking the margin from minus the view's height up to 0 and ending
 * with the view VISIBLE. Any other mode collapses, taking the margin from 0 down to minus the
 * height and ending with the view GONE. The height is read once, at construction, so the view must
 * already have been measured.
 */
package com.melsadex.join.homed.mobile.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
  private View target;
  private int targetHeight;
  private ViewGroup.MarginLayoutParams layoutParams;
  private int mode = 0;
  public ExpandCollapseAnimation(View view) {
	  this.target=view;
	  // Measured height at construction time; if the view has not been measured yet this is 0 and
	  // the animation moves nothing.
	  this.targetHeight=this.target.getMeasuredHeight();
      layoutParams = (ViewGroup.MarginLayoutParams) this.target.getLayoutParams();
  }
  /**
   * Sets the start margin right away, so the view jumps to its start state before the animation
   * begins.
   */
  public ExpandCollapseAnimation(View view,int mode) {
	  this(view);
      this.mode = mode;
      if(mode == 0){
    	  layoutParams.bottomMargin = -targetHeight;
      }else{
    	  layoutParams.bottomMargin = 0;
      }
  }
  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      if (interpolatedTime < 1.0f) {
    	  
    	  if(mode == 0){
    		  // With a height of 200 and a time of 0.25, expanding gives -200 + 50 = -150 and
    		  // collapsing gives -50.
    		  layoutParams.bottomMargin = -targetHeight +   (int) (targetHeight*interpolatedTime);
    	  }else{
    		  layoutParams.bottomMargin = -(int) (targetHeight*interpolatedTime);
    	  }
	      Log.d("ExpandCollapseAnimation", "anim height "+layoutParams.bottomMargin);
          target.requestLayout();
      }else{
    	  if(mode == 0){
    		  layoutParams.bottomMargin = 0;
        	  target.requestLayout();
        	  target.setVisibility(View.VISIBLE);
    	  }else{
    		  layoutParams.bottomMargin = -targetHeight;
    		  target.setVisibility(View.GONE);
        	  target.requestLayout();
    	  }
      }
  }

  @Override
  public void setAnimationListener(AnimationListener listener) {
      super.setAnimationListener(listener);
  }
  
}
