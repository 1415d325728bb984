/*
 * Builds a layer's 2D transform from keyframe animations for anchor point, position, scale,
 * rotation, skew and skew axis, and carries three opacity animations alongside. The constructor
 * creates an animation for each part the TransformSpec defines and leaves the rest null.
 * setValueCallback can later fill a null part with a callback-driven animation or attach a
 * callback to an existing one. setProgress moves every animation to the same progress, and then
 * getMatrix or getMatrixForProgress reads the current values into one shared matrix. Both methods
 * reset and return that same instance, so a later call overwrites the earlier result.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.oplus.anim.model.layer.AnimationLayer;

import java.util.Collections;

public class TransformHolder {
   /**
    * Reused as the result of getMatrix and getMatrixForProgress and reset at the start of each.
    */
   public final Matrix matrix = new Matrix();
   public KeyframeAnimation anchorPoint;
   public KeyframeAnimation positionAnimation;
   public KeyframeAnimation scaleAnimation;
   public KeyframeAnimation rotationAnimation;
   public FloatKeyframeAnimation skewAnimation;
   /**
    * Scratch matrix for the rotation onto the skew axis.
    */
   public final Matrix rotationMatrix;
   public final Matrix skewMatrix;
   /**
    * Starts as the rotation back from the skew axis and, after the preConcat calls, holds the
    * whole rotate, skew and rotate-back product.
    */
   public final Matrix skewCombined;
   /**
    * Row-major 3x3 buffer in Matrix.setValues order, refilled for each of the three skew matrices.
    */
   public final float[] matrixValues;
   public FloatKeyframeAnimation skewAxisAnimation;
   public KeyframeAnimation opacity;
   public KeyframeAnimation startOpacity;
   public KeyframeAnimation endOpacity;

   public TransformHolder(TransformSpec transform) {
      KeyframeAnimation animation;
      FloatKeyframeAnimation skew;
      // Each part is optional in the spec; a missing part leaves its field null, and getMatrix
      // skips that step.
      if (transform.getAnchorPoint() == null) {
         animation = null;
      } else {
         animation = transform.getAnchorPoint().createAnimation();
      }

      this.anchorPoint = animation;
      if (transform.getPosition() == null) {
         animation = null;
      } else {
         animation = transform.getPosition().createAnimation();
      }

      this.positionAnimation = animation;
      if (transform.getScale() == null) {
         animation = null;
      } else {
         animation = transform.getScale().createAnimation();
      }

      this.scaleAnimation = animation;
      if (transform.getRotation() == null) {
         animation = null;
      } else {
         animation = transform.getRotation().createAnimation();
      }

      this.rotationAnimation = animation;
      if (transform.getSkew() == null) {
         skew = null;
      } else {
         skew = (FloatKeyframeAnimation)transform.getSkew().createAnimation();
      }

      this.skewAnimation = skew;
      // The skew scratch matrices and the 9-value buffer are always allocated, since a skew
      // callback may add a skew animation later. The skew step in getMatrix uses them.
      this.rotationMatrix = new Matrix();
      this.skewMatrix = new Matrix();
      this.skewCombined = new Matrix();
      this.matrixValues = new float[9];

      if (transform.getSkewAngle() == null) {
         skew = null;
      } else {
         skew = (FloatKeyframeAnimation)transform.getSkewAngle().createAnimation();
      }

      this.skewAxisAnimation = skew;
      // Unlike the other parts, opacity is assigned only when present and otherwise keeps the
      // field's default null.
      if (transform.getOpacity() != null) {
         this.opacity = transform.getOpacity().createAnimation();
      }

      if (transform.getStartOpacity() != null) {
         this.startOpacity = transform.getStartOpacity().createAnimation();
      } else {
         this.startOpacity = null;
      }

      if (transform.getEndOpacity() != null) {
         this.endOpacity = transform.getEndOpacity().createAnimation();
      } else {
         this.endOpacity = null;
      }

   }

   /**
    * Needs matrixValues, which is always allocated at construction.
    */
   public final void resetMatrixValues() {
      for(int index = 0; index < 9; ++index) {
         this.matrixValues[index] = 0.0F;
      }

   }

   public void addAnimationsTo(AnimationLayer layer) {
      // Passes each of the nine animations to the layer, whether null or not.
      layer.addAnimation(this.opacity);
      layer.addAnimation(this.startOpacity);
      layer.addAnimation(this.endOpacity);
      layer.addAnimation(this.anchorPoint);
      layer.addAnimation(this.positionAnimation);
      layer.addAnimation(this.scaleAnimation);
      layer.addAnimation(this.rotationAnimation);
      layer.addAnimation(this.skewAnimation);
      layer.addAnimation(this.skewAxisAnimation);
   }

   public void addUpdateListener(KeyframeAnimation.AnimationListener updateListener) {
      // Null parts are skipped, so the listener reaches only the animations that exist now; parts
      // that setValueCallback creates later do not get it.
      if (this.opacity != null) {
         this.opacity.addUpdateListener(updateListener);
      }

      if (this.startOpacity != null) {
         this.startOpacity.addUpdateListener(updateListener);
      }

      if (this.endOpacity != null) {
         this.endOpacity.addUpdateListener(updateListener);
      }

      if (this.anchorPoint != null) {
         this.anchorPoint.addUpdateListener(updateListener);
      }

      if (this.positionAnimation != null) {
         this.positionAnimation.addUpdateListener(updateListener);
      }

      if (this.scaleAnimation != null) {
         this.scaleAnimation.addUpdateListener(updateListener);
      }

      if (this.rotationAnimation != null) {
         this.rotationAnimation.addUpdateListener(updateListener);
      }

      if (this.skewAnimation != null) {
         this.skewAnimation.addUpdateListener(updateListener);
      }

      if (this.skewAxisAnimation != null) {
         this.skewAxisAnimation.addUpdateListener(updateListener);
      }

   }

   public KeyframeAnimation getEndOpacity() {
      return this.endOpacity;
   }

   public Matrix getMatrix() {
      // Each step is a pre-operation, so points go through the steps in reverse order of the code:
      // they are shifted by minus the anchor, then scaled, skewed and rotated, and finally moved
      // to the position.
      this.matrix.reset();
      if (this.positionAnimation != null) {
         PointF position = (PointF)this.positionAnimation.getValue();
         // A null position and a zero offset are both skipped, since translating by zero changes
         // nothing.
         if (position != null && (position.x != 0.0F || position.y != 0.0F)) {
            this.matrix.preTranslate(position.x, position.y);
         }
      }

      if (this.rotationAnimation != null) {
         float rotation;
         // A callback-driven rotation gives its value through getValue, while a keyframe rotation
         // is read as a float through getCurrentValue.
         if (this.rotationAnimation instanceof ValueCallbackAnimation) {
            rotation = (Float)this.rotationAnimation.getValue();
         } else {
            rotation = ((FloatKeyframeAnimation)this.rotationAnimation).getCurrentValue();
         }

         if (rotation != 0.0F) {
            this.matrix.preRotate(rotation);
         }
      }

      // Skew: rotate onto the skew axis, skew, then rotate back.
      if (this.skewAnimation != null) {
         float cos;
         // The rotation angle is 90 minus the skew axis value. With no axis animation, the fixed
         // cos 0 and sin 1 match an axis value of 0, since cos 90° = 0 and sin 90° = 1.
         if (this.skewAxisAnimation == null) {
            cos = 0.0F;
         } else {
            cos = (float)Math.cos(Math.toRadians(-this.skewAxisAnimation.getCurrentValue() + 90.0F));
         }

         float sin;
         if (this.skewAxisAnimation == null) {
            sin = 1.0F;
         } else {
            sin = (float)Math.sin(Math.toRadians(-this.skewAxisAnimation.getCurrentValue() + 90.0F));
         }

         // Example: with axis 0 and a skew of 45 degrees, tan is 1 and the combined matrix maps
         // (x, y) to (x - y, y), a horizontal shear.
         float tan = (float)Math.tan(Math.toRadians(this.skewAnimation.getCurrentValue()));
         this.resetMatrixValues();
         this.matrixValues[0] = cos;
         this.matrixValues[1] = sin;
         this.matrixValues[3] = -sin;
         this.matrixValues[4] = cos;
         this.matrixValues[8] = 1.0F;
         this.rotationMatrix.setValues(this.matrixValues);
         this.resetMatrixValues();
         this.matrixValues[0] = 1.0F;
         this.matrixValues[3] = tan;
         this.matrixValues[4] = 1.0F;
         this.matrixValues[8] = 1.0F;
         this.skewMatrix.setValues(this.matrixValues);
         this.resetMatrixValues();
         this.matrixValues[0] = cos;
         this.matrixValues[1] = -sin;
         this.matrixValues[3] = sin;
         this.matrixValues[4] = cos;
         this.matrixValues[8] = 1.0F;
         this.skewCombined.setValues(this.matrixValues);
         // preConcat applies its argument first, so points go through rotationMatrix, then
         // skewMatrix, then the rotation back held in skewCombined.
         this.skewMatrix.preConcat(this.rotationMatrix);
         this.skewCombined.preConcat(this.skewMatrix);
         this.matrix.preConcat(this.skewCombined);
      }

      if (this.scaleAnimation != null) {
         ScaleValue scale = (ScaleValue)this.scaleAnimation.getValue();
         if (scale.getScaleX() != 1.0F || scale.getScaleY() != 1.0F) {
            this.matrix.preScale(scale.getScaleX(), scale.getScaleY());
         }
      }

      if (this.anchorPoint != null) {
         PointF anchor = (PointF)this.anchorPoint.getValue();
         if (anchor != null && (anchor.x != 0.0F || anchor.y != 0.0F)) {
            // Translating by minus the anchor first makes scale, skew and rotation act about the
            // anchor point.
            this.matrix.preTranslate(-anchor.x, -anchor.y);
         }
      }

      return this.matrix;
   }

   /**
    * Moves the transform from identity toward the full position, scale and rotation, without skew:
    * position grows linearly, scale as a power of progress, and rotation linearly about the
    * anchor. Example: progress 0.5 with position (100, 40), scale 4 and rotation 90 gives a
    * translation of (50, 20), a scale of pow(4, 0.5) = 2 and a 45 degree turn; progress 0 gives
    * the identity.
    */
   public Matrix getMatrixForProgress(float progress) {
      PointF point;
      if (this.positionAnimation == null) {
         point = null;
      } else {
         point = (PointF)this.positionAnimation.getValue();
      }

      ScaleValue scale;
      if (this.scaleAnimation == null) {
         scale = null;
      } else {
         scale = (ScaleValue)this.scaleAnimation.getValue();
      }

      this.matrix.reset();
      if (point != null) {
         this.matrix.preTranslate(point.x * progress, point.y * progress);
      }

      if (scale != null) {
         this.matrix.preScale((float)Math.pow(scale.getScaleX(), progress), (float)Math.pow(scale.getScaleY(), progress));
      }

      if (this.rotationAnimation != null) {
         float rotation = (Float)this.rotationAnimation.getValue();
         if (this.anchorPoint == null) {
            point = null;
         } else {
            point = (PointF)this.anchorPoint.getValue();
         }

         Matrix target = this.matrix;
         rotation *= progress;
         float pivotY = 0.0F;
         float pivotX;
         // Without an anchor, the rotation pivots on the origin.
         if (point == null) {
            pivotX = 0.0F;
         } else {
            pivotX = point.x;
         }

         if (point != null) {
            pivotY = point.y;
         }

         target.preRotate(rotation, pivotX, pivotY);
      }

      return this.matrix;
   }

   public KeyframeAnimation getOpacity() {
      return this.opacity;
   }

   public KeyframeAnimation getStartOpacity() {
      return this.startOpacity;
   }

   /**
    * Every animation that exists gets the same progress; getMatrix and the opacity getters then
    * read the values it produces.
    */
   public void setProgress(float progress) {
      if (this.opacity != null) {
         this.opacity.setProgress(progress);
      }

      if (this.startOpacity != null) {
         this.startOpacity.setProgress(progress);
      }

      if (this.endOpacity != null) {
         this.endOpacity.setProgress(progress);
      }

      if (this.anchorPoint != null) {
         this.anchorPoint.setProgress(progress);
      }

      if (this.positionAnimation != null) {
         this.positionAnimation.setProgress(progress);
      }

      if (this.scaleAnimation != null) {
         this.scaleAnimation.setProgress(progress);
      }

      if (this.rotationAnimation != null) {
         this.rotationAnimation.setProgress(progress);
      }

      if (this.skewAnimation != null) {
         this.skewAnimation.setProgress(progress);
      }

      if (this.skewAxisAnimation != null) {
         this.skewAxisAnimation.setProgress(progress);
      }

   }

   /**
    * Keys are matched by identity against DrawConstants. A matched key either wraps a null part in
    * a new ValueCallbackAnimation with a starting value or attaches the callback to the existing
    * animation. The two split-position keys apply only when the position is a
    * SplitPositionAnimation and otherwise go on to the remaining checks. Returns true when the key
    * was handled and false otherwise.
    */
   public boolean setValueCallback(Object property, ResultHolder2 callback) {
      if (property == DrawConstants.SCRATCH_POINT_A) {
         if (this.anchorPoint == null) {
            this.anchorPoint = new ValueCallbackAnimation(callback, new PointF());
         } else {
            this.anchorPoint.setValueCallback(callback);
         }
      } else if (property == DrawConstants.SCRATCH_POINT_B) {
         if (this.positionAnimation == null) {
            this.positionAnimation = new ValueCallbackAnimation(callback, new PointF());
         } else {
            this.positionAnimation.setValueCallback(callback);
         }
      } else if (property == DrawConstants.SIZE_LARGE && this.positionAnimation instanceof SplitPositionAnimation) {
         ((SplitPositionAnimation)this.positionAnimation).setXValueCallback(callback);
      } else if (property == DrawConstants.SIZE_XLARGE && this.positionAnimation instanceof SplitPositionAnimation) {
         ((SplitPositionAnimation)this.positionAnimation).setYValueCallback(callback);
      } else if (property == DrawConstants.SCRATCH_HELPER) {
         if (this.scaleAnimation == null) {
            this.scaleAnimation = new ValueCallbackAnimation(callback, new ScaleValue());
         } else {
            this.scaleAnimation.setValueCallback(callback);
         }
      } else if (property == DrawConstants.ONE_FLOAT) {
         if (this.rotationAnimation == null) {
            this.rotationAnimation = new ValueCallbackAnimation(callback, 0.0F);
         } else {
            this.rotationAnimation.setValueCallback(callback);
         }
      } else if (property == DrawConstants.MODE_THREE) {
         if (this.opacity == null) {
            // Opacity starts at the integer 100, while start and end opacity start at the float
            // 100.0.
            this.opacity = new ValueCallbackAnimation(callback, 100);
         } else {
            this.opacity.setValueCallback(callback);
         }
      } else if (property == DrawConstants.VALUE_12F) {
         if (this.startOpacity == null) {
            this.startOpacity = new ValueCallbackAnimation(callback, 100.0F);
         } else {
            this.startOpacity.setValueCallback(callback);
         }
      } else if (property == DrawConstants.VALUE_12_1F) {
         if (this.endOpacity == null) {
            this.endOpacity = new ValueCallbackAnimation(callback, 100.0F);
         } else {
            this.endOpacity.setValueCallback(callback);
         }
      } else if (property == DrawConstants.DEFAULT_OFFSET) {
         if (this.skewAnimation == null) {
            // A skew part gets a FloatKeyframeAnimation with a single keyframe at 0 instead of a
            // ValueCallbackAnimation, so getMatrix can keep reading it through getCurrentValue.
            // The callback is set whether the animation is new or already existed.
            this.skewAnimation = new FloatKeyframeAnimation(Collections.singletonList(new ValueKeyframe(0.0F)));
         }

         this.skewAnimation.setValueCallback(callback);
      } else {
         // Any key not matched so far returns false here, since the skew axis is the last key
         // handled.
         if (property != DrawConstants.DEFAULT_SPACING) {
            return false;
         }

         if (this.skewAxisAnimation == null) {
            this.skewAxisAnimation = new FloatKeyframeAnimation(Collections.singletonList(new ValueKeyframe(0.0F)));
         }

         this.skewAxisAnimation.setValueCallback(callback);
      }

      return true;
   }
}
