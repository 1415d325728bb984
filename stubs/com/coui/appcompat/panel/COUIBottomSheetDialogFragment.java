// Stand-in for the vendor COUI widget library's bottom sheet
// (com.coui.appcompat.panel.COUIBottomSheetDialogFragment): a dialog fragment that shows a
// COUIPanelFragment in a COUIBottomSheetDialog and can swap it for another panel.
package com.coui.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

public class COUIBottomSheetDialogFragment extends AppCompatDialogFragment {
    private COUIPanelFragment mainPanelFragment;
    private COUIPanelFragment currentPanelFragment;
    private COUIBottomSheetDialog.BottomSheetDialogAnimatorListener bottomSheetDialogAnimatorListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private FrameLayout panelContainer;
    private boolean canPullUp = true;
    private boolean draggable = true;
    private boolean isShowInMaxHeight;
    private boolean couiPanelEdgeToEdgeEnable;
    private boolean isHandlePanel;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int hideDragViewHeight;

    public void setMainPanelFragment(COUIPanelFragment fragment) {
        mainPanelFragment = fragment;
    }

    public COUIPanelFragment getMainPanelFragment() {
        return mainPanelFragment;
    }

    /** Closes the sheet; also once the host has stopped (its state saved), as the sheet's callers dismiss it in onStop. */
    @Override
    public void dismiss() {
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    /** Shows another panel in place of the current one. */
    public void replacePanelFragment(COUIPanelFragment fragment) {
        if (panelContainer == null) {
            mainPanelFragment = fragment;
            return;
        }
        currentPanelFragment = fragment;
        getChildFragmentManager().beginTransaction().replace(panelContainer.getId(), fragment).commitNow();
        fragment.onShow(false);
    }

    /** Shows the first (main) panel again in place of the current one. */
    public void backToFirstPanel() {
        if (panelContainer == null || mainPanelFragment == null || currentPanelFragment == mainPanelFragment) {
            return;
        }
        currentPanelFragment = mainPanelFragment;
        getChildFragmentManager().beginTransaction().replace(panelContainer.getId(), mainPanelFragment).commitNow();
        mainPanelFragment.onShow(true);
    }

    /**
     * Stored only: nothing in this stub reads canPullUp, draggable, the edge-to-edge flag or
     * isHandlePanel, so, unlike the library, where they govern how the panel can be dragged and
     * laid out, these setters change nothing on screen.
     */
    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setIsShowInMaxHeight(boolean showInMaxHeight) {
        isShowInMaxHeight = showInMaxHeight;
    }

    public void setCouiPanelEdgeToEdgeEnable(boolean enable) {
        couiPanelEdgeToEdgeEnable = enable;
    }

    public void setIsHandlePanel(boolean handlePanel) {
        isHandlePanel = handlePanel;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHideDragViewHeight(int hideDragViewHeight) {
        this.hideDragViewHeight = hideDragViewHeight;
    }

    public void setBottomSheetDialogAnimatorListener(COUIBottomSheetDialog.BottomSheetDialogAnimatorListener listener) {
        bottomSheetDialogAnimatorListener = listener;
        COUIBottomSheetDialog dialog = sheetDialog();
        if (dialog != null) {
            dialog.setBottomSheetDialogAnimatorListener(listener);
        }
    }

    public COUIBottomSheetDialog.BottomSheetDialogAnimatorListener getBottomSheetDialogAnimatorListener() {
        return bottomSheetDialogAnimatorListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    private COUIBottomSheetDialog sheetDialog() {
        Dialog dialog = getDialog();
        return dialog instanceof COUIBottomSheetDialog ? (COUIBottomSheetDialog) dialog : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext(), getTheme());
        dialog.setBottomSheetDialogAnimatorListener(bottomSheetDialogAnimatorListener);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            COUIPanelFragment panel = currentPanelFragment != null ? currentPanelFragment : mainPanelFragment;
            DialogInterface.OnKeyListener listener = panel != null ? panel.getDialogOnKeyListener() : null;
            return listener != null && listener.onKey(d, keyCode, event);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panelContainer = new FrameLayout(requireContext());
        panelContainer.setId(View.generateViewId());
        if (isShowInMaxHeight) {
            panelContainer.setMinimumHeight(
                    COUIPanelMultiWindowUtils.getPanelMaxHeight(requireContext(), null) - hideDragViewHeight);
        }
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment restored = getChildFragmentManager().findFragmentById(panelContainer.getId());
        if (restored instanceof COUIPanelFragment) {
            currentPanelFragment = (COUIPanelFragment) restored;
        } else if (mainPanelFragment != null) {
            currentPanelFragment = mainPanelFragment;
            getChildFragmentManager().beginTransaction().replace(panelContainer.getId(), mainPanelFragment).commitNow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        COUIBottomSheetDialog dialog = sheetDialog();
        if (dialog != null) {
            int panelHeight = isShowInMaxHeight
                    ? COUIPanelMultiWindowUtils.getPanelMaxHeight(requireContext(), null) : height;
            dialog.setPanelSize(width, panelHeight);
        }
        if (currentPanelFragment != null) {
            currentPanelFragment.onShow(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        panelContainer = null;
    }
}
