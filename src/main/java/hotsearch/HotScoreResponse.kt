package hotsearch

import java.io.InputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The hot score table that HotScoreRequestApi downloads (protobuf), read by DispatchFunction's kind 7:
 * message HotScoreResponse { repeated HotScoreItem items = 1; }
 * message HotScoreItem { string unique = 1; double hot_score = 2; }
 */
@Serializable
class HotScoreResponse(@ProtoNumber(1) val items: List<HotScoreItem>? = emptyList()) {
    @Serializable
    class HotScoreItem(
        @ProtoNumber(1) val unique: String = "",
        @ProtoNumber(2) val hotScore: Double = 0.0,
    )

    companion object {
        @JvmStatic
        val defaultInstance = HotScoreResponse()

        /** Parses a table of the default instance's type from the stream. */
        @JvmStatic
        fun parseFrom(defaultInstance: HotScoreResponse, stream: InputStream): HotScoreResponse =
            ProtoBuf.decodeFromByteArray(serializer(), stream.readBytes())
    }
}
