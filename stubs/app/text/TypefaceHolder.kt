// Stand-in for AppCompat's font-load callback of a text view, as the image search's tasks name it
// (DeferredTask kind 1): it hears that loading a font failed, with the reason code.
package app.text

interface TypefaceHolder {
    fun onFailed(reason: Int)
}
