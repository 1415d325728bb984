/*
 * Checks the pack card's selected-device list. It drives the SelectedDeviceAdapter by hand, with
 * row holders created and bound directly rather than by a RecyclerView. The real managers behind
 * DevicePreviewViewModel are built over proxies that answer every call by method name, with null
 * by default. A touch start is checked against the drag listener. A move and a drop are checked
 * against the view model's selected list, and a row's button against both of its lists.
 */
package com.oplus.mydevices.quickapp.devicepreview

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.CardBindingManager
import app.core.CardDeviceMapping
import app.core.CardNotificationManager
import app.core.CardSettingsStore
import app.core.CardsBindingDao
import app.core.ControllerRegistry
import app.core.Device
import app.core.DeviceDataProvider
import app.core.DeviceLocalDao
import app.core.DevicePreviewHolder
import app.core.DeviceRepository
import app.core.DeviceVisibilityManager
import app.core.DevicesStore
import app.core.DragStartListener
import app.core.QuickCardDeviceApi
import app.core.SelectedDeviceAdapter
import app.core.SettingsRepositoryApi
import app.core.ViewIds
import com.oplus.mydevices.domain.entities.device.DeviceInfo
import com.oplus.mydevices.quickapp.action.QuickAppCardAction
import com.oplus.mydevices.quickapp.manager.CardDataManager
import com.oplus.mydevices.quickapp.manager.InitialDeviceReadyTracker
import com.oplus.mydevices.usecase.DevicesRepositoryUsecase
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The pack card's selected list: a row's button takes its device off, a press starts the drag, a drop keeps the new order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectedDeviceListTest {
    /**
     * Robolectric's application, used by Koin and as the Context for the row parent.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Creates a proxy for interface T. Every call is answered by passing the method name to
     * `answer`, which by default returns null.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    @Before
    fun setUp() {
        // Koin supplies the Context to the code under test and is stopped after each test.
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Builds the real binding manager, card data manager and card action over fakes, so the view
     * model runs its own logic with no storage or network behind it.
     */
    private fun viewModel(): DevicePreviewViewModel {
        val bindings = CardBindingManager(fake<CardsBindingDao>(), DeviceLocalDao(fake<DevicesStore>()), fake<QuickCardDeviceApi>())
        val mapping = fake<CardDeviceMapping>()
        // Its settings store answers getBoolean with false. Every other call gets null.
        val cardData = CardDataManager(
            bindings,
            fake<DeviceDataProvider>(),
            fake<CardSettingsStore> { if (it == "getBoolean") false else null },
            InitialDeviceReadyTracker(),
            mapping
        )
        // The action's coroutines run on Dispatchers.Unconfined, so they start on the test thread.
        val action = QuickAppCardAction(
            bindings, cardData, CardNotificationManager(), ControllerRegistry(emptyList<Any>()), mapping,
            CoroutineScope(Dispatchers.Unconfined)
        )
        // The visibility fake says no device is hidden, so neither device is filtered out.
        return DevicePreviewViewModel(
            DevicesRepositoryUsecase(fake<DeviceRepository>()),
            action,
            DeviceVisibilityManager(fake<SettingsRepositoryApi> { if (it == "isHidden") false else null })
        )
    }

    @Test
    fun removePressAndReorderTheSelectedDevices() {
        val a: Device = DeviceInfo("a")
        val b: Device = DeviceInfo("b")
        val viewModel = viewModel()
        // Both devices start selected, and the unselected list starts empty.
        viewModel.selectedDevices.value = listOf(a, b)
        viewModel.unselectedDevices.value = emptyList()
        val dragged = mutableListOf<RecyclerView.ViewHolder?>()
        // The listener records every holder that asks to start a drag.
        val adapter = SelectedDeviceAdapter(object : DragStartListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                dragged += viewHolder
            }
        }, viewModel)
        adapter.setDevices(listOf(a, b))
        val parent = FrameLayout(context)
        // Creates and binds one holder for each position. Without a RecyclerView, nothing rebinds
        // these rows later.
        val rows = (0..1).map { position ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }
        }

        // The first row has no divider above it.
        assertEquals(View.GONE, rows[0].itemView.findViewById<View>(ViewIds.divider).visibility)
        // Every row after the first has its divider shown.
        assertEquals(View.VISIBLE, rows[1].itemView.findViewById<View>(ViewIds.divider).visibility)

        val now = SystemClock.uptimeMillis()
        // A single ACTION_DOWN at (0, 0) on the second row is enough to start a drag. No long
        // press is needed.
        rows[1].itemView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(1, dragged.size)
        // The holder passed to the listener is the second row itself, and the cast checks that it
        // is a DevicePreviewHolder.
        assertSame(rows[1], dragged[0] as DevicePreviewHolder)

        // Dropping b above a makes that the card's order.
        adapter.onItemMove(1, 0)
        // The view model gets the new order only when the item is dropped, not during the move.
        adapter.onItemDropped()
        assertEquals(listOf(b, a), viewModel.selectedDevices.value)

        // a's button takes it off the card and back to the top of the unselected list.
        rows[0].itemView.findViewById<View>(ViewIds.actionButton).performClick()
        // rows[0] was bound to a before the move and was never rebound, so its button still acts
        // on a.
        assertEquals(listOf(b), viewModel.selectedDevices.value)
        assertEquals(listOf(a), viewModel.unselectedDevices.value)
    }
}
