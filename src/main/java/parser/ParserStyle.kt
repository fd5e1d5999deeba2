package parser

/** A text style the parser applies to inline or block content. */
open class ParserStyle
