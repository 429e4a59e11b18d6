/*
 * Shakes the view sideways with no fade: translationX runs through the fourteen listed offsets,
 * evenly spaced over mDuration, swinging to ±25 pixels and ending at 0.
 */
package cn.galvetor.mec.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class Shake extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "translationX", 0, 0.1f,
								-25, 0.26f, 25, 0.42f,
								-25, 0.58f, 25, 0.74f,
								-25, 0.9f, 1, 0)
								.setDuration(mDuration));
	}
}
