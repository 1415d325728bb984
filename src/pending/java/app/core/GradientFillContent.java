/*
 * Fills the merged paths of sibling PathContent elements with a linear or radial gradient driven
 * by keyframe animations for colors, opacity and the start and end points, plus optional blur and
 * drop shadow. The constructor creates each animation, registers this object as its listener and
 * adds it to the layer, so any value change invalidates the drawable. setContents collects the
 * paths. draw transforms and merges them, fetches or builds a shader cached under a key made from
 * quantized animation progress, configures the paint and draws. addValueCallback swaps in
 * callback-driven animations that override individual properties.
 */
package app.core;

import com.oplus.anim.utils.MiscUtils;

import android.graphics.BlurMaskFilter;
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

import com.oplus.anim.EffectiveAnimationDrawable;
import com.oplus.anim.model.content.GradientType;
import com.oplus.anim.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

public class GradientFillContent implements Content, BaseKeyframeAnimation.AnimationListener, KeyPathElement {
    public BaseKeyframeAnimation blurAnimation;
    /**
     * Optional overrides installed by addValueCallback; null means no color filter or no color
     * replacement.
     */
    public BaseKeyframeAnimation colorFilterAnimation;
    public ValueCallbackKeyframeAnimation colorsAnimation;
    /**
     * Number of quantization steps used for shader cache keys, one per 32 units of composition
     * duration; for example, a duration of 3200 gives 100.
     */
    public final int cacheSteps;
    public final RectF bounds;
    public final List<PathContent> contentPaths;
    public final BaseLayer layer;
    public final String name;
    public final boolean hidden;
    public final EffectiveAnimationDrawable drawable;
    public final BaseKeyframeAnimation endPoint;
    public final GradientType gradientType;
    public final BaseKeyframeAnimation gradientColor;
    /**
     * Shader caches keyed by computeCacheKey. Only a change to the color override clears them, so
     * they hold one entry for each distinct key drawn.
     */
    public final LongSparseArray linearGradientCache;
    public final Paint paint;
    public final BaseKeyframeAnimation opacity;
    public final Path path;
    public final LongSparseArray radialGradientCache;
    public final BaseKeyframeAnimation startPoint;
    public DashPatternContent dashPatternContent;
    /**
     * Last blur radius applied to the paint; draw compares against it so a new BlurMaskFilter is
     * built only when the radius changes.
     */
    public float blurRadius;

    public GradientFillContent(EffectiveAnimationDrawable drawable, Composition composition, BaseLayer layer, GradientFill gradientFill) {
        this.linearGradientCache = new LongSparseArray();
        this.radialGradientCache = new LongSparseArray();
        this.path = new Path();
        this.paint = new AntiAliasPaint(1);
        this.bounds = new RectF();
        this.contentPaths = new ArrayList<>();
        this.blurRadius = 0.0F;
        this.layer = layer;
        this.name = gradientFill.getName();
        this.hidden = gradientFill.isHidden();
        this.drawable = drawable;
        this.gradientType = gradientFill.getGradientType();
        this.path.setFillType(gradientFill.getFillType());
        // The cast truncates, so a duration under 32 gives 0 steps. Every cache key is then 17,
        // and one cached shader per gradient type is reused for all frames.
        this.cacheSteps = (int) (composition.getDuration() / 32.0f);
        BaseKeyframeAnimation createAnimation = gradientFill.getGradientColor().createAnimation();
        this.gradientColor = createAnimation;
        // Each animation reports changes back to onValueChanged, and adding it to the layer lets
        // the layer advance its progress.
        createAnimation.addUpdateListener(this);
        layer.addAnimation(this.gradientColor);
        BaseKeyframeAnimation createAnimation2 = gradientFill.getOpacity().createAnimation();
        this.opacity = createAnimation2;
        createAnimation2.addUpdateListener(this);
        layer.addAnimation(this.opacity);
        BaseKeyframeAnimation createAnimation3 = gradientFill.getStartPoint().createAnimation();
        this.startPoint = createAnimation3;
        createAnimation3.addUpdateListener(this);
        layer.addAnimation(this.startPoint);
        BaseKeyframeAnimation createAnimation4 = gradientFill.getEndPoint().createAnimation();
        this.endPoint = createAnimation4;
        createAnimation4.addUpdateListener(this);
        layer.addAnimation(this.endPoint);
        // Blur is animated only when the layer carries a blur effect; otherwise blurAnimation
        // stays null until an override supplies one.
        if (layer.getBlurEffect() != null) {
            BaseKeyframeAnimation createAnimation5 = layer.getBlurEffect().getBlurRadius().createAnimation();
            this.blurAnimation = createAnimation5;
            createAnimation5.addUpdateListener(this);
            layer.addAnimation(this.blurAnimation);
        }
        if (layer.getDropShadowEffect() != null) {
            // Created only for layers with a drop shadow effect; draw and the shadow overrides
            // skip it when it is null.
            this.dashPatternContent = new DashPatternContent(this, layer, layer.getDropShadowEffect());
        }
    }

    /**
     * Returns the gradient's colors unless a color override is set, in which case the override's
     * values win. When the lengths match, the values are written into the passed array. Otherwise
     * a new array sized to the override is returned; for example, three gradient stops with a
     * four-color override give a fresh four-element array.
     */
    private int[] resolveColors(int[] iArr) {
        ValueCallbackKeyframeAnimation valueCallbackKeyframeAnimation = this.colorsAnimation;
        if (valueCallbackKeyframeAnimation != null) {
            Integer[] numArr = (Integer[]) valueCallbackKeyframeAnimation.getValue();
            int i = 0;
            if (iArr.length == numArr.length) {
                while (i < iArr.length) {
                    iArr[i] = numArr[i].intValue();
                    i++;
                }
            } else {
                iArr = new int[numArr.length];
                while (i < numArr.length) {
                    iArr[i] = numArr[i].intValue();
                    i++;
                }
            }
        }
        return iArr;
    }

    // Hashes the quantized progress of the animations so gradients can be reused from the cache.
    private int computeCacheKey() {
        // Quantizes each animation's progress to a step index; for example, progress 0.25 with 100
        // steps rounds to 25.
        int round = Math.round(this.startPoint.getFloatValue() * ((float) this.cacheSteps));
        int round2 = Math.round(this.endPoint.getFloatValue() * ((float) this.cacheSteps));
        int round3 = Math.round(this.gradientColor.getFloatValue() * ((float) this.cacheSteps));
        int i = 17;
        // Zero indices are skipped so that a factor at the very start of its progress does not
        // zero the whole key. Example: start 25, end 50 and color 0 give 17*31*25 = 13175, then
        // 13175*31*50 = 20421250.
        if (round != 0) {
            i = 17 * 31 * round;
        }
        if (round2 != 0) {
            i = i * 31 * round2;
        }
        return round3 != 0 ? i * 31 * round3 : i;
    }

    private LinearGradient createLinearGradient() {
        int computeCacheKey = computeCacheKey();
        // A cached shader is reused while the quantized progress is unchanged, so progress changes
        // within one step draw the same gradient.
        LinearGradient linearGradient = (LinearGradient) this.linearGradientCache.get((long) computeCacheKey);
        if (linearGradient != null) {
            return linearGradient;
        }
        PointF pointF = (PointF) this.startPoint.getValue();
        PointF pointF2 = (PointF) this.endPoint.getValue();
        GradientColor gradientColor = (GradientColor) this.gradientColor.getValue();
        // CLAMP extends the first and last colors beyond the start and end points.
        LinearGradient linearGradient2 = new LinearGradient(pointF.x, pointF.y, pointF2.x, pointF2.y, resolveColors(gradientColor.getColors()), gradientColor.getPositions(), Shader.TileMode.CLAMP);
        this.linearGradientCache.put((long) computeCacheKey, linearGradient2);
        return linearGradient2;
    }

    private RadialGradient createRadialGradient() {
        int computeCacheKey = computeCacheKey();
        RadialGradient radialGradient = (RadialGradient) this.radialGradientCache.get((long) computeCacheKey);
        if (radialGradient != null) {
            return radialGradient;
        }
        PointF pointF = (PointF) this.startPoint.getValue();
        PointF pointF2 = (PointF) this.endPoint.getValue();
        GradientColor gradientColor = (GradientColor) this.gradientColor.getValue();
        int[] resolveColors = resolveColors(gradientColor.getColors());
        float[] positions = gradientColor.getPositions();
        float f = pointF.x;
        float f2 = pointF.y;
        // The start point is the center and the radius is its distance to the end point; for
        // example, start (0,0) and end (3,4) give 5.
        float hypot = (float) Math.hypot((double) (pointF2.x - f), (double) (pointF2.y - f2));
        if (hypot <= 0.0f) {
            // Android's RadialGradient rejects a non-positive radius, so coincident points get a
            // tiny positive one.
            hypot = 0.001f;
        }
        RadialGradient radialGradient2 = new RadialGradient(f, f2, hypot, resolveColors, positions, Shader.TileMode.CLAMP);
        this.radialGradientCache.put((long) computeCacheKey, radialGradient2);
        return radialGradient2;
    }

    @Override
    public void onValueChanged() {
        // Any animation change, overrides included, schedules a redraw; shaders are rebuilt lazily
        // in draw.
        this.drawable.invalidateSelf();
    }

    @Override
    public void setContents(List list, List list2) {
        // Only the second list is scanned, and only PathContent entries are kept; anything else is
        // ignored.
        for (int i = 0; i < list2.size(); i++) {
            ContentModel contentModel = (ContentModel) list2.get(i);
            if (contentModel instanceof PathContent) {
                this.contentPaths.add((PathContent) contentModel);
            }
        }
    }

    @Override
    public void getBounds(RectF rectF, Matrix matrix, boolean z) {
        this.path.reset();
        for (int i = 0; i < this.contentPaths.size(); i++) {
            // Paths are added in transformed space, so the bounds match what draw fills.
            this.path.addPath(this.contentPaths.get(i).getPath(), matrix);
        }
        this.path.computeBounds(rectF, false);
        // Outsets the bounds by one unit on every side; for example, 10,10,20,20 becomes
        // 9,9,21,21.
        rectF.set(rectF.left - 1.0f, rectF.top - 1.0f, rectF.right + 1.0f, rectF.bottom + 1.0f);
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, int i) {
        // A hidden fill draws nothing and opens no trace section.
        if (!this.hidden) {
            TraceCompat.beginSection("GradientFillContent#draw");
            // Reset first so paths merged for the previous frame are not drawn again.
            this.path.reset();
            for (int i2 = 0; i2 < this.contentPaths.size(); i2++) {
                this.path.addPath(this.contentPaths.get(i2).getPath(), matrix);
            }
            this.path.computeBounds(this.bounds, false);
            Shader shader = this.gradientType == GradientType.LINEAR ? createLinearGradient() : createRadialGradient();
            // Gradient points are in the same content space as the paths, so the same matrix maps
            // both.
            shader.setLocalMatrix(matrix);
            this.paint.setShader(shader);
            BaseKeyframeAnimation baseKeyframeAnimation = this.colorFilterAnimation;
            if (baseKeyframeAnimation != null) {
                this.paint.setColorFilter((ColorFilter) baseKeyframeAnimation.getValue());
            }
            BaseKeyframeAnimation baseKeyframeAnimation2 = this.blurAnimation;
            if (baseKeyframeAnimation2 != null) {
                float floatValue = ((Float) baseKeyframeAnimation2.getValue()).floatValue();
                // A zero radius removes the filter, and an unchanged nonzero radius keeps the
                // existing one.
                if (floatValue == 0.0f) {
                    this.paint.setMaskFilter(null);
                } else if (floatValue != this.blurRadius) {
                    this.paint.setMaskFilter(new BlurMaskFilter(floatValue, BlurMaskFilter.Blur.NORMAL));
                }
                this.blurRadius = floatValue;
            }
            DashPatternContent dashPatternContent2 = this.dashPatternContent;
            if (dashPatternContent2 != null) {
                dashPatternContent2.applyTo(this.paint);
            }
            // Combines the parent alpha (0 to 255) with opacity (0 to 100). For example, parent
            // 255 and opacity 50 give 0.5 * 255 = 127.5, which truncates to 127 and is then
            // clamped to 0..255.
            this.paint.setAlpha(MiscUtils.clamp((int) ((((((float) i) / 255.0f) * ((float) ((Integer) this.opacity.getValue()).intValue())) / 100.0f) * 255.0f), 0, 255));
            canvas.drawPath(this.path, this.paint);
            // Paired with the beginSection above; both run only for visible fills.
            TraceCompat.endSection("GradientFillContent#draw");
        }
    }

    /**
     * Routes a value override by property key, comparing keys by identity against DrawConstants;
     * an unrecognized key is ignored.
     */
    @Override
    public void addValueCallback(Object t, ResultHolder2 oplusAnimatorActivity) {
        if (t == DrawConstants.MODE_FOUR) {
            // Opacity keeps its keyframe animation and only gains a callback.
            this.opacity.setValueCallback(oplusAnimatorActivity);
        } else if (t == DrawConstants.DEFAULT_COLOR_FILTER) {
            BaseKeyframeAnimation baseKeyframeAnimation = this.colorFilterAnimation;
            if (baseKeyframeAnimation != null) {
                // The previous filter animation is removed from the layer before it is replaced or
                // cleared, so the layer never advances a stale one.
                this.layer.removeAnimation(baseKeyframeAnimation);
            }
            if (oplusAnimatorActivity == null) {
                this.colorFilterAnimation = null;
                // The filter must also be cleared from the paint, because draw only sets it while
                // an animation exists and would otherwise keep the old one.
                this.paint.setColorFilter(null);
                return;
            }
            ValueCallbackKeyframeAnimation valueCallbackKeyframeAnimation = new ValueCallbackKeyframeAnimation(oplusAnimatorActivity);
            this.colorFilterAnimation = valueCallbackKeyframeAnimation;
            valueCallbackKeyframeAnimation.addUpdateListener(this);
            this.layer.addAnimation(this.colorFilterAnimation);
        } else if (t == DrawConstants.EMPTY_INTEGER_ARRAY) {
            BaseKeyframeAnimation valueCallbackKeyframeAnimation2 = this.colorsAnimation;
            if (valueCallbackKeyframeAnimation2 != null) {
                this.layer.removeAnimation(valueCallbackKeyframeAnimation2);
            }
            // Cached shaders hold the old colors, so both caches are dropped whenever the color
            // override is set or cleared.
            this.linearGradientCache.clear();
            this.radialGradientCache.clear();
            if (oplusAnimatorActivity == null) {
                this.colorsAnimation = null;
                return;
            }
            ValueCallbackKeyframeAnimation valueCallbackKeyframeAnimation3 = new ValueCallbackKeyframeAnimation(oplusAnimatorActivity);
            this.colorsAnimation = valueCallbackKeyframeAnimation3;
            valueCallbackKeyframeAnimation3.addUpdateListener(this);
            this.layer.addAnimation(this.colorsAnimation);
        } else if (t == DrawConstants.SIZE_XXLARGE) {
            BaseKeyframeAnimation baseKeyframeAnimation2 = this.blurAnimation;
            if (baseKeyframeAnimation2 != null) {
                // An existing blur animation just gets the callback. Otherwise a callback-only
                // animation is created, so blur applies even when the layer had no blur effect.
                baseKeyframeAnimation2.setValueCallback(oplusAnimatorActivity);
                return;
            }
            ValueCallbackKeyframeAnimation valueCallbackKeyframeAnimation4 = new ValueCallbackKeyframeAnimation(oplusAnimatorActivity);
            this.blurAnimation = valueCallbackKeyframeAnimation4;
            valueCallbackKeyframeAnimation4.addUpdateListener(this);
            this.layer.addAnimation(this.blurAnimation);
        } else if (t == DrawConstants.MODE_FIVE) {
            // This and the following shadow overrides apply only when the layer had a drop shadow
            // effect; otherwise they are ignored.
            DashPatternContent dashPatternContent2 = this.dashPatternContent;
            if (dashPatternContent2 != null) {
                dashPatternContent2.setColorCallback(oplusAnimatorActivity);
            }
        } else if (t == DrawConstants.SIZE_LARGE_ALIAS) {
            DashPatternContent dashPatternContent3 = this.dashPatternContent;
            if (dashPatternContent3 != null) {
                dashPatternContent3.setOpacityCallback(oplusAnimatorActivity);
            }
        } else if (t == DrawConstants.SIZE_XLARGE_ALIAS) {
            DashPatternContent dashPatternContent4 = this.dashPatternContent;
            if (dashPatternContent4 != null) {
                dashPatternContent4.setDirectionCallback(oplusAnimatorActivity);
            }
        } else if (t == DrawConstants.SIZE_XXLARGE_ALIAS) {
            DashPatternContent dashPatternContent5 = this.dashPatternContent;
            if (dashPatternContent5 != null) {
                dashPatternContent5.setDistanceCallback(oplusAnimatorActivity);
            }
        } else if (t == DrawConstants.VALUE_18F) {
            DashPatternContent dashPatternContent6 = this.dashPatternContent;
            if (dashPatternContent6 != null) {
                dashPatternContent6.setRadiusCallback(oplusAnimatorActivity);
            }
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int i, List list, KeyPath keyPath2) {
        // Delegates key path matching to MiscUtils, passing this object as the element being
        // resolved.
        MiscUtils.resolveKeyPath(keyPath, i, list, keyPath2, this);
    }
}
