/*
 * Holds the constants of a journal-based disk cache: the journal's header string and its main,
 * temporary and backup file names, the four entry state keywords, and the pattern keys must match.
 */
package app.core

import java.io.Closeable
import java.io.Flushable

abstract class DiskLruCache : Closeable, Flushable {
  abstract inner class Editor() {
  }
  companion object {
    const val version1 = "1"

      const val anySequenceNumber = -1L
    @JvmField
val
    /**
     * Keys must be 1 to 120 characters of lowercase letters, digits, underscore or hyphen; for
     * example "img_01" matches, while "Img" and an empty key do not.
     */
    legalKeyPattern = "[a-z0-9_-]{1,120}".toRegex()
const val
    cleanState = "CLEAN"
const val
    dirtyState = "DIRTY"
const val
    removeState = "REMOVE"
const val
    readState = "READ"

    @JvmField
internal val
magic = "libcore.io.DiskLruCache"


    @JvmField
internal val
journalFile = "journal"


    @JvmField
internal val
journalFileTmp = "journal.tmp"


    @JvmField
internal val
journalFileBackup = "journal.bkp"

    @JvmStatic
    fun completeEdit(cache: DiskLruCache, success: Boolean) {
        throw NullPointerException()
    }

  }
}
