package app.anim.keyframe;

import java.util.List;

import y4.o_2;

/**
 * Keyframe list animated by a new y4.o_2; the narrowed return type lets callers use it without a
 * cast.
 */
public class ShapeAnimatableValue extends BaseAnimatableValue  {

    public ShapeAnimatableValue(List<i5.c_2> list) {
        super(list);
    }

    @Override
    public o_2 createAnimation() {
        return new o_2(this.keyframes);
    }
}
