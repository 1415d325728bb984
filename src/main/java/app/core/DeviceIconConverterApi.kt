package app.core

import android.graphics.Bitmap
import java.io.File

/**
 * The device icons kept on disk: the file, content uri and bitmap of a device's icon, and the
 * bookkeeping of icons added and removed. DeviceIconConverter serves it.
 */
interface DeviceIconConverterApi {
    fun onIconRemove(iconId: String)
    fun onIconAdd(iconId: String)
    fun getIconUri(device: Device): String
    fun getDeviceBitmapIcon(device: Device, defaultIconId: Int): Bitmap?
    fun getIconFile(device: Device): File?
    fun observeCacheDirDeleted(onDeleted: () -> Unit)
}
