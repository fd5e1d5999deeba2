package app.search.util

import com.google.gson.o_2
import com.google.gson.q_2
import com.google.gson.v_2
import jsonstream.JsonTokenReader
import jsonstream.MalformedJsonInputException
import errors.ElfException
import java.io.IOException
import java.io.StringReader

/**
 * Gson's own JSON parsing entry (JsonParser.parseString/parseReader) as the decompiler merged it
 * into AppSearchUtils; AppSearchUtils.parseJson now calls the served Gson. Kept here whole, left
 * out of the build.
 */
class AppSearchUtilsLib {
    companion object {
        @JvmStatic
        fun parseJson(json: String): o_2 {
            val reader = StringReader(json)
            return try {
                val jsonReader = JsonTokenReader(reader)
                val element = parseJsonReader(jsonReader)
                // 10 marks the end of the document
                if (element !is q_2 && jsonReader.peekToken() != 10) {
                    throw v_2("Did not consume the entire document.", 18)
                }
                element
            } catch (e: MalformedJsonInputException) {
                throw v_2(e, 18)
            } catch (e2: IOException) {
                throw com.google.gson.p_2(e2, 18)
            } catch (e3: NumberFormatException) {
                throw v_2(e3, 18)
            }
        }

        @JvmStatic
        fun parseJsonReader(jsonReader: JsonTokenReader): o_2 {
            val strictness = jsonReader.strictness
            // Parse with the relaxed level and restore the caller's level afterwards
            if (strictness == 2) {
                jsonReader.strictness = 1
            }
            // The finally block puts back the caller's strictness even when parsing throws.
            // StackOverflowError from deeply nested input and OutOfMemoryError from huge input are
            // wrapped, so callers get an exception instead of an Error.
            try {
                return com.google.gson.internal.d_2.i(jsonReader)
            } catch (e: StackOverflowError) {
                throw ElfException("Failed parsing JSON source: $jsonReader to Json", e, 18)
            } catch (e2: OutOfMemoryError) {
                throw ElfException("Failed parsing JSON source: $jsonReader to Json", e2, 18)
            } finally {
                jsonReader.setStrictness(strictness)
            }
        }
    }
}
