/*
 * Swings the view in from the left: it turns from 90 degrees about the Y axis to flat while moving
 * from -300 pixels to 0, fading in over 1.5 times mDuration.
 */
package cn.galvetor.mec.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class RotateLeft extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));
	}
}
