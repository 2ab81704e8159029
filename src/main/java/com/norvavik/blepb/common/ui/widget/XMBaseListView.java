/*
 * A ListView whose three constructors only forward to ListView, with touch dispatch wrapped so an
 * index error does not propagate to the caller.
 */
package com.norvavik.blepb.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 忽略触摸分发时抛出的越界异常
 */
public class XMBaseListView extends ListView {
	
	public XMBaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public XMBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XMBaseListView(Context context) {
		super(context);
	}
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The result stays false when super throws, so a swallowed index exception reports the
		// touch as not consumed.
		boolean result=false;
		try {
			result=super.dispatchTouchEvent(ev);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (IndexOutOfBoundsException e) {
		}
		return result;
	}
}
