package app.core

import android.widget.ImageView
import android.widget.TextView

/**
 * One battery row of a headset card: its icon, level text and charging icon.
 */
class BatteryItemViews(val icon: ImageView, val text: TextView, val statusIcon: ImageView)
