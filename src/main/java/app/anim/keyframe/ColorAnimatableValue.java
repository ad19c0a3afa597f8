/*
 * Keyframe list whose createAnimation returns a new y4.f_2 built from those keyframes.
 */
package app.anim.keyframe;

import java.util.List;

public class ColorAnimatableValue extends BaseAnimatableValue {
    public ColorAnimatableValue(List<i5.c_2> list) {
        super(list);
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.f_2(keyframes);
    }
}
