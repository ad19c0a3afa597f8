// Stand-in for the UI library's fade-out easing curve com.coui.appcompat.animation.COUIOutEaseInterpolator.
package com.coui.appcompat.animation;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class COUIOutEaseInterpolator extends LinearOutSlowInInterpolator {
}
