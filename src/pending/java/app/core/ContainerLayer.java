/*
 * Animation layer whose drawing, bounds and key-path lookup are all handed to one content group
 * built from the layer model's shapes. Blur and drop-shadow effects come from this layer when set,
 * otherwise from the matte layer.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.oplus.anim.EffectiveAnimationDrawable;
import com.oplus.anim.model.layer.BaseLayer;
import com.oplus.anim.model.layer.Layer;

import java.util.Collections;
import java.util.List;

public class ContainerLayer extends BaseLayer {
    public final com.oplus.anim.model.layer.CompositionLayer matteLayer;
    public final ContentGroup compositionLayer;

    public ContainerLayer(EffectiveAnimationDrawable drawable, Layer layerModel,
                          com.oplus.anim.model.layer.CompositionLayer matteLayer, AnimationComposition compositionSetting) {
        super(drawable, layerModel);
        this.matteLayer = matteLayer;
        // Wraps the model's shapes in one group named "__container", from which the content group
        // is built; both lists then given to setContents are empty.
        ShapeGroup contentGroup = new ShapeGroup("__container", layerModel.getShapes(), false);
        this.compositionLayer = new ContentGroup(drawable, this, contentGroup, compositionSetting);
        compositionLayer.setContents(Collections.emptyList(), Collections.emptyList());
    }

    @Override
    public void resolveChildKeyPath(KeyPath keyPath, int depth, List accumulator, KeyPath currentPartialKeyPath) {
        compositionLayer.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // super.getBounds fills outBounds first; the content group then computes its bounds with
        // the inherited boundsMatrix rather than parentMatrix.
        compositionLayer.getBounds(outBounds, boundsMatrix, applyParents);
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Only the content group is drawn, with the parent matrix and alpha passed through
        // unchanged.
        compositionLayer.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public BlurEffect getBlurEffect() {
        BlurEffect mask = super.getBlurEffect();
        // The layer's own effect wins; matteLayer must not be null when this layer has none, or
        // this throws NullPointerException.
        return mask != null ? mask : matteLayer.getBlurEffect();
    }

    @Override
    public DropShadowEffect getDropShadowEffect() {
        DropShadowEffect effects = super.getDropShadowEffect();
        return effects != null ? effects : matteLayer.getDropShadowEffect();
    }
}
