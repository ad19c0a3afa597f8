/*
 * Picks its animation from the first keyframe: y4.k_2 when that keyframe's i() is true, else
 * y4.j_2.
 */
package app.anim.keyframe;

import java.util.List;

public class KeyframeAnimatableValue implements AnimatableValue {
    private final List<i5.c_2> keyframes;

    public KeyframeAnimatableValue(List<i5.c_2> list) {
        this.keyframes = list;
    }

    /**
     * An empty list throws IndexOutOfBoundsException here, since get(0) is called unconditionally.
     */
    @Override
    public y4.a_2 createAnimation() {
        if (keyframes.get(0).i()) {
            return new y4.k_2(keyframes);
        }
        return new y4.j_2(keyframes);
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    /**
     * Unlike BaseAnimatableValue, an empty list does not count as static here.
     */
    @Override
    public boolean isStatic() {
        return keyframes.size() == 1 && keyframes.get(0).i();
    }
}
