package app.core

import androidx.recyclerview.widget.DiffUtil
import com.oplus.mydevices.domain.entities.cards.QuickCardDeviceData

/** Compares two lists of home cards: the same card is the same device id, unchanged when equal. */
class DeviceCardDiffCallback(
    private val oldList: List<QuickCardDeviceData>,
    private val newList: List<QuickCardDeviceData>,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
