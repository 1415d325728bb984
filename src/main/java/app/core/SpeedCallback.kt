package app.core

/**
 * Receiver of the up and down speeds that the HTTP stack's speed detector measures.
 */
interface SpeedCallback
