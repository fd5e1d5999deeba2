package app.expression

/** Named values that a workflow's expressions read; kind tags what the store is for. */
class VariableStore(val kind: Int) : VariableResolver {
    @JvmField
    val values: HashMap<String, Any?> = HashMap()

    override fun resolve(name: String): Any? = values[name]
}
