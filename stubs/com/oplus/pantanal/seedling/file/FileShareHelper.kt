// Stand-in for the system UI "seedling" SDK's file sharing helper
// (com.oplus.pantanal.seedling.file.FileShareHelper): a content URI for a file of the app, served
// by the app's FileProvider under the given authority.
package com.oplus.pantanal.seedling.file

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object FileShareHelper {
    fun getShareFileUriByAuthority(filePath: String, context: Context, authority: String): Uri =
        FileProvider.getUriForFile(context, authority, File(filePath))
}
