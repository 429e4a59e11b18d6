/*
 * Drops the view in: scale shrinks from 2 through 1.5 to 1 while alpha rises from 0 to 1 over 1.5
 * times mDuration, e.g. 1050 ms for 700.
 */
package cn.galvetor.mec.anim;

import android.animation.ObjectAnimator;
import android.view.View;

public class Fall extends BaseEffects {
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet()
				.playTogether(
						ObjectAnimator.ofFloat(view, "scaleX", 2f, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "scaleY", 2f, 1.5f, 1)
								.setDuration(mDuration),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1)
								.setDuration(mDuration * 3 / 2));
	}
}
