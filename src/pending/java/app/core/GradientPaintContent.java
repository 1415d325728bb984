/*
 * Fills the union of sibling paths with an animated linear or radial gradient inside a Lottie
 * layer. The constructor builds colour, opacity, start-point and end-point animations, makes this
 * object their listener so each change invalidates the drawable, and adds them to the layer.
 * setContents gathers the PathContent items that follow it. draw merges their paths under the
 * parent matrix, takes a cached or new shader keyed by the animations' rounded values, applies any
 * colour filter and the combined opacity, then draws. addValueCallback swaps in callback-driven
 * animations for opacity, colour filter or gradient colours.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.airbnb.lottie.model.content.GradientType;

import java.util.ArrayList;
import java.util.List;

public class GradientPaintContent implements DrawingContent, BaseKeyframeAnimation.AnimationListener, KeyPathElement {
    public final com.airbnb.lottie.model.layer.BaseLayer layer;
    public final LottieDrawable drawable;
    public final BaseKeyframeAnimation colorsAnimation;
    public final GradientType gradientType;
    public final String name;
    public final boolean hidden;
    /**
     * Shader caches keyed by gradientHash; entries are removed only when the gradient-colour
     * callback is set or cleared.
     */
    public final LongObjectMap cachedLinearGradients = new LongObjectMap();
    public final LongObjectMap cachedRadialGradients = new LongObjectMap();
    /**
     * Scratch path that getBounds and draw both reset and refill.
     */
    public final Path path = new Path();
    public final Paint paint;
    public final RectF bounds;
    /**
     * PathContent items gathered by setContents, in the order they came after this content.
     */
    public final List paths = new ArrayList<>();

    public final BaseKeyframeAnimation opacityAnimation;
    public final BaseKeyframeAnimation startPointAnimation;
    public final BaseKeyframeAnimation endPointAnimation;
    /**
     * Non-null only while a GRADIENT_COLOR callback is set; its colours then replace the keyframe
     * colours.
     */
    public ValueCallbackAnimation colorCallbackAnimation;
    public BaseKeyframeAnimation colorFilterAnimation;
    public final int cacheScale;

    public GradientPaintContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.BaseLayer layer, GradientFillModel fill) {
        XfermodePaint entry = new XfermodePaint(1);
        this.paint = entry;
        this.bounds = new RectF();
        this.layer = layer;
        this.name = fill.getName();
        this.hidden = fill.isHidden();
        this.drawable = drawable;
        this.gradientType = fill.getGradientType();
        this.path.setFillType(fill.getFillType());
        // Progress is multiplied by this before rounding for the cache key. For example, a
        // duration of 320 ms gives 10, about one cache step for every 32 ms of animation.
        cacheScale = (int) (drawable.getComposition().getDuration() / 32f);

        // Each of the four animations gets this object as listener, so any value change reaches
        // onValueChanged, and each is added to the layer.
        BaseKeyframeAnimation gradientAnimation = fill.getGradientColor().createAnimation();
        colorsAnimation = gradientAnimation;
        gradientAnimation.addUpdateListener(this);
        layer.addAnimation(gradientAnimation);

        opacityAnimation = fill.getOpacity().createAnimation();
        opacityAnimation.addUpdateListener(this);
        layer.addAnimation(opacityAnimation);

        startPointAnimation = fill.getStartPoint().createAnimation();
        startPointAnimation.addUpdateListener(this);
        layer.addAnimation(startPointAnimation);

        endPointAnimation = fill.getEndPoint().createAnimation();
        endPointAnimation.addUpdateListener(this);
        layer.addAnimation(endPointAnimation);
    }

    /**
     * With a colour callback set, its Integer array overrides the given colours: they are copied
     * in place when the lengths match, otherwise into a new array of the callback's length.
     * Example: three keyframe colours and a two-colour callback return a new two-element array.
     * The in-place branch writes into the array that gradientColor.getColors returned.
     */
    private int[] resolveColors(int[] colors) {
        ValueCallbackAnimation voidValueCallbackAnimation = colorCallbackAnimation;
        if (voidValueCallbackAnimation != null) {
            Integer[] cCols = (Integer[]) voidValueCallbackAnimation.getValue();
            if (colors.length == cCols.length) {
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = cCols[i];
                }
            } else {
                colors = new int[cCols.length];
                for (int i = 0; i < cCols.length; i++) {
                    colors[i] = cCols[i];
                }
            }
        }
        return colors;
    }

    /**
     * Builds the cache key from the getFloatValue of the start, end and colour animations, each
     * multiplied by cacheScale and rounded. Zero terms are skipped, since they would make the
     * product zero. Example: cacheScale 10 and values 0.5, 0.5 and 0.0 round to 5, 5 and 0, giving
     * 17*31*5*31*5 = 408425.
     */
    private int gradientHash() {
        int startRound = Math.round(startPointAnimation.getFloatValue() * (float) cacheScale);
        int endRound = Math.round(endPointAnimation.getFloatValue() * (float) cacheScale);
        int colorsRound = Math.round(colorsAnimation.getFloatValue() * (float) cacheScale);
        int result = 17;
        if (startRound != 0) {
            result = 17 * 31 * startRound;
        }
        if (endRound != 0) {
            result = result * 31 * endRound;
        }
        if (colorsRound != 0) {
            result = result * 31 * colorsRound;
        }
        return result;
    }

    /**
     * Returns the cached shader for the current key; on a miss it builds a clamped LinearGradient
     * from the current start and end points and the resolved colours and positions, then caches
     * it.
     */
    private LinearGradient createLinearGradient() {
        int hash = gradientHash();
        // The int key is widened to long for LongObjectMap.
        LinearGradient exist = (LinearGradient) cachedLinearGradients.get((long) hash);
        if (exist != null) {
            return exist;
        }
        PointF startPoint = (PointF) startPointAnimation.getValue();
        PointF endPoint = (PointF) endPointAnimation.getValue();
        Gradient gradientColor = (Gradient) colorsAnimation.getValue();
        LinearGradient linearGradient =
                new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                        resolveColors(gradientColor.getColors()), gradientColor.getPositions(), Shader.TileMode.CLAMP);
        cachedLinearGradients.put(hash, linearGradient);
        return linearGradient;
    }

    /**
     * The start point is the centre and its distance to the end point is the radius; for example,
     * start (0,0) and end (3,4) give radius 5. Otherwise it caches like the linear case.
     */
    private RadialGradient createRadialGradient() {
        int hash = gradientHash();
        RadialGradient existingRadial = (RadialGradient) cachedRadialGradients.get((long) hash);
        if (existingRadial != null) {
            return existingRadial;
        }
        PointF startPoint = (PointF) startPointAnimation.getValue();
        PointF endPoint = (PointF) endPointAnimation.getValue();
        Gradient gradientColor = (Gradient) colorsAnimation.getValue();
        int[] colors = resolveColors(gradientColor.getColors());
        float[] positions = gradientColor.getPositions();
        float x = startPoint.x;
        float y = startPoint.y;
        float sqrt = (float) Math.hypot(endPoint.x - x, endPoint.y - y);
        // A zero radius becomes 0.001, since Android's RadialGradient rejects a radius that is not
        // positive.
        if (sqrt <= 0.0F) {
            sqrt = 0.001F;
        }
        RadialGradient radialGradient = new RadialGradient(x, y, sqrt, colors, positions, Shader.TileMode.CLAMP);
        cachedRadialGradients.put(hash, radialGradient);
        return radialGradient;
    }


    /**
     * Runs on a change in any registered animation and asks the drawable to redraw.
     */
    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    /**
     * Keeps only the PathContent items found in contentsAfter. contentsBefore is not read, and
     * repeated calls append without clearing.
     */
    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        for (int i = 0; i < contentsAfter.size(); i++) {
            Content content = (Content) contentsAfter.get(i);
            if (content instanceof PathContent) {
                paths.add((PathContent) content);
            }
        }
    }

    /**
     * Merges all gathered paths under parentMatrix, then pads the bounds by one unit on each side;
     * for example, bounds (10,10,50,50) become (9,9,51,51).
     */
    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        path.reset();
        for (int i = 0; i < this.paths.size(); i++) {
            this.path.addPath(((PathContent) this.paths.get(i)).getPath(), parentMatrix);
        }
        // With exact set to false, computeBounds uses control-point bounds, which can be wider
        // than the drawn curve.
        this.path.computeBounds(outBounds, false);
        outBounds.set(outBounds.left - 1.0F, outBounds.top - 1.0F, outBounds.right + 1.0F, outBounds.bottom + 1.0F);
    }


    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        Trace.beginSection("GradientFillContent#draw");
        path.reset();
        for (int i = 0; i < paths.size(); i++) {
            path.addPath(((PathContent) paths.get(i)).getPath(), parentMatrix);
        }
        path.computeBounds(bounds, false);
        Shader shader;
        // Any type other than LINEAR takes the radial branch.
        if (gradientType == GradientType.LINEAR) {
            shader = createLinearGradient();
        } else {
            shader = createRadialGradient();
        }
        // The paths were added with parentMatrix, so the shader gets the same matrix to stay
        // aligned with them.
        shader.setLocalMatrix(parentMatrix);
        paint.setShader(shader);
        BaseKeyframeAnimation colorFilterAniaon = colorFilterAnimation;
        // The filter is set here only while an animation exists; clearing it is left to
        // addValueCallback.
        if (colorFilterAniaon != null) {
            ColorFilter colorFilter = (ColorFilter) colorFilterAniaon.getValue();
            paint.setColorFilter(colorFilter);
        }
        // Opacity is a 0–100 percentage scaled by a parent alpha of 0–255; for example,
        // parentAlpha 255 and opacity 40 give 1.0*40/100*255 = 102.
        int alpha = (int) ((parentAlpha / 255.0f) * ((Integer) (opacityAnimation.getValue())).intValue() / 100.0f * 255.0f);
        // Clamping keeps the alpha within 0–255 if the opacity value is above 100 or below zero.
        paint.setAlpha(MiscUtils.clamp(alpha, 0, 255));
        canvas.drawPath(path, paint);
        Trace.endSection("GradientFillContent#draw");
    }

    /**
     * Properties are compared by identity. Opacity callbacks go to the existing animation.
     * Colour-filter and gradient-colour callbacks first remove any earlier callback animation from
     * the layer, then install a new one, or clear it when the callback is null. Other properties
     * are ignored.
     */
    @Override
    public void addValueCallback(Object property, PropertyValueCallback callback) {
        if (property == LottieProperty.OPACITY) {
            opacityAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            if (colorFilterAnimation != null) {
                layer.removeAnimation(colorFilterAnimation);
            }
            if (callback == null) {
                colorFilterAnimation = null;
                // The paint's filter is cleared here too, because draw sets it only while an
                // animation exists and would otherwise keep the old one.
                paint.setColorFilter(null);
            } else {
                colorFilterAnimation = new ValueCallbackAnimation(callback);
                colorFilterAnimation.addUpdateListener(this);
                layer.addAnimation(colorFilterAnimation);
            }
        } else if (property == LottieProperty.GRADIENT_COLOR) {
            if (colorCallbackAnimation != null) {
                layer.removeAnimation(colorCallbackAnimation);
            }
            // The cache key ignores the callback, and cached shaders hold the old colours, so
            // both caches are emptied whenever the callback is set or cleared.
            cachedLinearGradients.clear();
            cachedRadialGradients.clear();
            if (callback == null) {
                colorCallbackAnimation = null;
            } else {
                colorCallbackAnimation = new ValueCallbackAnimation(callback);
                colorCallbackAnimation.addUpdateListener(this);
                layer.addAnimation(colorCallbackAnimation);
            }
        }
    }

    /**
     * Hands key-path matching for this content to MiscUtils.
     */
    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, List accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public String getName() {
        return name;
    }
}
