package io.branch.search.ui

import android.content.Context
import android.os.Parcelable
import io.branch.search.internal.ui.ActionsCallbacks
import io.branch.search.internal.ui.ActionsDefaults
import io.branch.search.internal.ui.ActionsLauncher
import io.branch.search.internal.ui.EntityActions
import kotlinx.parcelize.Parcelize
import launcher.ActionsListener

/**
 * An action on a contact. See [open] for details.
 */
@Parcelize
public class ContactAction private constructor(
    private val actions: EntityActions,
    public val image: Image,
    public val actionName: String
) : Parcelable {
    public companion object
    {
        // The constructor is private, so instances come only from here; @JvmStatic lets Java call
        // it without naming Companion.
        @JvmStatic
        internal fun create(
            actions: EntityActions,
            image: Image,
            actionName: String
        ): ContactAction {
            val result = ContactAction(actions, image, actionName)
            return result
        }
    }
    /**
     * Open the action object.
     *
     * @param context the context to open the action with.
     * @param actionsOverride see [ActionsListener]. Set to null to use the defaults.
     */
    @JvmOverloads
    public fun open(
        context: Context,
        actionsOverride: ActionsListener? = null
    ) {
        // A null override falls back to ActionsDefaults.defaultOverride(), while the callbacks are
        // always the default ones and cannot be replaced by callers.
        ActionsLauncher.launch(actions, context,
            actionsOverride ?: ActionsDefaults.defaultOverride(),
            ActionsCallbacks.DefaultActionsCallback
        );
    }

}
