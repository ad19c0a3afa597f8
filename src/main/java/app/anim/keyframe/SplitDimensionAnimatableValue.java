/*
 * Combines separate x and y float values: each createAnimation builds fresh animations for both
 * axes and joins them in a y4.n_2.
 */
package app.anim.keyframe;

import java.util.List;

public class SplitDimensionAnimatableValue implements AnimatableValue {
    private final FloatAnimatableValue xKeyframes;
    private final FloatAnimatableValue yKeyframes;

    public SplitDimensionAnimatableValue(FloatAnimatableValue x, FloatAnimatableValue y) {
        this.xKeyframes = x;
        this.yKeyframes = y;
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.n_2(xKeyframes.createAnimation(), yKeyframes.createAnimation());
    }

    /**
     * Always throws, so generic code that calls getKeyframes on an AnimatableValue must not
     * receive this type.
     */
    @Override
    public List getKeyframes() {
        throw new UnsupportedOperationException("Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    @Override
    public boolean isStatic() {
        return xKeyframes.isStatic() && yKeyframes.isStatic();
    }
}
