/*
 * Describes one download by its URL, expected length, file name, path and MD5 checksum. fileLength
 * defaults to Long.MAX_VALUE rather than zero, and toString labels the URL as url.
 */
package com.heytap.smarthome.iot.download

data class DownloadInfo(val downloadUrl: String = "",
                        val fileLength: Long = java.lang.Long.MAX_VALUE,
                        val fileName: String = "",
                        val filePath: String = "",
                        val md5: String = "") {
    override fun toString(): String {
        return "DownloadInfo(url=$downloadUrl, fileLength=$fileLength, fileName=$fileName, filePath=$filePath, md5=$md5)"
    }
}
