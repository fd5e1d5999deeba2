package expression.codec

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/** A Protobuf representation of a sub-statement. */
@Serializable
@SerialName("io.branch.workfloworchestration.proto.SubStatementProto")
data class SubStatementProto(
  @ProtoNumber(0) val type: SubStatementType,
  @ProtoNumber(1) val identifier: String? = null,
  @ProtoNumber(2) val expression: ExpressionProto? = null
)
