package feature.registry

import app.registry.AiAnswerConfig
import blocks.BlockConfig
import parser.ParserStyle

/** The options a parser is built with: its block configs, its styles and the AI answer config. */
class ParserOptions(
    @JvmField val headerConfig: BlockConfig,
    @JvmField val bodyConfig: BlockConfig,
    @JvmField val footerConfig: BlockConfig,
    @JvmField val largerBlockConfig: BlockConfig,
    @JvmField val inlineStyle: ParserStyle,
    @JvmField val blockStyle: ParserStyle,
    @JvmField val aiAnswerConfig: AiAnswerConfig
)
