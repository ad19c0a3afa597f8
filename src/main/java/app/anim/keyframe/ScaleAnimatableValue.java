package app.anim.keyframe;

import java.util.List;

/**
 * Keyframe list whose createAnimation returns a new y4.l_2 built from those keyframes on each
 * call.
 */
public class ScaleAnimatableValue extends BaseAnimatableValue {
    public ScaleAnimatableValue(List<i5.c_2> keyframes) {
        super(keyframes);
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.l_2(keyframes);
    }
}
