package com.norvavik.blepb.common.ui.widget.viewflow;

/**
 * Indicates the number of steps the flow has.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * @param h
	 *            Distance of the left display edge to the left scroll edge in
	 *            pixel.
	 * @param v
	 *            Distance of the upper display edge to the top scroll edge in
	 *            pixel.
	 * @param oldh
	 *            Old h value.
	 * @param oldv
	 *            Old v value.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);

	/**
	 * @param position
	 *            Number of the view to be set as active.
	 */
	void onItemClick(int position);

	/**
	 * Set the viewflow, this view belongs to.
	 */
	void setViewFlow(ViewFlow view);

}
