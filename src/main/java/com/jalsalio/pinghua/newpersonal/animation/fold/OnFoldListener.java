/*
 * Callbacks a fold animation reports to at start, each step and end.
 */
package com.jalsalio.pinghua.newpersonal.animation.fold;

public interface OnFoldListener {
	void onFoldingState(float density, float corner);

	void onEndFold(float density);

	void onStartFold(float density);
}
