package app.ragconfig

/**
 * The local AI retrieval's settings: the name of the model that answers over the retrieved chunks
 * (the chat service AppHelper.sendAiChatRequest posts them to). An empty name turns the answer off.
 */
object RagConfig {
    @JvmField
    var modelName: String? = "ai/chat"
}
