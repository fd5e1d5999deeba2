/*
 * Provides the fuzzy-search helpers: query preprocessing, two matchers, scoring, usage-time
 * ranking and view-intent building. A raw query goes through buildQueryVariants, which splits it
 * into word orderings, expands ligatures and runs each variant through normalizeForSearch. A
 * needle is then matched against a display string and its same-length plain form by
 * findWindowMatch or findFuzzyMatch. These write hit positions into caller-supplied arrays that
 * scoreMatch can rate. The keyboard-neighbour table is filled once in init and read by
 * isAdjacentKey, which is how both matchers accept a single typo.
 */
package app.search3

import android.content.Intent
import android.net.Uri
import app.search5.SearchConfigHolder
import org.json.JSONObject
import java.text.Normalizer
import kotlin.math.max

object FuzzyUtils {
    /**
     * Strips the combining marks that NFD decomposition splits off accented letters, so "é"
     * becomes "e" in normalizeForSearch.
     */
    val combiningMarks = "\\p{InCombiningDiacriticalMarks}+".toPattern()

    /**
     * Parallel to ligatureReplacements: the index found in this array picks the expansion, so 'ø'
     * expands to "oe" here while charReplacements maps it to 'o'.
     */
    val ligatureChars = charArrayOf('æ', 'œ', 'ø', 'ß', 'þ', 'Æ', 'Œ', 'Þ')
    val ligatureReplacements = arrayOf("ae", "oe", "oe", "ss", "th", "Ae", "Oe", "Th")
    /**
     * Applied after lowercasing, one char for one char, so the plain string keeps the display
     * string's length.
     */
    val charReplacements = arrayOf(Pair('ł', 'l'), Pair('đ', 'd'), Pair('ð', 'd'), Pair('ı', 'i'), Pair('ø', 'o'))

    val whitespacePattern = "\\s+".toPattern()

    /**
     * Appends every string formed by expanding any non-empty subset of the ligatures at or after
     * i, without the unchanged input. For example "æø" adds "aeø", "æoe" and "aeoe", which is 2^n
     * - 1 strings for n ligatures.
     */
    fun addLigatureVariants(i: Int, s: String, list: ArrayList<String>) {
        val found = s.indexOfAny(ligatureChars, i)
        if (found == -1) return
        val ligatureIndex = ligatureChars.indexOfFirst { s[found] == it }
        val replaced = s.replaceRange(found, found + 1, ligatureReplacements[ligatureIndex]).toString()
        list.add(replaced)
        addLigatureVariants(found + 1, s, list) // Try the unmodified current String
        addLigatureVariants(found + 1, replaced, list) // Try the modified current String (we check the un-checked ligatures)
    }

    // Collects every ordering of `ss` from position `i` onwards into `list`
    fun permuteInto(list: ArrayList<Array<String>>, ss: Array<String>, i: Int) {
        // At the last slot the arrangement is complete; it is cloned because ss keeps being
        // swapped in place.
        if (i == ss.size - 1) {
            list += ss.clone()
        }
        // Swaps each candidate into slot i, recurses, then swaps back so ss is restored on return.
        // Three words give 6 arrays, and repeated words give duplicate orderings.
        for (i2 in i..ss.size - 1) {
            val buffer = ss[i]
            ss[i] = ss[i2]
            ss[i2] = buffer
            permuteInto(list, ss, i + 1)
            val x = ss[i2]
            ss[i2] = ss[i]
            ss[i] = x
        }
    }

    // Neighbouring keys on a QWERTY keyboard, 5 slots per key ('0'..'9', then 'a'..'z'), padded with zeros
    val adjacentKeys = ByteArray(36 * 5) { 0 }

    /**
     * Rows must be written in index order: digits '0'..'9' fill rows 0-9 and letters 'a'..'z' fill
     * rows 10-35. Each call writes up to five bytes and leaves the rest of its row as 0.
     */
    init {
        var i = 0
        fun key(vararg adj: Char) {
            for (c in adj) adjacentKeys[i++] = c.code.toByte()
            i += 5 - adj.size // Skip empty entries
        }

        key('p') // 0
        key('q') // 1
        key('w') // 2
        key('e') // 3
        key('r') // 4
        key('t') // 5
        key('y') // 6
        key('u') // 7
        key('i') // 8
        key('o') // 9
        key('q', 'w', 's') // a
        key('h', 'v', 'n') // b
        key('f', 'x', 'v') // c
        key('e', 'r', 's', 'f', 'x') // d
        key('w', 'r', 's', 'd') // e
        key('r', 't', 'd', 'g', 'c') // f
        key('t', 'y', 'f', 'h', 'v') // g
        key('y', 'u', 'g', 'j', 'b') // h
        key('u', 'o', 'j', 'k') // i
        key('u', 'i', 'h', 'k', 'n') // j
        key('i', 'o', 'j', 'l', 'm') // k
        key('o', 'p', 'k') // l
        key('k', 'n') // m
        key('j', 'b', 'm') // n
        key('i', 'p', 'k', 'l') // o
        key('o', 'l') // p
        key('w', 'e', 'a', 's') // q
        key('e', 't', 'd', 'f') // r
        key('w', 'e', 'a', 'd', 'z') // s
        key('r', 'y', 'f', 'g') // t
        key('y', 'i', 'h', 'j') // u
        key('g', 'c', 'b') // v
        key('q', 'e', 'a', 's') // w
        key('d', 'z', 'c') // x
        key('t', 'u', 'g', 'h') // y
        key('s', 'x') // z
    }

    /**
     * Only lowercase ASCII letters and digits have a row; anything else returns false. The
     * relation follows the table rather than being symmetric: row 'q' lists 'e' but row 'e' does
     * not list 'q'. The matchers pass the needle char first, e.g. ('p', 'o') is true because row
     * 'p' holds 'o'.
     */
    fun isAdjacentKey(char: Char, adjacentTo: Char): Boolean {
        return if (char in '0'..'9') {
            isAdjacentKey(char - '0', adjacentTo)
        } else if (char in 'a'..'z') {
            isAdjacentKey(char - 'a' + 10, adjacentTo)
        } else {
            false
        }
    }

    private fun isAdjacentKey(index: Int, adjacentTo: Char): Boolean {
        val key = adjacentTo.code.toByte()
        var i = index * 5
        // Checks exactly the five slots of the row, padding included.
        return adjacentKeys[i++] == key || adjacentKeys[i++] == key || adjacentKeys[i++] == key || adjacentKeys[i++] == key || adjacentKeys[i] == key
    }

    /**
     * Returns the string itself first, followed by its ligature-expanded forms.
     */
    fun expandVariants(display: String): Array<String> {
        val list = ArrayList<String>()
        list += display
        addLigatureVariants(0, display, list)
        return list.toTypedArray()
    }

    /**
     * A letter or digit starts a word at index 0, after a non-letter/digit, or where an uppercase
     * or ideographic char follows a non-uppercase one. In "fooBar" index 3 is a start, and in "foo
     * bar" index 4 is. In "ABC" index 1 is not a start.
     */
    fun isWordStart(i: Int, disp: String): Boolean {
        if (i < 0 || i >= disp.length) return false
        if (!disp[i].isLetterOrDigit()) return false
        if (i == 0) return true
        val prevIsUpper = if (i > 0) disp[i - 1].isUpperCase() else false
        val currIsUpper = disp[i].isUpperCase() || Character.isIdeographic(disp[i].code)
        val wordBoundary = currIsUpper && !prevIsUpper
        val hasPrevLetter = disp[i - 1].isLetterOrDigit()
        return wordBoundary || !hasPrevLetter
    }

    /**
     * Hit positions with -1 for skipped entries count as contiguous when each real position is one
     * past its predecessor.
     */
    fun isContiguous(positions: IntArray): Boolean {

        if (positions.isEmpty())
            return false

        if (positions.size == 1)
            return true

        for (i in 1..positions.size - 1) {
            if (positions[i] == -1)
                continue

            // A -1 predecessor is bridged by looking two back, but only when there are at least
            // three entries. So [2, -1, 3] passes while [-1, 5] fails.
            val previous = positions[i - 1].let { if (it == -1 && positions.size >= 3) positions[i - 2] + 1 else it + 1 }
            if (positions[i] != previous)
                return false
        }

        return true
    }

    // Both `disp` and `plain` are needed to effectively fuzzy search for Strings with
    // non-Latin characters (and subscripts, etc.) against valid Latin entries
    //
    // matchIdx must have the same size as `needle` before calling this function.
    //
    @Suppress("CollapseIfStatements")
    fun findWindowMatch(
        normalizedNeedle: String,
        hayDisp: String,
        hayPlain: String,
        out_matchIdx: IntArray,
        out_typoIdx: IntArray
    ): Boolean {

        // Preconditions: the index buffer is sized to the needle, both hay strings line up char
        // for char, and the needle is already trimmed.
        if (out_matchIdx.size != normalizedNeedle.length)
            throw IllegalArgumentException("The `matchIdx` array must be the same length as the `needle` String")

        if (hayDisp.length != hayPlain.length)
            throw IllegalArgumentException("The display String and the plain String must be the same length")

        val needle = normalizedNeedle.trim()
        if (needle != normalizedNeedle)
            throw IllegalArgumentException("The normalized `needle` String must not contain leading or trailing spaces")

        val needleLen = needle.length
        val hayLen = hayPlain.length
        // An empty out_typoIdx turns typo matching off. A non-empty one allows typos and receives
        // the typo position in slot 0.
        val searchTypos = out_typoIdx.isEmpty()
        out_matchIdx.fill(-1) // reusable buffer of indices

        // Slides a window of needle length across the hay. An empty needle, or one longer than the
        // hay, yields no window and returns false. For example "wprd" matches "word" at 0 with the
        // typo at 1, since row 'p' lists 'o'.
        for (startAt in 0..hayLen - needleLen) {
            var allFound = false
            var typoIdx = -1
            for (i in 0..needleLen - 1) {
                val i2 = startAt + i

                var sameChars = needle[i] == hayPlain[i2]
                // At most one adjacent-key typo per window, and only for needles of three or more
                // chars.
                var almostSameChars = !searchTypos && !sameChars && typoIdx == -1 && needleLen >= 3 && isAdjacentKey(needle[i], hayPlain[i2])

                // The window's first char must start a word in hayDisp, and every later char must
                // follow directly. Chars are compared against hayPlain.
                if ((sameChars || almostSameChars) && (i > 0 || isWordStart(i2, hayDisp))) {
                    out_matchIdx[i] = i2
                    if (almostSameChars) typoIdx = i2
                    allFound = true
                } else {
                    allFound = false
                    break
                }
            }

            if (allFound) {
                if (!searchTypos) {
                    // Stays -1 when the window matched without a typo.
                    out_typoIdx[0] = typoIdx
                }
                return true
            }
        }

        return false
    }

    // Both `disp` and `plain` are needed to effectively fuzzy search for Strings with
    // non-Latin characters (and subscripts, etc.) against valid Latin entries
    //
    // matchIdx must have the same size as `needle` before calling this function.
    //
    fun findFuzzyMatch(
        normalizedNeedle: String,
        hayDisp: String,
        hayPlain: String,
        out_matchIdx: IntArray,
        out_typoIdx: IntArray
    ): Boolean {

        if (out_matchIdx.size != normalizedNeedle.length)
            throw IllegalArgumentException("The `matchIdx` array must be the same length as the `needle` String")

        if (hayDisp.length != hayPlain.length)
            throw IllegalArgumentException("The display String and the plain String must be the same length")

        val needle = normalizedNeedle.trim()
        if (needle != normalizedNeedle)
            throw IllegalArgumentException("The normalized `needle` String must not contain leading or trailing spaces")

        val needleLen = needle.length
        val hayLen = hayPlain.length
        val searchTypos = out_typoIdx.isEmpty()
        val MATCH_EXACT = 100 // Scan forward for the next needle char at a word start
        val MATCH_EVEN_IGNORE_TYPOS = 200 // The next needle char must directly follow the previous hit
        val MATCH_FIND_FIRST_TYPO = 300 // Step back one hit and scan again
        val MATCH_DROP_TYPO = 301 // Keep stepping back until the typo is undone
        // matchingStep drives a state machine; i is the needle char being placed and startAt is
        // where the next forward scan begins (-1 means derive it).
        var matchingStep = MATCH_EXACT
        var typoIdx = -1
        var typoIdx2 = -1 // Where matching resumed after a gap
        var i = 0
        var startAt = -1
        out_matchIdx.fill(-1)

        // Iterative, non-recursive approach. When we're done, `i` equals `needleLen`.
        for (infiniteLoopAvoid in 0..99) {
            // If the first needle char finds no hit in any state, the search fails at the end of
            // the iteration.
            val isFirst = i == 0
            var found = false

            when (matchingStep) {
                MATCH_EXACT -> {
                    if (startAt == -1) {
                        // The scan resumes one past the previous hit, so hits stay in ascending
                        // order.
                        startAt = if (isFirst) 0 else out_matchIdx[i - 1] + 1
                    }
                    var i2 = startAt
                    while (i2 < hayLen) {
                        // isWordStart rejects non-letters, so in this step a needle space can
                        // never hit; it can only be skipped below.
                        val sameChars = needle[i] == hayPlain[i2] || (needle[i] == ' ' && !hayPlain[i2].isLetterOrDigit())
                        val almostSameChars = !searchTypos && !sameChars && typoIdx == -1 && typoIdx2 == -1 && needleLen >= 3 && isAdjacentKey(needle[i], hayPlain[i2])
                        if ((!sameChars && !almostSameChars) || !isWordStart(i2, hayDisp)) {
                            i2++
                            continue
                        }
                        out_matchIdx[i] = i2
                        if (almostSameChars) typoIdx = i2
                        // typoIdx2 marks a jump: a hit for a later needle char that was found by
                        // scanning rather than directly after its predecessor.
                        if (typoIdx2 == -1 && i > 0) typoIdx2 = i2
                        if (typoIdx != -1 && typoIdx2 != -1) {
                            // A typo and a gap together are not allowed: drop this hit
                            out_matchIdx[i] = -1
                            typoIdx2 = -1
                            typoIdx = -1
                            i2++
                            continue
                        }
                        i++ // We found a new hit: Go to the next needle char.
                        found = true
                        matchingStep = MATCH_EVEN_IGNORE_TYPOS
                        startAt = -1
                        break
                    }
                    if (!found && needle[i] == ' ') {
                        // A space in the needle may be skipped
                        out_matchIdx[i] = -1
                        i++
                        found = true
                        matchingStep = MATCH_EXACT
                    }
                    // A later char with no hit makes the next iteration backtrack; a first char
                    // with no hit ends the search.
                    if (!found && !isFirst) {
                        matchingStep = MATCH_FIND_FIRST_TYPO
                        startAt = -1
                    }
                }
                MATCH_EVEN_IGNORE_TYPOS -> {
                    // Continuation step: the next needle char must sit exactly one past the
                    // previous hit; spaces here also match any non-letter/digit.
                    val i3 = out_matchIdx[i - 1] + 1
                    val sameChars = i3 < hayLen && (needle[i] == hayPlain[i3] || (needle[i] == ' ' && !hayPlain[i3].isLetterOrDigit()))
                    val almostSameChars = !searchTypos && i3 < hayLen && !sameChars && typoIdx == -1 && typoIdx2 == -1 && needleLen >= 3 && isAdjacentKey(needle[i], hayPlain[i3])
                    if (sameChars || almostSameChars) {
                        out_matchIdx[i] = i3
                        if (almostSameChars) typoIdx = i3
                        i++
                        matchingStep = MATCH_EVEN_IGNORE_TYPOS
                        found = true
                    } else {
                        // A miss with no typo goes back to scanning forward for a word start. A
                        // miss after a typo unwinds hits until that typo is dropped.
                        matchingStep = if (typoIdx == -1) {
                            MATCH_EXACT
                        } else {
                            MATCH_DROP_TYPO
                        }
                    }
                    startAt = -1
                }
                MATCH_FIND_FIRST_TYPO, MATCH_DROP_TYPO -> {
                    // Step back to the last needle char that has a hit
                    do {
                        // Walks back over skipped spaces (-1) to the most recent real hit,
                        // stopping at the first needle char.
                        i--
                    } while (i > 0 && out_matchIdx[i] < 0)
                    startAt = out_matchIdx[i]
                    // Forgets the gap or typo marks when the hit being dropped is at or before
                    // them.
                    if (startAt <= typoIdx2) typoIdx2 = -1
                    if (startAt <= typoIdx) typoIdx = -1
                    startAt += 1 // Resume the scan right after the dropped hit
                    out_matchIdx[i] = -1
                    // In MATCH_DROP_TYPO this state repeats, popping one hit per iteration, until
                    // the typo mark is cleared.
                    if (typoIdx == -1 || matchingStep != MATCH_DROP_TYPO) matchingStep = MATCH_EXACT
                }
                else -> {
                    // matchingStep is only ever assigned the four constants, so this branch logs
                    // and gives up on any other value.
                    val logger = SearchConfigHolder.config
                    if (logger.level.ordinal >= 1) {
                        logger.writer.error("SesameLite", "ERROR: Invalid state: $matchingStep: needle=${needle}, hayDisp.hashCode=${hayDisp.hashCode()}, hayPlain.hashCode=${hayPlain.hashCode()}")
                    }
                    return false
                }
            }

            if (!found && isFirst) return false
            // Example: needle "fb" in "foo bar" hits 'f' at 0, then misses 'o' at 1. The next scan
            // finds the word start 'b' at 4, giving [0, 4].
            if (found && i >= needleLen) {
                if (!searchTypos) {
                    out_typoIdx[0] = typoIdx
                }
                return true
            }
        }

        // Reaching here means 100 iterations passed without success or failure; the result is
        // logged and treated as no match.
        val logger = SearchConfigHolder.config
        if (logger.level.ordinal >= 1) {
            logger.writer.error("SesameLite", "ERROR: Infinite loop avoided: needle=" + needle + ", " + "hayDisp.hashCode=" + hayDisp.hashCode() + ", " + "hayPlain.hashCode=" + hayPlain.hashCode())
        }
        return false
    }

    /**
     * Produces a lowercase, accent-free string that must keep display's length so indices line up
     * with hayDisp. "Café" becomes "cafe".
     */
    fun normalizeForSearch(display: String): String =
        combiningMarks.matcher(Normalizer.normalize(display, Normalizer.Form.NFD)).replaceAll("")
            .lowercase()
            .let { plain -> charReplacements.fold(plain) { acc, (from, to) -> acc.replace(from, to, false) } }
            .let {
                when {
                    it.length == display.length -> it
                    it.length > display.length -> Normalizer.normalize(it, Normalizer.Form.NFC)
                    else -> it
                }
            }.let {
                when {
                    it.length == display.length -> it
                    else -> display.lowercase()
                }
            }.let {
                when {
                    it.length == display.length -> it
                    else -> display
                }
            }

    /** A cached link's linkage as an intent (view intents only). */
    fun toIntent(json: JSONObject) = buildViewIntent(json)

    fun buildViewIntent(json: JSONObject): Intent? {
        val intent = Intent()
        val type = json.optString("@type")
        val data = json.optString("data")
        val forcePackage = json.optString("forcePackage")

        if (type == "view_intent") {
            intent.setAction(Intent.ACTION_VIEW)
            if (!data.isNullOrBlank()) {
                intent.data = Uri.parse(data)
            }
            if (!forcePackage.isNullOrBlank()) {
                intent.`package` = forcePackage
            }
            return intent
        } else {
            return null
        }
    }

    // Pre-processing for search queries:
    //  - normalized, lowercase
    //  - all permutations of words, if max 4 words
    //  - otherwise just a single search String
    //  - expand ligatures
    fun buildQueryVariants(rawQuery: String): Array<String> {
        // Whitespace runs collapse to single spaces before splitting, so each element is a word.
        val query = rawQuery.trim()
        val currchar = whitespacePattern.matcher(query).replaceAll(" ")
        val queryWords = currchar.split(" ").toTypedArray()
        // Queries of up to four words expand to every word order (at most 24); longer ones keep
        // their order as one string.
        val queryCombos = if (queryWords.size > 4) {
            arrayOf(queryWords.joinToString(" "))
        } else {
            val permutations = ArrayList<Array<String>>()
            permuteInto(permutations, queryWords, 0)
            Array(permutations.size) {
                permutations[it].joinToString(" ")
            }
        }
        return ArrayList<String>().apply {
            for (q in queryCombos) {
                val q2 = whitespacePattern.matcher(q).replaceAll(" ").trim()
                // A blank query leaves only an empty string here, so the result is an empty array.
                if (q2.isEmpty()) continue
                for (variant in expandVariants(q2)) {
                    // Ligatures are expanded before normalizing, so "Æble" yields both "æble" and
                    // "aeble".
                    this += normalizeForSearch(variant)
                }
            }
        }.toTypedArray()
    }

    // Matched chars score higher at word starts and in earlier words; ligatures count four times.
    // The longest run of adjacent hits is doubled, or bumped slightly if it holds the typo;
    // a typo outside that run quarters its char's score.
    fun scoreMatch(matchDisp: String, matchIndices: IntArray, ignoreIndicesPlus: Int): Double {
        // currbump is the word-position penalty; bumpSize tracks the current run of adjacent hits,
        // wordBump and bumpOffset the longest run. matchIndices must be ascending.
        var currbump = -1
        var lastbump = -1
        var scores = DoubleArray(matchDisp.length)
        var bumpSize = 0
        var bumpOffset = -1
        var wordBump = 1
        var matchidx = 0
        for (i in 0..matchDisp.length - 1) {
            if (matchidx < matchIndices.size) {
                val isPossibleEndOfWord = isWordStart(i, matchDisp)
                if (isPossibleEndOfWord) {
                    // The first two words get penalty 0, the third 1, the fourth 2 and so on. Word
                    // starts are only counted while hits remain.
                    currbump = max(0, lastbump)
                    lastbump++
                }
                if (i == matchIndices[matchidx]) {
                    if (isPossibleEndOfWord) {
                        // Hits at a word start score 16 minus the penalty, at least 8; other hits
                        // score 8 minus the penalty, at least 1.
                        scores[i] = max(16.0 - currbump, 8.0)
                        bumpSize = 1
                    } else {
                        scores[i] = max(8.0 - currbump, 1.0)
                        // A run grows only from a word-start hit through directly adjacent hits; a
                        // non-adjacent mid-word hit resets it to 0.
                        if (matchidx > 0 && matchIndices[matchidx - 1] == matchIndices[matchidx] - 1 && bumpSize >= 1) bumpSize += 1
                        else bumpSize = 0
                    }
                    if (ligatureChars.indexOfFirst { matchDisp[i] == it } >= 0) scores[i] *= 4
                    matchidx += 1
                    // A later run must be strictly longer to replace the recorded one, so ties
                    // keep the earlier run.
                    if (bumpSize > wordBump) {
                        wordBump = bumpSize
                        bumpOffset = i + 1 - bumpSize
                    }
                }
            }
        }
        var typoInRun = false
        if (wordBump > 1) {
            // For "Foo Bar" with hits [4, 5, 6] the scores are 16, 8, 8 and the run 4..6 is
            // doubled, giving 64.
            val run = bumpOffset until bumpOffset + wordBump
            val bump: Double
            if (ignoreIndicesPlus in run) {
                bump = 1.333
                typoInRun = true
            } else {
                bump = 2.0
            }
            for (j in run) {
                scores[j] *= bump
            }
        }
        // ignoreIndicesPlus is the typo position or -1; a typo outside the boosted run quarters
        // that char's score.
        if (!typoInRun && ignoreIndicesPlus != -1) scores[ignoreIndicesPlus] /= 4
        return scores.sum()
    }

    // Each usage adds more the more recent it is, counted in whole quarter hours
    fun frecencyScore(times: LongArray, timeMillis: Long): Double {
        // Age is divided into whole quarter hours, so a use 5 minutes ago adds 1/0.1 = 10 and one
        // an hour ago adds 1/3.7 ≈ 0.27.
        var score = 0.0
        for (time in times) {
            score += 1.0 / ((timeMillis - time) / 900_000L * 0.9 + 0.1)
        }
        return score
    }

    // Sorts the times and keeps at most the last 100, dropping any older than 180 days
    fun keepRecentTimes(times: LongArray, timeMillis: Long): LongArray {
        // Sorts the caller's array in place.
        if (times.size > 1) times.sort()
        val minDate = timeMillis - 180 * 86_400_000L // 180 days
        // With 150 times the first 50 are dropped, then any remaining ones older than 180 days.
        var minIdx = times.size - 100 // Keep at most the last 100
        if (minIdx < 0) minIdx = 0
        while (minIdx < times.size && times[minIdx] < minDate) minIdx += 1
        // Returns the same array object when nothing is dropped and a copy otherwise.
        return if (minIdx == 0) {
            times
        } else {
            val newSize = times.size - minIdx
            times.copyOfRange(minIdx, minIdx + newSize)
        }
    }
}

/**
 * The times at or after cutoff, in their order.
 */
fun LongArray.keepRecentTimes(cutoff: Long): LongArray = filter { it >= cutoff }.toLongArray()
