/*
 * Animation listener whose four callbacks all do nothing, for places that need an
 * Animator.AnimatorListener but want no reaction.
 */
package com.baidu.gamebooster.ui.fragment

import android.animation.Animator

class CircleAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationEnd(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationRepeat(animation: Animator) = Unit
}
