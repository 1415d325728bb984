/*
 * A Flow whose collection runs the stored block with the downstream emitter and the continuation.
 */
package app.core;

import app.core.Mf;
import app.core.ga0;
import app.core.oB;
import app.core.ws;
import kotlinx.coroutines.flow.AbstractFlow;

/**
 * 将收集操作委托给回调block的Flow实现类。
 */
public final class BlockFlow extends AbstractFlow {
    // 以收集者和continuation调用的回调
    public final ws block;

    public BlockFlow(ws block) {
        this.block = block;
    }

    @Override
    public Object d(FlowEmitter downstream, Mf c) {
        Object r = block.invoke(downstream, c);
        // Returns r unchanged when it equals oB.d(); any other result is replaced with ga0.a.
        return r == oB.d() ? r : ga0.a;
    }
}
