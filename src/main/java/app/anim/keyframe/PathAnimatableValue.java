/*
 * Normalizes each keyframe on construction so that the d() arrays of its b and c values line up.
 * It then animates the list with a y4.e_2.
 */
package app.anim.keyframe;

import java.util.Arrays;
import java.util.List;

public class PathAnimatableValue extends BaseAnimatableValue {
    public PathAnimatableValue(List<i5.c_2> list) {
        super(normalizeKeyframes(list));
    }

    /**
     * A null b or c, or d() arrays of equal length, leave the keyframe unchanged and return the
     * same object.
     */
    private static i5.c_2 normalizeKeyframe(i5.c_2 keyframe) {
        c5.d_2 startValue = (c5.d_2) keyframe.b;
        c5.d_2 endValue = (c5.d_2) keyframe.c;
        // Both ends get resampled onto one shared set of positions when their sizes differ
        if (startValue != null && endValue != null && startValue.d().length != endValue.d().length) {
            float[] times = mergeTimes(startValue.d(), endValue.d());
            return keyframe.b(startValue.a(times), endValue.a(times));
        }
        return keyframe;
    }

    /**
     * Replaces entries in the caller's own list in place and returns that same list, so the list
     * passed in must support set.
     */
    private static List<i5.c_2> normalizeKeyframes(List<i5.c_2> keyframes) {
        for (int i = 0; i < keyframes.size(); i++) {
            keyframes.set(i, normalizeKeyframe(keyframes.get(i)));
        }
        return keyframes;
    }

    /**
     * Example: {0, 0.5, 1} and {0, 0.25, 1} sort to {0, 0, 0.25, 0.5, 1, 1} and collapse to {0,
     * 0.25, 0.5, 1}.
     */
    static float[] mergeTimes(float[] first, float[] second) {
        int len = first.length + second.length;
        float[] merged = new float[len];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        Arrays.sort(merged);
        // Collapse repeated values of the sorted array
        float last = Float.NaN;
        int count = 0;
        for (int i = 0; i < len; i++) {
            float value = merged[i];
            // Starting last at NaN makes this test true for the first element, since NaN compares
            // unequal to everything.
            if (value != last) {
                merged[count] = value;
                count++;
                last = merged[i];
            }
        }
        return Arrays.copyOfRange(merged, 0, count);
    }

    @Override
    public y4.a_2 createAnimation() {
        return new y4.e_2(keyframes);
    }
}
