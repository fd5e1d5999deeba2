package blocks

/** How one kind of block (header, body, footer) is laid out by the parser. */
open class BlockConfig
