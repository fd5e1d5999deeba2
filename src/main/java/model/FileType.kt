package model

/**
 * The kind of the files picked for one AI answers question; stored in the answers table by name.
 */
enum class FileType {
    IMAGE, VIDEO, AUDIO, TEXT, PDF
}
