/*
 * Base for popup effects. Each instance owns one AnimatorSet, and getAnimatorSet returns that same
 * set on every call.
 */
package cn.galvetor.mec.anim;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 弹出效果的基类：子类在 setupAnimation 中把动画放进 getAnimatorSet()，时长以 mDuration 为准
 */
public abstract class BaseEffects {

	protected long mDuration = 600;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
