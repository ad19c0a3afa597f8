// Stand-in for the UI library's move easing curve com.coui.appcompat.animation.COUIMoveEaseInterpolator.
package com.coui.appcompat.animation;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class COUIMoveEaseInterpolator extends FastOutSlowInInterpolator {
}
