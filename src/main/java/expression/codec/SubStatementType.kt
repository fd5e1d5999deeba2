package expression.codec

/** The kind of a [SubStatementProto]: an assignment or a plain expression statement. */
enum class SubStatementType {
  ASSIGNMENT, EXPRESSION
}
