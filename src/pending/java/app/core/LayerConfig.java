/*
 * Immutable settings for one shape layer: its name, transform, stroke values, and hidden and
 * reversed flags. createLayer turns them into a ShapeLayerContent for the given drawable and
 * layer, passing this object so the content can read them.
 */
package app.core;

public class LayerConfig
implements ShapeModel {
    public final boolean hidden;
    public final String layerName;
    public final TransformValue transform;
    public final boolean reversed;
    public final StrokeValue strokeConfig;

    /**
     * The two flags come last in the parameter list, hidden then reversed, unlike the field order.
     */
    public LayerConfig(String layerName, TransformValue transform, StrokeValue strokeConfig, boolean hidden, boolean reversed) {
        this.layerName = layerName;
        this.transform = transform;
        this.strokeConfig = strokeConfig;
        this.hidden = hidden;
        this.reversed = reversed;
    }

    @Override
    public LayerContent createLayer(AnimDrawable drawable, com.airbnb.lottie.model.layer.a_2 layer) {
        return new ShapeLayerContent(drawable, layer, this);
    }

    public String getLayerName() {
        return this.layerName;
    }

    public TransformValue getTransform() {
        return this.transform;
    }

    public StrokeValue getStrokeConfig() {
        return this.strokeConfig;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
