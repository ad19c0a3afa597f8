/*
 * Keyframe list whose createAnimation returns a new y4.d_2 built from those keyframes on each
 * call.
 */
package app.anim.keyframe;

import java.util.List;

public class FloatAnimatableValue extends BaseAnimatableValue {
    public FloatAnimatableValue(List<i5.c_2> keyframes) {
        super(keyframes);
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.d_2(keyframes);
    }
}
