// Stand-in for the vendor COUI widget library's panel page
// (com.coui.appcompat.panel.COUIPanelFragment): a fragment shown inside a
// COUIBottomSheetDialogFragment, made of a drag handle, a toolbar and a content area.
package com.coui.appcompat.panel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.coui.appcompat.toolbar.COUIToolbar;

public class COUIPanelFragment extends Fragment {
    private LinearLayout draggableLinearLayout;
    private View dragView;
    private COUIToolbar toolbar;
    private FrameLayout contentView;
    private DialogInterface.OnKeyListener dialogOnKeyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        draggableLinearLayout = new LinearLayout(requireContext());
        draggableLinearLayout.setOrientation(LinearLayout.VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        dragView = new View(requireContext());
        draggableLinearLayout.addView(dragView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(16 * density)));
        toolbar = new COUIToolbar(requireContext());
        toolbar.setVisibility(View.GONE);
        draggableLinearLayout.addView(toolbar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = new FrameLayout(requireContext());
        contentView.setId(View.generateViewId());
        draggableLinearLayout.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return draggableLinearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Called once the panel's views exist; subclasses fill the content area here. */
    public void initView(View panelView) {
    }

    /** Called when the panel comes on screen: first in its sheet (true) or swapped in (false). */
    public void onShow(Boolean isShowOnFirstPanel) {
    }

    /** Keys pressed while the sheet holding this panel has focus go to this listener. */
    public void setDialogOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialogOnKeyListener = listener;
    }

    public DialogInterface.OnKeyListener getDialogOnKeyListener() {
        return dialogOnKeyListener;
    }

    public View getContentView() {
        return contentView;
    }

    /** Id of the content area, for child fragments. */
    public int getContentResId() {
        return contentView != null ? contentView.getId() : View.NO_ID;
    }

    /** The panel's toolbar; it is shown once a title or menu is put on it. */
    public COUIToolbar getToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
        return toolbar;
    }

    public void setToolbar(COUIToolbar toolbar) {
        this.toolbar = toolbar;
    }

    public View getDragView() {
        return dragView;
    }

    public LinearLayout getDraggableLinearLayout() {
        return draggableLinearLayout;
    }
}
