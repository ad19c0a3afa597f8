/*
 * Holds the animatable parts of a transform: anchor, position, scale, rotation, opacity, skew,
 * skew angle, and start and end opacity. Each is fixed at construction and read back through plain
 * getters. createTransform hands this whole object to a new y4.p_2.
 */
package app.anim.keyframe;

import com.oplus.anim.o_2;

import y4.p_2;

public class AnimatableTransform implements c5.c_2 {
    private final KeyframeAnimatableValue anchor;
    private final AnimatableValue position;
    private final ScaleAnimatableValue scale;
    private final FloatAnimatableValue rotation;
    private final ColorAnimatableValue opacity;
    private final FloatAnimatableValue skew;
    private final FloatAnimatableValue skewAngle;
    private final FloatAnimatableValue startOpacity;
    private final FloatAnimatableValue endOpacity;

    /**
     * Every component is null here, so code reading the getters of such an instance must handle
     * null for each of the nine values.
     */
    public AnimatableTransform() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public AnimatableTransform(KeyframeAnimatableValue anchor, AnimatableValue position, ScaleAnimatableValue scale,
                               FloatAnimatableValue rotation, ColorAnimatableValue opacity, FloatAnimatableValue skew, FloatAnimatableValue skewAngle,
                               FloatAnimatableValue startOpacity, FloatAnimatableValue endOpacity) {
        this.anchor = anchor;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }

    /**
     * Returns null for every argument, so this class supplies no content through this interface
     * method.
     */
    @Override
    public x4.c_2 a(o_2 drawable, com.oplus.anim.a_2 layer, d5.b_2 parentLayer) {
        return null;
    }

    /**
     * Each call builds a new y4.p_2 around this same instance rather than reusing an earlier one.
     */
    public p_2 createTransform() {
        return new p_2(this);
    }

    public KeyframeAnimatableValue getAnchor() {
        return this.anchor;
    }

    public FloatAnimatableValue getSkewAngle() {
        return this.skewAngle;
    }

    public ColorAnimatableValue getOpacity() {
        return this.opacity;
    }

    public AnimatableValue getPosition() {
        return this.position;
    }

    public FloatAnimatableValue getRotation() {
        return this.rotation;
    }

    public ScaleAnimatableValue getScale() {
        return this.scale;
    }

    public FloatAnimatableValue getStartOpacity() {
        return this.startOpacity;
    }

    public FloatAnimatableValue getEndOpacity() {
        return this.endOpacity;
    }

    public FloatAnimatableValue getSkew() {
        return this.skew;
    }
    
}
