/*
 * Applies one stored value to an editor: null removes key, anything else goes through editor.b,
 * then onEdited receives the editor.
 */
package app.datastore

import k1.b_2
import k1.e_2

internal class PreferenceEditAction(
        private val value: Any?,
        private val key: e_2,
        private val onEdited: PreferenceCommitter
) {
    fun edit(editor: b_2) {
        if (value == null) {
            editor.remove(key)
        } else {
            editor.b(key, value)
        }
        onEdited.forEach(editor)
    }

}
