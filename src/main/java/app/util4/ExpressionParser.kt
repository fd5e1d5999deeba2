/*
 * Turns expression text into an Expression tree in two passes: the constructor lexes the whole
 * text into typed tokens followed by two end markers, then a recursive-descent parser walks them
 * with one shared cursor, one method per precedence level, each calling the next tighter one.
 * Every parse method reads and advances the same pos, so parseAll, the only non-private method,
 * must drive the walk. Lexing and parsing errors both surface as EvaluationException with line,
 * column and the full text; the extension logs them when the holder's payload is an
 * ExpressionLogger, then rethrows.
 */
package app.util4

import app.error.EvaluationException
import app.expression.AndExpression
import app.expression.ArrayAccessExpression
import app.expression.Assignment
import app.expression.BooleanExpression
import app.expression.CallExpression
import app.expression.DivisionExpression
import app.expression.DoubleExpression
import app.expression.ElvisExpression
import app.expression.EmptyExpression
import app.expression.EqExpression
import app.expression.Expression
import app.expression.ExpressionStatement
import app.expression.ExpressionMetadata
import app.expression.GtExpression
import app.expression.GteExpression
import app.expression.IdentifierExpression
import app.expression.LambdaExpression
import app.expression.ListExpression
import app.expression.ExpressionLogger
import app.expression.LongExpression
import app.expression.LtExpression
import app.expression.LteExpression
import app.expression.MapLiteralExpression
import app.expression.MemberAccessExpression
import app.expression.MinusExpression
import app.expression.ModularExpression
import app.expression.MultiExpression
import app.expression.NegativeUnaryExpression
import app.expression.NotEqExpression
import app.expression.NotExpression
import app.expression.OrExpression
import app.expression.PlusExpression
import app.expression.PositiveUnaryExpression
import app.expression.PowerExpression
import app.expression.StatementExpression
import app.expression.StringExpression
import app.expression.Substatement
import app.expression.TernaryExpression
import app.expression.TryExpression
import app.search.expression.TaggedHolder

/**
 * Parses a workflow expression (a job's `if`, `output` or `inspection`, or a `${{ }}` reference)
 * into the expression tree. The holder carries the workflow logger, which gets the parse errors.
 *
 * Grammar, loosest first: `a = x; b = y; result`, `c ? a : b`, `a ?: b`, `||`, `&&`, `== !=`,
 * `< <= > >=`, `+ -`, `* / %`, `**`, unary `- + !`, then `a.b`, `a[i]`, `f(x, y)` on literals
 * (numbers, 'text' or "text", true, false, null), names, `[list]`, `{key: value}`,
 * `(a, b) -> body`, `try x catch y` and `(x)`.
 */
fun String.parseExpression(names: TaggedHolder): Expression =
    try {
        // Tokenizing runs in the constructor, so lexical errors are also thrown inside this try
        // and get logged.
        ExpressionParser(this).parseAll()
    } catch (e: EvaluationException) {
        (names.payload as? ExpressionLogger)?.error("cannot parse expression: $this", e)
        // Rethrown whether or not a logger was found, so callers always see the failure.
        throw e
    }

private class ExpressionParser(private val text: String) {
    /**
     * Types: 'N' number (value Long or Double), 'S' string (text keeps the quotes, value is
     * unescaped), 'I' name or keyword, 'O' operator, 'E' end; line and column are 1-based.
     */
    private class Token(val type: Char, val text: String, val value: Any?, val line: Int, val column: Int)

    private val tokens = ArrayList<Token>()
    /**
     * Index of the next unconsumed token; lookahead reads at most one past it, which the two
     * trailing end tokens keep in range.
     */
    private var pos = 0

    init {
        tokenize()
    }

    /**
     * "a; b;" traces to statements [a] and last b, giving StatementExpression([a], b); a lone
     * expression comes back unwrapped.
     */
    fun parseAll(): Expression {
        val statements = ArrayList<Substatement>()
        var last = parseStatement(statements)
        while (accept(";")) {
            // A trailing ';' just before the end is allowed.
            if (peek().type == 'E') break
            statements.add(ExpressionStatement(last))
            last = parseStatement(statements)
        }
        // Leftover tokens fail here, e.g. "1 2".
        expect('E', "end of expression")
        return if (statements.isEmpty()) last else StatementExpression(statements, last)
    }

    /** An assignment is added to [statements] and followed by the next one; returns the last expression. */
    private fun parseStatement(statements: ArrayList<Substatement>): Expression {
        val token = peek()
        // "==" lexes as one token, so "a == b" is never mistaken for an assignment.
        if (token.type == 'I' && tokens[pos + 1].text == "=") {
            pos += 2
            statements.add(Assignment(token.text, parseTernary()))
            // The ';' is required, so an assignment cannot be the last statement: "x = 1" fails,
            // "x = 1; x" works.
            expect(';', "';' after an assignment")
            return parseStatement(statements)
        }
        return parseTernary()
    }

    /**
     * Right-associative: "a ? b : c ? d : e" gives Ternary(a, b, Ternary(c, d, e)); the condition
     * is an elvis chain, so "x ?: y ? a : b" tests (x ?: y).
     */
    private fun parseTernary(): Expression {
        val at = meta(peek())
        val condition = parseElvis()
        if (!accept("?")) return condition
        val ifTrue = parseTernary()
        expect(':', "':' in a conditional")
        return TernaryExpression(at, condition, ifTrue, parseTernary())
    }

    private fun parseElvis(): Expression {
        var left = parseBinary(0)
        // Left-associative: "a ?: b ?: c" gives Elvis(Elvis(a, b), c), binding looser than "||".
        while (accept("?:")) left = ElvisExpression(left, parseBinary(0))
        return left
    }

    /** Left-associative binary levels, loosest first; `**` (the last) binds to the right. */
    private fun parseBinary(level: Int): Expression {
        if (level == LEVELS.size) return parseUnary()
        // Every node in a chain takes the leftmost operand's position: "1 - 2 - 3" gives
        // Minus(Minus(1, 2), 3), both at column 1.
        val at = meta(peek())
        val left = parseBinary(level + 1)
        if (level == LEVELS.size - 1) {
            // Recursing at the same level on the right gives "2 ** 3 ** 2" = Power(2, Power(3,
            // 2)); unary sits below, so "-2 ** 2" = Power(-2, 2).
            return if (accept("**")) PowerExpression(at, left, parseBinary(level)) else left
        }
        var result = left
        while (peek().type == 'O' && peek().text in LEVELS[level]) {
            val op = tokens[pos++].text
            val right = parseBinary(level + 1)
            // Only "%" reaches the else branch; an operator added to LEVELS without its own branch
            // here would also become ModularExpression.
            result = when (op) {
                "||" -> OrExpression(at, result, right)
                "&&" -> AndExpression(at, result, right)
                "==" -> EqExpression(at, result, right)
                "!=" -> NotEqExpression(at, result, right)
                "<" -> LtExpression(at, result, right)
                "<=" -> LteExpression(at, result, right)
                ">" -> GtExpression(at, result, right)
                ">=" -> GteExpression(at, result, right)
                "+" -> PlusExpression(at, result, right)
                "-" -> MinusExpression(at, result, right)
                "*" -> MultiExpression(at, result, right)
                "/" -> DivisionExpression(at, result, right)
                else -> ModularExpression(at, result, right)
            }
        }
        return result
    }

    /**
     * Recursion stacks prefixes ("!-x"); postfix applies only to the primary, so "-a.b" negates
     * a.b.
     */
    private fun parseUnary(): Expression {
        val at = meta(peek())
        return when {
            accept("-") -> NegativeUnaryExpression(at, parseUnary())
            accept("+") -> PositiveUnaryExpression(at, parseUnary())
            accept("!") -> NotExpression(at, parseUnary())
            else -> parsePostfix(parsePrimary())
        }
    }

    /**
     * Position is that of the '.', '[' or '(' token; "a.b[0](x)" gives Call(ArrayAccess(Member(a,
     * b), 0), [x]).
     */
    private fun parsePostfix(target: Expression): Expression {
        var result = target
        while (true) {
            val at = meta(peek())
            result = when {
                accept(".") -> MemberAccessExpression(at, result, expect('I', "a member name").text)
                accept("[") -> ArrayAccessExpression(at, result, parseTernary()).also { expect(']', "']'") }
                accept("(") -> CallExpression(at, result, ListExpression(at, parseList(")")))
                else -> return result
            }
        }
    }

    /**
     * The token is consumed before its type is checked, whatever it is.
     */
    private fun parsePrimary(): Expression {
        val token = tokens[pos++]
        val at = meta(token)
        return when (token.type) {
            'N' -> if (token.value is Long) LongExpression(at, token.value) else DoubleExpression(at, token.value as Double)
            'S' -> StringExpression(at, token.value as String)
            'I' -> when (token.text) {
                "true" -> BooleanExpression(at, true)
                "false" -> BooleanExpression(at, false)
                "null" -> EmptyExpression
                "try" -> {
                    // The body and the optional catch handler are full ternaries; with no "catch"
                    // the handler is null.
                    val main = parseTernary()
                    TryExpression(at, main, if (accept("catch")) parseTernary() else null)
                }
                else -> IdentifierExpression(at, token.text)
            }
            else -> when (token.text) {
                "[" -> ListExpression(at, parseList("]"))
                "{" -> parseMap(at)
                "(" -> if (isLambda()) parseLambda(at) else parseTernary().also { expect(')', "')'") }
                else -> throw error(token, if (token.type == 'E') "unexpected end" else "unexpected '${token.text}'")
            }
        }
    }

    /**
     * "[]" gives an empty list; a trailing comma fails, since "[1,]" reaches parsePrimary on ']'.
     */
    private fun parseList(end: String): List<Expression> {
        val items = ArrayList<Expression>()
        if (accept(end)) return items
        do {
            items.add(parseTernary())
        } while (accept(","))
        expect(end[0], "'$end'")
        return items
    }

    /**
     * Keys are names or quoted strings (a string key uses its unescaped value); a repeated key
     * keeps its first slot with the last value.
     */
    private fun parseMap(at: ExpressionMetadata): Expression {
        val entries = LinkedHashMap<String, Expression>()
        if (!accept("}")) {
            do {
                val key = tokens[pos++]
                // Number keys such as "{1: x}" are rejected.
                if (key.type != 'I' && key.type != 'S') throw error(key, "a map key")
                expect(':', "':' after a map key")
                entries[key.value as? String ?: key.text] = parseTernary()
            } while (accept(","))
            expect('}', "'}'")
        }
        return MapLiteralExpression(at, entries)
    }

    /** After '(': names separated by commas, then ')' and '->'. */
    private fun isLambda(): Boolean {
        // Only scans ahead, never moves pos: "(a, b) -> x" ends on ')' followed by "->"; "(a + b)"
        // stops at '+' and is parsed as parentheses.
        var i = pos
        if (tokens[i].text != ")") {
            while (tokens[i].type == 'I') {
                i++
                if (tokens[i].text != ",") break
                i++
            }
        }
        return tokens[i].text == ")" && tokens[i + 1].text == "->"
    }

    private fun parseLambda(at: ExpressionMetadata): Expression {
        val names = ArrayList<String>()
        while (!accept(")")) {
            // Names are taken without type checks because isLambda already confirmed them; a
            // trailing comma, as in "(a,) -> x", is tolerated.
            names.add(tokens[pos++].text)
            accept(",")
        }
        pos++ // ->
        return LambdaExpression(at, names, parseTernary())
    }

    private fun peek() = tokens[pos]

    private fun accept(text: String): Boolean {
        val token = tokens[pos]
        // Matches operators and names by exact text, never string or number tokens, so "'catch'"
        // is not the keyword.
        if (token.type == 'S' || token.type == 'N' || token.text != text) return false
        pos++
        return true
    }

    /** [type] is a token type ('I' name, 'E' end) or the first character of a punctuation token. */
    private fun expect(type: Char, what: String): Token {
        val token = tokens[pos]
        // Other chars match only an operator token of exactly that one char, so two-char operators
        // cannot be expected here.
        val matches = if (type == 'I' || type == 'E') token.type == type else token.type == 'O' && token.text == type.toString()
        if (!matches) throw error(token, "expected $what")
        pos++
        return token
    }

    private fun meta(token: Token) = ExpressionMetadata(token.line, token.column)

    /**
     * Returned rather than thrown, so callers write "throw error(...)".
     */
    private fun error(token: Token, message: String) =
        EvaluationException("at line ${token.line}, column ${token.column}: $message in `$text`")

    private fun tokenize() {
        var i = 0
        var line = 1
        var lineStart = 0
        while (i < text.length) {
            val c = text[i]
            // Column counts from 1 at the start of the current line.
            val column = i - lineStart + 1
            when {
                c == '\n' -> { line++; lineStart = i + 1; i++ }
                c.isWhitespace() -> i++
                c.isDigit() -> {
                    var end = i
                    while (end < text.length && text[end].isDigit()) end++
                    val isDouble = end + 1 < text.length && text[end] == '.' && text[end + 1].isDigit()
                    if (isDouble) {
                        end++
                        while (end < text.length && text[end].isDigit()) end++
                    }
                    val number = text.substring(i, end)
                    // No sign is lexed, so 9223372036854775808 overflows even when written after a
                    // unary minus.
                    tokens.add(Token('N', number, if (isDouble) number.toDouble() else number.toLongOrNull() ?: throw EvaluationException("at line $line, column $column: number too large in `$text`"), line, column))
                    i = end
                }
                c.isLetter() || c == '_' || c == '$' -> {
                    var end = i
                    while (end < text.length && (text[end].isLetterOrDigit() || text[end] == '_' || text[end] == '$')) end++
                    tokens.add(Token('I', text.substring(i, end), null, line, column))
                    i = end
                }
                c == '"' || c == '\'' -> {
                    val value = StringBuilder()
                    var end = i + 1
                    while (end < text.length && text[end] != c) {
                        // \n, \t, \r are translated; any other escaped char is kept without its
                        // backslash, so \' gives ' and \\ gives \.
                        if (text[end] == '\\' && end + 1 < text.length) {
                            end++
                            value.append(when (text[end]) { 'n' -> '\n'; 't' -> '\t'; 'r' -> '\r'; else -> text[end] })
                        } else {
                            value.append(text[end])
                        }
                        end++
                    }
                    // Reported at the opening quote's position.
                    if (end >= text.length) throw EvaluationException("at line $line, column $column: unclosed string in `$text`")
                    tokens.add(Token('S', text.substring(i, end + 1), value.toString(), line, column))
                    i = end + 1
                }
                else -> {
                    // First match in OPERATORS order; a char with no match, such as '#' or a
                    // single '&', is an error.
                    val op = OPERATORS.firstOrNull { text.startsWith(it, i) }
                        ?: throw EvaluationException("at line $line, column $column: unexpected '$c' in `$text`")
                    tokens.add(Token('O', op, null, line, column))
                    i += op.length
                }
            }
        }
        val column = text.length - lineStart + 1
        tokens.add(Token('E', "", null, line, column))
        // Two end tokens so lookahead at pos + 1 (in parseStatement) and i + 1 (in isLambda) stays
        // in range.
        tokens.add(Token('E', "", null, line, column))
    }

    companion object {
        /** Longest first, so `**` is not read as two `*`. */
        val OPERATORS = listOf(
            "**", "->", "==", "!=", "<=", ">=", "&&", "||", "?:",
            "?", ":", "!", "+", "-", "*", "/", "%", "<", ">", "(", ")", "[", "]", "{", "}", ",", ".", ";", "="
        )

        /**
         * Index is precedence, loosest first; parseBinary treats the last set as
         * right-associative, and any operator here must also be listed in OPERATORS.
         */
        val LEVELS = listOf(
            setOf("||"), setOf("&&"), setOf("==", "!="), setOf("<", "<=", ">", ">="), setOf("+", "-"),
            setOf("*", "/", "%"), setOf("**")
        )
    }
}
