/*
 * Keeps a global map of debug option values and changes it through text commands. executeCommand
 * parses "#name value;" commands. A name of "reset" restores every custom and default option to
 * its start value. Any other name sends each option whose key matches it, ignoring case, to
 * applyOption, which toggles, overwrites or transforms the stored value. The map starts with only
 * the default options' start values, filled in when the object is first used.
 */
package app.debug2

import app.config.BoolType
import app.config.ConfigValue
import app.config.StringType
import app.expression.isTruthy

object DebugOptionsManager {

    val defaultOptions: List<ConfigValue> = listOf(
        DebugOptionImpl("debug", null, BoolType, null, null)
    )

    // Commands look like "#name;" or "#name value;".
    val commandPattern = Regex("#([a-zA-Z0-9_-]+)(?: (.*))?;")

    /**
     * Values by option key; custom options get an entry only once a command sets or resets them.
     */
    val options: MutableMap<String, Any?> = mutableMapOf()

    val customOptions: MutableList<ConfigValue> = mutableListOf()

    init {
        defaultOptions.forEach {
            options[(it as DebugOptionImpl).key] = startValue(it)
        }
    }

    /** An option's value before any command changes it: its default, else its kind's. */
    fun startValue(option: DebugOptionImpl): Any? = option.default ?: option.type.peekValue()

    /**
     * The cast throws ClassCastException for any ConfigValue that is not a DebugOptionImpl.
     */
    suspend fun applyOption(option: ConfigValue, value: String?) {
        option as DebugOptionImpl
        val transformation = option.transformation
        val key = option.key
        if (transformation == null) {
            val type = option.type
            if (type is BoolType) {
                // A BoolType option without a transformation toggles and ignores value, and an
                // unset entry falls back to its start value before toggling.
                options[key] = !(options[key] ?: startValue(option)).isTruthy()
            } else if (type is StringType) {
                // A command without an argument stores null here.
                options[key] = value
            }
        } else {
            // The transformation receives one map holding the raw text and the current value, and
            // the type's nextValue converts its result before storing.
            options[option.key] = option.type.nextValue(
                transformation.function(listOf(mapOf(
                    "content" to value,
                    "current" to options[key]
                )))
            )
        }
    }

    suspend fun executeCommand(command: String) {
        val trimmed = command.trim()
        // Input that does not fully match after trimming is dropped silently; "#debug" without the
        // semicolon does nothing.
        val match = commandPattern.matchEntire(trimmed) ?: return
        val group = match.groups[1] ?: return
        val name = group.value
        val value = match.groups[2]?.value
        if (name.equals("reset", ignoreCase = true)) {
            customOptions.forEach {
                options[(it as DebugOptionImpl).key] = startValue(it)
            }
            defaultOptions.forEach {
                options[(it as DebugOptionImpl).key] = startValue(it)
            }
            return
        }
        // A name matching both a custom and a default key applies to both, custom first.
        customOptions.forEach {
            if (name.equals((it as DebugOptionImpl).key, ignoreCase = true)) {
                applyOption(it, value)
            }
        }
        defaultOptions.forEach {
            if (name.equals((it as DebugOptionImpl).key, ignoreCase = true)) {
                applyOption(it, value)
            }
        }
    }
}
