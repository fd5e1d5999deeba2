package transition

/** Finishes a transition once its animator ends. */
interface AnimationFinisher {
    fun finish()
}
