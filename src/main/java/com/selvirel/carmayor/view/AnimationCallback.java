package com.selvirel.carmayor.view;

import android.view.View;

/**
 * What RequirementsSelectFragment does once a tapped view has finished its leaving animation.
 */
interface AnimationCallback {

	void onAnimationEnd(View v);
}
