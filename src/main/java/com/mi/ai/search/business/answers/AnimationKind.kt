package com.mi.ai.search.business.answers

/**
 * The view property an AnimationConfig animates.
 */
enum class AnimationKind {
    ALPHA, TRANSLATION, SCALE, ROTATION
}
