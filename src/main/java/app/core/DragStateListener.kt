package app.core

/**
 * The phases of a card drag, in order: ready (selected), start (moved past the threshold), move,
 * drop (a started drag ends) and end (the session is released).
 */
interface DragStateListener {
    fun onDragReady(drag: DragSession)
    fun onDragStart(drag: DragSession)
    fun onDragMove(drag: DragSession)
    fun onDragDrop(drag: DragSession)
    fun onDragEnd(drag: DragSession)
}
