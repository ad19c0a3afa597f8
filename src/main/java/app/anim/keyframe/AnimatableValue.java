/*
 * Contract for keyframe-backed values that build an animation and report their keyframes and
 * whether they are static.
 */
package app.anim.keyframe;

import java.util.List;

public interface AnimatableValue {
    y4.a_2 createAnimation();

    List<i5.c_2> getKeyframes();

    boolean isStatic();
}
