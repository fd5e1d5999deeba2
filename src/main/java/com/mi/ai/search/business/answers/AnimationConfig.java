/*
 * Immutable value object that describes one animation: a kind, from and to values on two axes, two
 * durations and two delays. Equality, hashing and toString cover all nine fields, so two configs
 * built from the same numbers compare equal and can serve as map keys.
 */
package com.mi.ai.search.business.answers;

import java.util.Objects;

public final class AnimationConfig {
    public final AnimationKind animationType;

    public final long durationX;

    public final long durationY;

    public final long delayX;

    public final long delayY;
    public final float paramXFrom;
    public final float paramXTo;
    public final float paramYFrom;
    public final float paramYTo;
    /**
     * Shorthand for an ALPHA animation over 300 ms. The from and to values fill the X pair, the Y
     * pair is set to -1, and the second duration and both delays are 0. So new AnimationConfig(0f,
     * 1f) equals the full constructor called with ALPHA, 0f, 1f, -1f, -1f, 300, 0, 0, 0.
     */
    public AnimationConfig(float from, float to) {
        this(AnimationKind.ALPHA, from, to, -1.0f, -1.0f, 300, 0, 0, 0);
    }

    /**
     * Arguments map by position, not by name: dur becomes durationX, changeBD becomes durationY,
     * changeSentenceT becomes delayX and delayOnCompleteT becomes delayY.
     */
    public AnimationConfig(AnimationKind animationKind, float paramXFrom, float paramXTo, float paramYFrom, float paramYTo, long dur, long changeBD, long changeSentenceT, long delayOnCompleteT) {
        this.animationType = animationKind;
        this.paramXFrom = paramXFrom;
        this.paramXTo = paramXTo;
        this.paramYFrom = paramYFrom;
        this.paramYTo = paramYTo;
        this.durationX = dur;
        this.durationY = changeBD;
        this.delayX = changeSentenceT;
        this.delayY = delayOnCompleteT;
    }
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnimationConfig)) {
            return false;
        }
        AnimationConfig animationConfig = (AnimationConfig) obj;
        AnimationKind animationKind = animationConfig.animationType;
        if (this.animationType != animationKind) {
            return false;
        }
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f.
        // Boxed Float hashing in hashCode follows the same rules, so equal configs hash alike.
        if (Float.compare(this.paramXFrom, animationConfig.paramXFrom) != 0) {
            return false;
        }
        if (Float.compare(this.paramXTo, animationConfig.paramXTo) != 0) {
            return false;
        }
        if (Float.compare(this.paramYFrom, animationConfig.paramYFrom) != 0) {
            return false;
        }
        if (Float.compare(this.paramYTo, animationConfig.paramYTo) != 0) {
            return false;
        }
        if (this.durationX != animationConfig.durationX) {
            return false;
        }
        if (this.durationY != animationConfig.durationY) {
            return false;
        }
        if (this.delayX != animationConfig.delayX) {
            return false;
        }
        return this.delayY == animationConfig.delayY;
    }

    public final int hashCode() {
        return Objects.hash(animationType, paramXFrom, paramXTo, paramYFrom, paramYTo, durationX, durationY, delayX, delayY);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AnimationConfig(animationType=");
        sb.append(this.animationType);
        sb.append(", paramXFrom=");
        sb.append(this.paramXFrom);
        sb.append(", paramXTo=");
        sb.append(this.paramXTo);
        sb.append(", paramYFrom=");
        sb.append(this.paramYFrom);
        sb.append(", paramYTo=");
        sb.append(this.paramYTo);
        sb.append(", durationX=");
        sb.append(this.durationX);
        sb.append(", durationY=");
        sb.append(this.durationY);
        sb.append(", delayX=");
        sb.append(this.delayX);
        sb.append(", delayY=");
        return sb.append(this.delayY).append(")").toString();
    }
}
