/*
 * Handles a card service whose implementation is loaded at runtime. One method deletes the private
 * odex directory when it holds dex.zip. The other loads the implementation class by name through
 * the class loader from CardUtils, instantiates it and wraps it.
 */
package app.core

import android.content.Context
import android.util.Log
import com.nearme.instant.xcard.CardUtils
import java.io.File
import org.brivirel.card.api.CardService

object CardServiceLoader {
	fun clearOdexCache(context: Context) {
		val odexDir = context.getDir("odex", 0)
		val cacheFile = File(odexDir, "dex.zip")
		if (cacheFile.exists()) {
			if (!odexDir.deleteRecursively()) {
				Log.w("CardServiceLoader", "delete " + odexDir + " error")
			}
		}
	}

	/**
	 * Returns null when no class loader is available, and also when the class lookup, the
	 * constructor or the cast fails.
	 */
	fun createCardService(context: Context): CardServiceDelegator2? {
		val loader = CardUtils.getClassLoader(context)
		if (loader == null) {
			return null
		} else {
			try {
				val implClazz = Class.forName("org.brivirel.card.impl.CardServiceImpl", true, loader)
				val cardService = implClazz.getConstructor().newInstance() as CardService
				return CardServiceDelegator2(cardService)
			} catch (e: Exception) {
				Log.w("CardServiceLoader", "Fail to create remote CardService", e)
				return null
			}
		}
	}
}
