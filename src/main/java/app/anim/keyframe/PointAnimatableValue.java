package app.anim.keyframe;

import java.util.List;

/**
 * Keyframe list animated by a new y4.k_2, the same type KeyframeAnimatableValue uses when its
 * first keyframe's i() holds.
 */
public class PointAnimatableValue extends BaseAnimatableValue {
    public PointAnimatableValue(List<i5.c_2> keyframes) {
        super(keyframes);
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.k_2(keyframes);
    }
}
