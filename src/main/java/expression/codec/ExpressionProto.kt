package expression.codec

import kotlinx.serialization.Serializable

/** A Protobuf representation of an expression. */
@Serializable
data class ExpressionProto(
  val type: ExpressionType,
  val map: Map<String, ExpressionProto> = emptyMap(),
  val list: List<ExpressionProto> = emptyList(),
  val long: Long? = null,
  val string: String? = null,
  val double: Double? = null,
  val boolean: Boolean? = null,
  val left: ExpressionProto? = null,
  val right: ExpressionProto? = null,
  val identifiers: List<String> = emptyList(),
  val condition: ExpressionProto? = null,
  val subStatements: List<SubStatementProto> = emptyList(),
  val lineNumber: Int? = null,
  val columnNumber: Int? = null
)
