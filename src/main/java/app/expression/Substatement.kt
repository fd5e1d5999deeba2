package app.expression

/**
 * A statement before the final expression of a StatementExpression.
 */
abstract class Substatement
