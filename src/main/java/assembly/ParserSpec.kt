package assembly

/** The parts a markdown parser is assembled from, read back when its options are built. */
class ParserSpec {
    @JvmField var headerConfig: Any? = null
    @JvmField var inlineStyle: Any? = null
    @JvmField var blockStyle: Any? = null
    @JvmField var bodyConfig: Any? = null
    @JvmField var footerConfig: Any? = null
    @JvmField var largerBlockConfig: Any? = null
    @JvmField var aiAnswerConfig: Any? = null
}
