package app.expression

/**
 * Marks the constructors that build the expression tree from a parsed workflow.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CONSTRUCTOR)
annotation class AstBuilder
