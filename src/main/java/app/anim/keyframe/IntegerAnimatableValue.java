/*
 * Keyframe list whose createAnimation returns a new y4.b_2 built from those keyframes on each
 * call.
 */
package app.anim.keyframe;

import java.util.List;

public class IntegerAnimatableValue extends BaseAnimatableValue {
    public IntegerAnimatableValue(List<i5.c_2> list) {
        super(list);
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.b_2(keyframes);
    }
}
