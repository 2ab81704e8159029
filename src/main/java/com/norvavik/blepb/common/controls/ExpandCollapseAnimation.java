/*
 * Animates a view's layout height between zero and its full content height, so a panel can slide
 * open or shut. The constructor works out the full height once: for a ListView it sums the rows,
 * and for any other view it measures the view at its parent's width. Each frame,
 * applyTransformation scales that height by the interpolated time. The static expand and collapse
 * helpers clear any running animation, build a 300 ms run and start it on the view.
 */
package com.norvavik.blepb.common.controls;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ExpandCollapseAnimation extends Animation {
    View mView;
    int mTargetHeight;
    boolean mExpand = true;

    /**
     * The expand flag is unboxed here, so a null Boolean throws. The target height is fixed at
     * construction, so content that changes during the run is not followed.
     */
    public ExpandCollapseAnimation(View view, Boolean expand) {
        this.mExpand = expand;

        mView = view;
        if (view instanceof ListView) {
            mTargetHeight = getListViewHeightBasedOnChildren((ListView) view);
        } else {
            // the parent's width, and the height the content wants
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mTargetHeight = view.getMeasuredHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newHeight;
        if(mExpand) {
            // Expanding from a 200 px target at interpolated time 0.25 gives 50 px, while
            // collapsing at the same time gives 150 px.
            newHeight = (int) (mTargetHeight * interpolatedTime);
        }else{
        	
            newHeight = (int) (mTargetHeight * (1 - interpolatedTime));
        }
        // The layout params are changed in place, and requestLayout is what makes the new height
        // take effect on the next layout pass.
        mView.getLayoutParams().height = newHeight;
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    public static void expand(View view) {
        expand(view,null);
    }

    public static void expand(View view, AnimationListener animationListener) {
        view.clearAnimation();

        ExpandCollapseAnimation anim = new ExpandCollapseAnimation(view, true);
        anim.setDuration(300);

        // The height is zeroed before the view becomes visible, so it does not show at full height
        // before the first animated frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);

        anim.setAnimationListener(animationListener);
    }

    public static void collapse(View view) {
        collapse(view,null);
    }

    public static void collapse(View view, AnimationListener animationListener) {
        view.clearAnimation();

        ExpandCollapseAnimation anim = new ExpandCollapseAnimation(view, false);
        anim.setDuration(300);

        // The view stays VISIBLE after the run; it disappears only because its height ends at 0.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);

        anim.setAnimationListener(animationListener);
    }
    
    /**
     * Measures each adapter row with unspecified size specs and sums the heights. It adds one
     * divider between each pair of rows, writes the total into the list's layout params and
     * returns it. For example, 3 rows of 40 px with a 2 px divider give 120 + 4 = 124. A null
     * adapter returns 0 and leaves the params untouched.
     */
    public static int getListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
 
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount() 返回数据项的数目
            View listViewItem = listAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        return params.height;
    }
}
