// Stand-in for the launcher card widget SDK's data pack (com.oplus.cardwidget.domain.pack.BaseDataPack):
// writes a card's new data into the card's DSL coder.
package com.oplus.cardwidget.domain.pack;

import com.oplus.smartenginehelper.dsl.DSLCoder;

public abstract class BaseDataPack {
    /** Writes the data into the coder; false when there was nothing to write. */
    public abstract boolean onPack(DSLCoder coder);
}
