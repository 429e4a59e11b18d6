/*
 * Slides the view up 300 pixels into place and fades it in over 1.5 times mDuration.
 */
package cn.galvetor.mec.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

public class SlideBottom extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		// Applied to the whole set, so the slide settles with rebounds.
		getAnimatorSet().setInterpolator(new BounceInterpolator());
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 300, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}
}
