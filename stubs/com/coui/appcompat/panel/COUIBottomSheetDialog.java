// Stand-in for the vendor COUI widget library's bottom sheet dialog
// (com.coui.appcompat.panel.COUIBottomSheetDialog): a dialog that shows its content as a sheet
// along the bottom of the window.
package com.coui.appcompat.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Built on the platform Dialog, so the sheet cannot be dragged, unlike the library's, which builds
 * on material's BottomSheetDialog.
 */
public class COUIBottomSheetDialog extends Dialog {

    /** Told when the sheet has opened fully and when the user has put it away. */
    public interface BottomSheetDialogAnimatorListener {
        void onBottomSheetDialogExpanded();

        void onBottomSheetDialogCollapsed();
    }

    private final FrameLayout sheet;
    private final COUIBottomSheetBehavior<FrameLayout> behavior = new COUIBottomSheetBehavior<>();
    private BottomSheetDialogAnimatorListener animatorListener;
    private int panelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int panelWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public COUIBottomSheetDialog(Context context) {
        this(context, 0);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet = new FrameLayout(getContext());
        sheet.setBackgroundColor(Color.WHITE);
        super.setContentView(sheet, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The panel is marked expanded and the listener told as soon as the dialog shows, since
        // nothing slides the sheet open here; the library's dialog reports expansion once its
        // opening animation ends.
        setOnShowListener(dialog -> {
            behavior.setPanelState(COUIBottomSheetBehavior.STATE_EXPANDED);
            if (animatorListener != null) {
                animatorListener.onBottomSheetDialogExpanded();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowSize();
    }

    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(panelWidth, panelHeight);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void setContentView(View view) {
        sheet.removeAllViews();
        sheet.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, sheet, false));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        sheet.removeAllViews();
        sheet.addView(view, params);
    }

    /** The user put the sheet away (back key or a touch outside it). */
    @Override
    public void cancel() {
        // Collapse is reported at once and the dialog then cancels, with no slide-down animation
        // first as in the library's dialog.
        behavior.setPanelState(COUIBottomSheetBehavior.STATE_HIDDEN);
        if (animatorListener != null) {
            animatorListener.onBottomSheetDialogCollapsed();
        }
        super.cancel();
    }

    public COUIBottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }

    public void setBottomSheetDialogAnimatorListener(BottomSheetDialogAnimatorListener listener) {
        animatorListener = listener;
    }

    public void setPanelBackgroundTintColor(int color) {
        sheet.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    void setPanelSize(int width, int height) {
        panelWidth = width;
        panelHeight = height;
        applyWindowSize();
    }
}
