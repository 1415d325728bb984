/*
 * Holds one TextView and rejects null at construction through Preconditions.checkNotNull.
 */
package app.core;

import androidx.core.util.Preconditions;

import android.widget.TextView;

public final class TextViewHolder {
    public TextView textView;

    public TextViewHolder(TextView rootView) {
        this.textView = (TextView) Preconditions.checkNotNull(rootView);
    }
}
