package anim

import android.animation.Animator

/** A fade-in and a fade-out animator started together. */
class AnimatorPair(@JvmField val fadeIn: Animator, @JvmField val fadeOut: Animator)
