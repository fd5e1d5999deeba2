package expression.codec

import kotlinx.serialization.Serializable

/** A Protobuf representation of an expression. */
@Serializable
data class ExpressionProto(
  val type: ExpressionType,
  val map: Map<String, ExpressionProto> = emptyMap(),
  val list: List<ExpressionProto> = emptyList(),
  val longValue: Long? = null,
  val stringValue: String? = null,
  val doubleValue: Double? = null,
  val booleanValue: Boolean? = null,
  val left: ExpressionProto? = null,
  val right: ExpressionProto? = null,
  val identifiers: List<String> = emptyList(),
  val condition: ExpressionProto? = null,
  val subStatements: List<SubStatementProto> = emptyList(),
  val lineNumber: Int? = null,
  val columnNumber: Int? = null
)
