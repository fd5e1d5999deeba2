package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

import java.io.InputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoBuf
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * The category intent score table that CategoryIntentScoreRequestApi downloads (protobuf):
 * message CategoryIntentScoreList { repeated CategoryIntentScore category_intent_scores = 1; }
 * message CategoryIntentScore { string location_card = 1; string query = 2; double category_direct_score = 3; }
 */
object CategoryIntentScoreProto {
    @Serializable
    class CategoryIntentScoreList(@ProtoNumber(1) val categoryIntentScoresList: List<CategoryIntentScore> = emptyList()) {
        companion object {
            @JvmStatic
            fun parseFrom(stream: InputStream): CategoryIntentScoreList =
                ProtoBuf.decodeFromByteArray(serializer(), stream.readBytes())
        }
    }

    @Serializable
    class CategoryIntentScore(
        @ProtoNumber(1) val locationCard: String = "",
        @ProtoNumber(2) val query: String = "",
        @ProtoNumber(3) val categoryDirectScore: Double = 0.0,
    )
}
