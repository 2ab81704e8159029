package com.norvavik.blepb.common.ui.widget.viewflow;

import android.view.View;

/**
 * A flow of views; here only the listener that its {@link FlowIndicator} implements.
 */
public class ViewFlow {

    /**
     * Told when the flow has switched to another view.
     */
    public interface ViewSwitchListener {

        /**
         * @param view
         *            The view now shown.
         * @param position
         *            Number of the view now shown.
         */
        void onSwitched(View view, int position);
    }
}
