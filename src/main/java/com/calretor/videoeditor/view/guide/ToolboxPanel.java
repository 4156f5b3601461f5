package com.calretor.videoeditor.view.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calretor.videoeditor.view.guide.highlight.GuidanceHighlight;
import com.calretor.videoeditor.view.guide.panel.GuidancePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-run guide over a screen: dims it and points at views with a tip each (see
 * {@link GuidancePanel}). Sequential guides show their steps one at a time, in the order added;
 * others show all steps at once. Built with chained calls, then {@link #show()}.
 */
public class ToolboxPanel {

    private static class Guide {
        View target;
        int tipResId;
        View.OnClickListener listener;
        GuidanceHighlight highlight;
        int align;
    }

    private final Context context;
    private final List<Guide> guides = new ArrayList<Guide>();
    private boolean cancelable = true;
    private boolean outsideTouchable;
    private boolean sequential;
    private int current;
    private GuidancePanel.HideListener hideListener;
    private GuidancePanel.ShowListener showListener;
    private PopupWindow popup;
    private GuidancePanel panel;

    public ToolboxPanel(Context context) {
        this.context = context;
    }

    /** Whether the back key closes the guide; if not, the key goes on to the screen. */
    public ToolboxPanel setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Whether a tap beside the pointed-at view also counts as a tap on the step. */
    public ToolboxPanel setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    public ToolboxPanel setSequential() {
        this.sequential = true;
        return this;
    }

    /**
     * Adds a step pointing at target with the tip text tipResId; align places the tip: 1 from the
     * view's left edge, 2 centred on it, 3 up to its right edge. A tap on the step runs listener.
     */
    public ToolboxPanel addGuide(View target, int tipResId, View.OnClickListener listener,
                                 GuidanceHighlight highlight, int align) {
        Guide guide = new Guide();
        guide.target = target;
        guide.tipResId = tipResId;
        guide.listener = listener;
        guide.highlight = highlight;
        guide.align = align;
        guides.add(guide);
        return this;
    }

    public ToolboxPanel setOnHideListener(GuidancePanel.HideListener listener) {
        this.hideListener = listener;
        return this;
    }

    public ToolboxPanel setOnShowListener(GuidancePanel.ShowListener listener) {
        this.showListener = listener;
        return this;
    }

    /** Shows the guide over the window of its first view; a guide without views shows nothing. */
    public void show() {
        if (guides.isEmpty() || guides.get(0).target == null) {
            return;
        }
        panel = new GuidancePanel(context);
        panel.setOutsideTouchable(outsideTouchable);
        current = 0;
        fillPanel();
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setFocusable(cancelable);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        });
        popup.showAtLocation(guides.get(0).target.getRootView(), Gravity.NO_GRAVITY, 0, 0);
        if (showListener != null) {
            showListener.onShow();
        }
    }

    private void fillPanel() {
        panel.clearSteps();
        int first = sequential ? current : 0;
        int last = sequential ? current : guides.size() - 1;
        for (int i = first; i <= last; i++) {
            Guide guide = guides.get(i);
            if (guide.target != null) {
                panel.addStep(guide.target, context.getString(guide.tipResId), guide.highlight,
                        guide.align, guide.listener);
            }
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /** A sequential guide has a step after the one shown. */
    public boolean hasNext() {
        return sequential && current < guides.size() - 1;
    }

    public void showNext() {
        if (hasNext()) {
            current++;
            fillPanel();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }

    /** A sequential guide shows a step with more after it. */
    public boolean isExpanded() {
        return isShowing() && hasNext();
    }

    /** Skips a sequential guide's steps between the shown one and the last. */
    public void collapse() {
        if (hasNext()) {
            current = guides.size() - 1;
            fillPanel();
        }
    }
}
