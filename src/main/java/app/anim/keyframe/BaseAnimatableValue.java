/*
 * Stores a keyframe list and derives isStatic and toString from it, so subclasses supply only
 * createAnimation.
 */
package app.anim.keyframe;

import java.util.Arrays;
import java.util.List;

abstract class BaseAnimatableValue implements AnimatableValue {
    final List<i5.c_2> keyframes;

    BaseAnimatableValue(List<i5.c_2> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List getKeyframes() {
        return keyframes;
    }

    /**
     * True for an empty list, or for exactly one keyframe whose i() is true; two or more keyframes
     * never count as static.
     */
    @Override
    public boolean isStatic() {
        return keyframes.isEmpty() || (keyframes.size() == 1 && ((i5.c_2) keyframes.get(0)).i());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!keyframes.isEmpty()) {
            builder.append("values=");
            builder.append(Arrays.toString(keyframes.toArray()));
        }
        return builder.toString();
    }
}
