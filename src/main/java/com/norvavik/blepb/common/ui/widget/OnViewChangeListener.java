/*
 * Single-method callback that hands an int view value to its implementer.
 */
package com.norvavik.blepb.common.ui.widget;

public interface OnViewChangeListener {
    
    public void OnViewChange(int view);
    
}
