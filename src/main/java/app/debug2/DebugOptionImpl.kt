/*
 * Describes one debug option: its key, kind, optional description, optional transformation and
 * default value.
 */
package app.debug2

import app.config.ConfigValue
import app.expression.FunctionValue
import app.config.OptionType

data class DebugOptionImpl(
    val key: String,
    val description: String?,
    val type: OptionType,
    val transformation: FunctionValue?,
    val default: Any?
): ConfigValue
