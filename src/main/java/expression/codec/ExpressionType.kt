package expression.codec

/** The kind of an [ExpressionProto] node; the order is the wire order (ProtoNumber 0 to 32). */
enum class ExpressionType {
  EMPTY, MAP, LIST, LONG, STRING, DOUBLE, BOOLEAN, IDENTIFIER, ARRAY_ACCESS, MEMBER_ACCESS,
  EQ, PLUS, MINUS, POWER, MULTI, MODULAR, DIVISION, GT, GTE, LT, LTE, ELVIS, TERNARY,
  POSITIVE_UNARY, NEGATIVE_UNARY, NOT_EQ, AND, OR, NOT, CALL, LAMBDA, STATEMENT, TRY
}
