// The JWT parser factory as the drasatia response check (app.camera.compat.CompatHelper) names it; it
// hands on to the served jjwt (io.jsonwebtoken). Parsing needs jjwt's implementation at run time.
package ob

import io.jsonwebtoken.Jwt
import io.jsonwebtoken.Jwts
import java.security.Key

object JwtVerifierFactory {
    @JvmStatic
    fun newParser(): Parser = Parser()

    /** Verifies a signed JWT with [signingKey] and returns it with its claims as the body. */
    class Parser {
        var signingKey: Key? = null

        fun parse(jwt: String): Jwt<*, *> = Jwts.parserBuilder().setSigningKey(signingKey).build().parse(jwt)
    }
}
