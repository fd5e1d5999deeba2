package app.finder.holder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.compat.CompatHelper
import app.connectivity.FailureResult
import app.connectivity.RequirePermission
import app.connectivity.Success
import app.dispatch2.AppUtils
import app.dispatch2.DispatchRunnable
import app.permission2.PermissionHost
import app.privacy.StartupTask
import app.search7.SettingType
import app.search7.ToggleAdapter
import app.search7.ToggleItem
import search.sections.ToggleSearchSection

/**
 * A view holder that displays a title and a list of toggle items (switches).
 *
 * It uses a nested RecyclerView with a [ToggleAdapter] to handle the items.
 */
class ToggleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CardNode {

    val container: ConstraintLayout = itemView.findViewById(R.id.toggle_view_container)

    val title: TextView = itemView.findViewById(R.id.toggle_view_title)

    val toggleList: RecyclerView =
        itemView.findViewById(R.id.toggle_view_list)

    val horizontalPadding =
        itemView.context.resources.getDimensionPixelSize(R.dimen.search_view_padding)
    val verticalPadding =
        itemView.context.resources.getDimensionPixelSize(R.dimen.panel_layout_padding)

    val horizontalMargin =
        itemView.context.resources.getDimensionPixelSize(R.dimen.search_view_padding)
    val verticalMargin =
        itemView.context.resources.getDimensionPixelSize(R.dimen.panel_layout_padding)

    init {
        // The nested list scrolls with its parent and starts without an adapter.
        toggleList.isNestedScrollingEnabled = false
        toggleList.adapter = null
    }

    fun bindToggle(context: Context, section: ToggleSearchSection, item: ToggleItem) {
        val state = section.createToggleState(context, item)
        // This tracks whether the state is a Success, not whether the toggle is switched on.
        val isEnabled = state is Success
        val settingType = item.toggleType

        if (isEnabled) {
            // A successful Wi-Fi toggle skips the list update, so its row keeps the old status
            // text.
            if (settingType != SettingType.WIFI) {
                // Update the toggled state in the adapter so the UI reflects the new on/off state.
                val success = state as Success
                // The helper is created on the first success and then reused through the section.
                if (section.cache == null) {
                    section.cache = CompatHelper.getInstance(context)
                }
                val updatedItem = section.cache!!.withStatusText(
                    item,
                    success.newState
                )

                // Replace the item in the adapter if it is present.
                val adapter = toggleList.adapter
                if (adapter is ToggleAdapter) {
                    val index = adapter.indexOfItem(item)
                    // A negative index means this adapter does not hold the item, so nothing is
                    // replaced. No adapter at all, as after init, also skips the update.
                    if (index >= 0) {
                        adapter.updateItemAt(index, updatedItem)
                    }
                }
            }
        } else if (state is RequirePermission) {
            // Handle permission requests if the host context provides a PermissionHandler
            if (context is PermissionHost) {
                val handler = context.permissionHandler
                // Only Bluetooth is handled. A null handler or any other setting type leaves the
                // state unanswered.
                if (handler != null && settingType == SettingType.BLUETOOTH) {
                    // Bluetooth requires a runtime permission.
                    val blePermission = "android.permission.BLUETOOTH_CONNECT"

                    // When a rationale should be shown, the permission is requested again.
                    // Otherwise the user is sent to the app's details screen.
                    val shouldRequest = handler.shouldShowRationale(blePermission)
                    if (shouldRequest) {
                        AppUtils.requestPermissions(
                            context, handler,
                            DispatchRunnable(
                                this, context, section, item, 7
                            )
                            , StartupTask(8), true, blePermission
                        )
                    } else {
                        // Otherwise direct the user to the app's system settings.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // The "package" URI with this app's name opens its own details page.
                        intent.data = Uri.fromParts("package", context.packageName, null)
                        context.startActivity(intent)
                    }
                }
            } else {
                // If the context is not a permission host and the requested setting is Bluetooth,
                // we can guide the user to the app settings to enable it manually.
                if (settingType == SettingType.BLUETOOTH) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    context.startActivity(intent)
                }
            }
        } else if (state !is FailureResult) {
            // Any state other than Success, RequirePermission or FailureResult throws here, while
            // FailureResult leaves the item unchanged.
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns the current number of items in the inner list.
     *
     * @return The count of toggle items or 0 if the list has no adapter.
     */
    override fun getItemCount(): Int {
        // Read from the inner RecyclerView. If it has no adapter, return 0.
        val adapter = toggleList.adapter
        // This stays 0 until an adapter is attached, because init sets it to null.
        val count = adapter?.itemCount ?: 0
        return count
    }

    companion object {

        const val NONE: Int = 0
    }
}
