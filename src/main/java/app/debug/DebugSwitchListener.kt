/*
 * Handles the two debug switches that choose which API host RetrofitHelper uses: mode 0 is the
 * sandbox switch, and any other mode is the mock switch. Each change is saved to SearchPrefs
 * first, and then the host is reconfigured, with mock mode taking precedence over sandbox.
 */
package app.debug

import android.content.SharedPreferences
import android.widget.CompoundButton
import com.mi.appfinder.ui.config.apihost.ApiHostResolver
import app.search.config2.SearchPrefs
import network.RetrofitHelper

/**
 * 调试开关监听器
 */
class DebugSwitchListener(
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        when (mode) {
            0 -> {
                // Sandbox mode (沙盒模式)
                // 更新配置
                SearchPrefs.getPrefs().putBoolean(
                    "use_sanbox_mode",
                    isChecked
                )

                // Mock 模式关闭时才应用沙盒设置
                if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("use_mock_mode", false)) {
                    // 切换沙盒/正式 Host
                    RetrofitHelper.configure(
                        ApiHostResolver.resolveHost(null),
                        isChecked
                    )
                }
            }

            else -> {
                // Mock mode (Mock 模式)
                // 更新配置
                SearchPrefs.getPrefs().putBoolean(
                    "use_mock_mode",
                    isChecked
                )

                // While mock mode is on, the sandbox flag passed is always false. Turning mock off
                // goes back to the resolved host and passes SearchPrefs.isSandboxMode() as the
                // sandbox flag.
                if (isChecked) {
                    // Mock 模式开启，切换到 Mock 地址
                    RetrofitHelper.configure(
                        "mock.example/mock/4011",
                        false
                    )
                } else {
                    // Mock 关闭，恢复 Sandbox/正式
                    RetrofitHelper.configure(
                        ApiHostResolver.resolveHost(null),
                        SearchPrefs.isSandboxMode()
                    )
                }
            }
        }
    }
}
