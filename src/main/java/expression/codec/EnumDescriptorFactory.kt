/*
 * Builds kotlinx.serialization enum serializers for two Protobuf enum types, chosen by an integer
 * kind given at construction. Each instance is a function that returns a serializer when invoked.
 * The file-level suppression lets it call the library-internal createMarkedEnumSerializer. Each
 * call passes a serial name, the enum's values, an all-null names array so no entry gets a custom
 * name, and one ProtoNumber annotation per entry. The companion holds one factory for each kind.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package expression.codec

import kotlinx.serialization.internal.createMarkedEnumSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.protobuf.ProtoNumber

/** Creates the serializer of the Protobuf enum type selected by [kind]. */
class EnumDescriptorFactory(private val kind: Int) : () -> KSerializer<*> {
  /**
   * Builds a new serializer on every call; nothing here caches it.
   */
  override fun invoke(): KSerializer<*> {
    // Only kind 0 selects ExpressionType; any other value, not just 1, falls to SubStatementType.
    return when (kind) {
      // The names and annotation arrays are matched by position against ExpressionType.values(),
      // so they assume 33 entries in declaration order; the entry at ordinal 5, for example, gets
      // ProtoNumber(5).
      0 ->
        createMarkedEnumSerializer(
          "io.branch.workfloworchestration.proto.ExpressionProto.Type",
          ExpressionType.values(),
          arrayOfNulls<String>(33),
          arrayOf(
            arrayOf<Annotation>(ProtoNumber(0)),
            arrayOf<Annotation>(ProtoNumber(1)),
            arrayOf<Annotation>(ProtoNumber(2)),
            arrayOf<Annotation>(ProtoNumber(3)),
            arrayOf<Annotation>(ProtoNumber(4)),
            arrayOf<Annotation>(ProtoNumber(5)),
            arrayOf<Annotation>(ProtoNumber(6)),
            arrayOf<Annotation>(ProtoNumber(7)),
            arrayOf<Annotation>(ProtoNumber(8)),
            arrayOf<Annotation>(ProtoNumber(9)),
            arrayOf<Annotation>(ProtoNumber(10)),
            arrayOf<Annotation>(ProtoNumber(11)),
            arrayOf<Annotation>(ProtoNumber(12)),
            arrayOf<Annotation>(ProtoNumber(13)),
            arrayOf<Annotation>(ProtoNumber(14)),
            arrayOf<Annotation>(ProtoNumber(15)),
            arrayOf<Annotation>(ProtoNumber(16)),
            arrayOf<Annotation>(ProtoNumber(17)),
            arrayOf<Annotation>(ProtoNumber(18)),
            arrayOf<Annotation>(ProtoNumber(19)),
            arrayOf<Annotation>(ProtoNumber(20)),
            arrayOf<Annotation>(ProtoNumber(21)),
            arrayOf<Annotation>(ProtoNumber(22)),
            arrayOf<Annotation>(ProtoNumber(23)),
            arrayOf<Annotation>(ProtoNumber(24)),
            arrayOf<Annotation>(ProtoNumber(25)),
            arrayOf<Annotation>(ProtoNumber(26)),
            arrayOf<Annotation>(ProtoNumber(27)),
            arrayOf<Annotation>(ProtoNumber(28)),
            arrayOf<Annotation>(ProtoNumber(29)),
            arrayOf<Annotation>(ProtoNumber(30)),
            arrayOf<Annotation>(ProtoNumber(31)),
            arrayOf<Annotation>(ProtoNumber(32))
          )
        )

      else ->
        createMarkedEnumSerializer(
          "io.branch.workfloworchestration.proto.SubStatementProto.Type",
          SubStatementType.values(),
          arrayOfNulls<String>(2),
          arrayOf(arrayOf<Annotation>(ProtoNumber(0)), arrayOf<Annotation>(ProtoNumber(1)))
        )
    }
  }

  /**
   * Shared factories, one per kind, so callers need not pass raw kind numbers.
   */
  companion object {
    val expressionTypeFactory = EnumDescriptorFactory(0)
    val subStatementTypeFactory = EnumDescriptorFactory(1)
  }
}
