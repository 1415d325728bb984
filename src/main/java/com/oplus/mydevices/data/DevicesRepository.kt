/*
 * Implements the device repository. It reads and observes device cards through the local source,
 * and forwards resume, pause and refresh requests to the remote source. Card id lists are
 * serialized with toJson2 and sent together with a Bundle of display parameters built by the two
 * helper methods. refreshAllDevices reloads local data on every call, while the remote load runs
 * only until the loaded flag is set.
 */
package com.oplus.mydevices.data

import android.os.Bundle
import app.core.Device
import app.core.DeviceRepository
import app.core.Logger2
import app.core.toJson2
import com.oplus.mydevices.data.source.DevicesLocalDataSource
import com.oplus.mydevices.data.source.DevicesRemoteDataSource
import kotlin.jvm.Volatile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
import com.oplus.mydevices.domain.entities.cards.DataResult

/**
 * Loads device cards from the local and remote data sources.
 * @param localDataSource, source to store card data
 * @param remoteDataSource, source to access remote card data
 * @param ioDispatcher, thread pool for IO
 */
internal class DevicesRepository(
    private val localDataSource: DevicesLocalDataSource,
    private val remoteDataSource: DevicesRemoteDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : DeviceRepository {

    companion object{
        private const val TAG = "CardsRepository"
        private const val METHOD_RESUME_CARDS = "resumeCards"
        private const val METHOD_PAUSE_CARDS = "pauseCards"
        private const val BUNDLE_KEY_SHOW_CARD_COUNT = "showCardCount"
        private const val BUNDLE_KEY_SHOW_POSITION = "showPosition"
    }
    @Volatile
    private var loaded = false

    override suspend fun getAllDevices(): List<Device> {
        return localDataSource.getDevices()
    }

    /**
     * Sends resume only when the ids serialize; a null JSON result is logged and no request is
     * made for that call.
     */
    override suspend fun resumeDevices(cards: List<String>,showCardCount: Int, showPosition: String) {
        val idJson = cards.toJson2()
        if (idJson != null) {
            // 构建 Bundle 参数
            val bundle = buildResumeBundle(showCardCount, showPosition)
            remoteDataSource.sendRequest(METHOD_RESUME_CARDS,idJson,bundle)
        }else{
            Logger2.log(TAG, "resumeDevices: idJson is null")
        }
    }

    override suspend fun getDevice(cardId: String): Device? {
        return localDataSource.getDevice(cardId)
    }

    /**
     * Unlike resume, pause always sends the request, using an empty id string when serialization
     * returns null.
     */
    override suspend fun pauseDevices(cards: List<String> ,showCardCount: Int) {
        val idJson = cards.toJson2()
        val bundle = buildCardCountBundle(showCardCount)
        remoteDataSource.sendRequest(METHOD_PAUSE_CARDS,idJson?:"",bundle)
    }

    override suspend fun refreshDevice(cardId: String) {
        // Runs the remote refresh on the injected dispatcher, which is Dispatchers.IO by default,
        // rather than on the caller's dispatcher.
        withContext(ioDispatcher) {
            remoteDataSource.refreshCard(cardId)
        }
    }

    override fun observeDevices(): SharedFlow<DataResult<List<Device>>> {
        return localDataSource.getCardsFlow()
    }

    override suspend fun refreshAllDevices() {
        localDataSource.loadDevices()
        // The remote source is only loaded once
        if (!loaded){
            remoteDataSource.loadDevices()
            loaded = true
        }
    }

    /**
     * Example: count 3 and position "top" give a Bundle with showCardCount=3 and
     * showPosition="top"; the pause bundle carries only the count.
     */
    fun buildResumeBundle(showCardCount: Int, showPosition: String): Bundle {
        return Bundle().apply {
            putInt(BUNDLE_KEY_SHOW_CARD_COUNT, showCardCount)
            putString(BUNDLE_KEY_SHOW_POSITION, showPosition)
        }
    }

    fun buildCardCountBundle(showCardCount: Int): Bundle {
        return Bundle().apply {
            putInt(BUNDLE_KEY_SHOW_CARD_COUNT, showCardCount)
        }
    }
}
