/*
 * Drops the view in at an angle: it shrinks from 2x to normal size, untilts from 25 degrees and
 * slides left from 80 pixels at once, while alpha fades in over 1.5 times mDuration.
 */
package cn.galvetor.mec.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class SideFall extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "rotation", 25, 0)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "translationX", 80, 0)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
								mDuration * 3 / 2));
	}
}
