package enums

import java.io.Serializable
import kotlin.enums.EnumEntries

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) :
  AbstractList<T>(), EnumEntries<T>, Serializable {

  override val size: Int
    get() = entries.size

  // An entry is contained exactly when it sits at its own ordinal
  override fun contains(element: T): Boolean {
    return entries.getOrNull(element.ordinal) === element
  }

  override operator fun get(index: Int): T {
    // Checked explicitly so the error names both the index and the size.
    if (index < 0 || index >= entries.size) {
      throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
    }
    return entries[index]
  }

  override fun indexOf(element: T): Int {
    val ordinal = element.ordinal
    // Constant time: checks only the ordinal slot, giving -1 when it is out of range or holds
    // another entry.
    return if (entries.getOrNull(ordinal) === element) ordinal else -1
  }

  // Entries are unique, so the last index equals the first
  override fun lastIndexOf(element: T): Int = indexOf(element)
}
