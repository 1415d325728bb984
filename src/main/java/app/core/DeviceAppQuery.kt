/*
 * Reads the device_data column from every row a ContentProvider returns for a URI and collects the
 * non-null values into a list. A blank URI gives an empty list. A missing resolver or provider
 * client throws QueryException. Remote, security and SQL errors during the query are only logged,
 * so the rows read before the error are returned.
 */
package app.core

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.os.RemoteException
import com.oplus.mydevices.domain.entities.exception.QueryException

/**
 * 读ContentProvider的实现
 */
class DeviceAppQuery(context: Context?) {

    companion object{
        private const val TAG = "DeviceAppProviderQuery"
        private const val INDEX_DEVICE_DATA = "device_data"
    }

    private val context: Context?

    init {
        this.context = context
    }

    fun queryAllDevices(uriString: String?): List<String> {
        Logger2.d(TAG, "queryAllDevices uri: " + AddressMasker.mask(uriString))

        // A null or whitespace-only string such as "  " returns before any resolver or provider is
        // touched.
        if (uriString == null || uriString.isBlank()) {
            Logger2.w(TAG, "uri string is blank.")
            return emptyList()
        }

        val uri = Uri.parse(uriString)
        val contentResolver: ContentResolver?
        val context = context
        contentResolver = context?.contentResolver
        if (contentResolver == null) {
            Logger2.e(TAG, "resolver null, just return")
            throw QueryException(1, "resolve null")
        }

        // The client must be released, and the finally block below closes it on every exit from
        // the try, including the early return.
        val client = contentResolver.acquireUnstableContentProviderClient(uri)
        if (client == null) {
            Logger2.d(TAG, "provider client is null!")
            throw QueryException(1, "resolve null")
        }

        val datas: MutableList<String> = ArrayList()
        var cursor: Cursor? = null
        try {
            cursor = client.query(uri, null, null, null, null)
            if (cursor != null) {
                Logger2.d(TAG, "cursor count: " + cursor.count)
                if (cursor.moveToFirst()) {
                    do {
                        // The index is looked up on each row. It is -1 when the column is absent,
                        // in which case that row adds nothing.
                        val colIndex = cursor.getColumnIndex(INDEX_DEVICE_DATA)
                        if (colIndex >= 0) {
                            val data: String? = cursor.getString(colIndex)
                            if (data != null) datas.add(data)
                        }
                    } while (cursor.moveToNext())
                }
            } else {
                Logger2.d(TAG, "cursor is null!")
                // The finally block still runs after this return, so the client is closed here
                // too.
                return emptyList()
            }
        } catch (error: RemoteException) {
            Logger2.e(TAG, "query remove error! error:" + error.message)
        } catch (error: SecurityException) {
            Logger2.e(TAG, "query security error! error:" + error.message)
        } catch (error: SQLException) {
            Logger2.e(TAG, "query sql error! error:" + error.message)
        } finally {
            cursor?.close()
            client.close()
        }

        Logger2.d(TAG, "$uri, query list: ${datas.size}")
        return datas
    }
}
