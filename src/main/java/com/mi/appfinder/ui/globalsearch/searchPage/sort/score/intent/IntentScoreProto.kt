package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

import java.io.InputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The per-app intent score table that IntentScoreRequestApi downloads (protobuf):
 * message IntentScoreList { repeated IntentScore intent_scores = 1; }
 * message IntentScore { string package_name = 1; string query = 2; double direct_score = 3; double all_link_score = 4; }
 */
object IntentScoreProto {
    @Serializable
    class IntentScoreList(@ProtoNumber(1) val intentScoresList: List<IntentScore> = emptyList()) {
        companion object {
            @JvmStatic
            fun parseFrom(stream: InputStream): IntentScoreList =
                ProtoBuf.decodeFromByteArray(serializer(), stream.readBytes())
        }
    }

    @Serializable
    class IntentScore(
        @ProtoNumber(1) val packageName: String = "",
        @ProtoNumber(2) val query: String = "",
        @ProtoNumber(3) val directScore: Double = 0.0,
        @ProtoNumber(4) val allLinkScore: Double = 0.0,
    )
}
