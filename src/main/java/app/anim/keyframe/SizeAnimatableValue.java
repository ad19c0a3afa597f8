package app.anim.keyframe;

import java.util.List;

/**
 * Keyframe list animated by a new y4.m_2, declared as that type so callers need no cast.
 */
public class SizeAnimatableValue extends BaseAnimatableValue {
    public SizeAnimatableValue(List<i5.c_2> list) {
        super(list);
    }

    @Override
    public y4.m_2 createAnimation() {
        return new y4.m_2(keyframes);
    }
}
