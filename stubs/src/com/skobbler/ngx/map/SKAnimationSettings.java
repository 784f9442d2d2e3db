/* Stand-in for the offline map SDK (com.skobbler.ngx): pin animations, only passed through (nothing is drawn). */
package com.skobbler.ngx.map;

public class SKAnimationSettings {

    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();

    public static final SKAnimationSettings ANIMATION_PULSE_CCP = new SKAnimationSettings();
}
