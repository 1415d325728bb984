package app.core

/** What a home card tells of its long-press menu. */
interface MenuClickCallback {
    /** The menu appeared for the card's device. */
    fun onMenuShow(deviceId: String)

    /** A menu item was chosen; menuType is its bit (1 download, 2 delete ...). */
    fun onMenuClick(menuType: Int)
}
