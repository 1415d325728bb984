/*
 * Holds typed references to the views of one inflated device-card layout so callers reach them
 * without repeated lookups. inflate and inflateAndAttach inflate the layout and pass its root to
 * bind. bind looks up every view by id in a fixed order, builds the nested status binding from its
 * subtree, and calls the constructor only when every required view was found. A missing required
 * view makes bind throw a NullPointerException naming that view's resource name. Three views are
 * optional and may be null; the rest are non-null whenever the object comes from bind.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.coui.appcompat.scrollview.COUINestedScrollView;
import com.oplus.mydevices.deviceui.devicecard.view.ConnectStateButton;
import com.oplus.mydevices.deviceui.devicecard.view.IconTextSelector;

public final class DeviceCardBinding {

    /**
     * A required FrameLayout found under ViewIds.containerFrame, looked up after
     * connectStateButton.
     */
    public final FrameLayout containerFrame;

    /**
     * A custom view type; bind casts the view found at this id to ConnectStateButton, so a
     * different class at that id throws ClassCastException instead of the missing-view error.
     */
    public final ConnectStateButton connectStateButton;

    /**
     * Typed as plain View with no cast, so any widget class at ViewIds.divider is accepted, as
     * long as one exists.
     */
    public final View divider;

    /**
     * A required FrameLayout, looked up right after the nested status binding is built.
     */
    public final FrameLayout frameExtra;

    /**
     * The first of four required action icons. iconAction1 to iconAction3 are looked up
     * consecutively, then actionText, then iconAction4.
     */
    public final ImageView iconAction1;

    public final ImageView iconAction2;

    public final ImageView iconAction3;

    public final ImageView iconAction4;

    public final ImageView iconSecondary;

    /**
     * A custom selector view, cast like connectStateButton and required by bind.
     */
    public final IconTextSelector iconTextSelector;

    public final ImageView iconTertiary;

    /**
     * The four section icons are required ImageViews, looked up after the rowSection rows and
     * interleaved with textSecondary, rowSection5 and textTertiary.
     */
    public final ImageView iconSection1;

    public final ImageView iconSection2;

    public final ImageView iconSection3;

    public final ImageView iconSection4;

    public final AppCompatTextView labelText;

    /**
     * Like divider, kept as plain View; it is the last required view bind checks.
     */
    public final View line3;

    /**
     * Optional: null when the layout has no view with this id, so callers must null-check before
     * use.
     */
    public final View line_quick_control;

    /**
     * A required ProgressBar looked up after divider.
     */
    public final ProgressBar progressBar;

    public final LinearLayout rowActions;

    public final LinearLayout rowExtra1;

    public final LinearLayout rowExtra2;

    public final LinearLayout rowFooter;

    /**
     * Optional, like scrollContent and line_quick_control, so it can be null even on a binding
     * returned by bind.
     */
    public final LinearLayout rowPrimary;

    /**
     * rowSection1 through rowSection4 are looked up consecutively; rowSection5 is found later,
     * after iconSection2.
     */
    public final LinearLayout rowSection1;

    public final LinearLayout rowSection2;

    public final LinearLayout rowSection3;

    public final LinearLayout rowSection4;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView textSecondary;

    public final AppCompatTextView textTertiary;

    public final AppCompatTextView titleText;

    public final AppCompatTextView actionText;

    public final ImageView stateIcon;

    /**
     * A required LinearLayout, looked up just before the status subtree.
     */
    public final LinearLayout rightConnectLayout;

    /**
     * The view passed to bind, which is the inflated root when built via inflate; getRoot returns
     * it.
     */
    public final View rootView;

    public final LinearLayout rowSection5;

    /**
     * Optional scroll container; null when the layout omits it.
     */
    public final COUINestedScrollView scrollContent;

    public final ImageView iconStatus;

    /**
     * A nested binding built by DeviceStatusBinding.bind from the subtree found at
     * ViewIds.statusBinding. This field holds that binding object, not the subtree view.
     */
    public final DeviceStatusBinding statusBinding;

    /**
     * Stores each reference exactly as given, with no checks. The non-null guarantees for required
     * views come only from bind, so direct construction accepts nulls anywhere. Parameters after
     * rootView follow bind's lookup order, not field declaration order.
     */
    public DeviceCardBinding(View rootView, AppCompatTextView labelText, ImageView stateIcon, ImageView iconSecondary, ImageView iconTertiary, LinearLayout rowPrimary, AppCompatTextView titleText, ImageView iconStatus, View divider, ProgressBar progressBar, AppCompatTextView subtitleText, LinearLayout rowActions, IconTextSelector iconTextSelector, ImageView iconAction1, ImageView iconAction2, ImageView iconAction3, AppCompatTextView actionText, ImageView iconAction4, LinearLayout rowExtra1, LinearLayout rowExtra2, ConnectStateButton connectStateButton, FrameLayout containerFrame, LinearLayout rightConnectLayout, DeviceStatusBinding statusBinding, FrameLayout frameExtra, LinearLayout rowFooter, COUINestedScrollView scrollContent, LinearLayout rowSection1, LinearLayout rowSection2, LinearLayout rowSection3, LinearLayout rowSection4, AppCompatTextView textSecondary, ImageView iconSection1, ImageView iconSection2, LinearLayout rowSection5, AppCompatTextView textTertiary, ImageView iconSection3, ImageView iconSection4, View line3, View line_quick_control) {
        this.rootView = rootView;
        this.labelText = labelText;
        this.stateIcon = stateIcon;
        this.iconSecondary = iconSecondary;
        this.iconTertiary = iconTertiary;
        this.rowPrimary = rowPrimary;
        this.titleText = titleText;
        this.iconStatus = iconStatus;
        this.divider = divider;
        this.progressBar = progressBar;
        this.subtitleText = subtitleText;
        this.rowActions = rowActions;
        this.iconTextSelector = iconTextSelector;
        this.iconAction1 = iconAction1;
        this.iconAction2 = iconAction2;
        this.iconAction3 = iconAction3;
        this.actionText = actionText;
        this.iconAction4 = iconAction4;
        this.rowExtra1 = rowExtra1;
        this.rowExtra2 = rowExtra2;
        this.connectStateButton = connectStateButton;
        this.containerFrame = containerFrame;
        this.rightConnectLayout = rightConnectLayout;
        this.statusBinding = statusBinding;
        this.frameExtra = frameExtra;
        this.rowFooter = rowFooter;
        this.scrollContent = scrollContent;
        this.rowSection1 = rowSection1;
        this.rowSection2 = rowSection2;
        this.rowSection3 = rowSection3;
        this.rowSection4 = rowSection4;
        this.textSecondary = textSecondary;
        this.iconSection1 = iconSection1;
        this.iconSection2 = iconSection2;
        this.rowSection5 = rowSection5;
        this.textTertiary = textTertiary;
        this.iconSection3 = iconSection3;
        this.iconSection4 = iconSection4;
        this.line3 = line3;
        this.line_quick_control = line_quick_control;
    }

    /**
     * Returns a binding only after every required lookup succeeds. rowPrimary, scrollContent and
     * line_quick_control are fetched without a guard, so their absence is allowed.
     */
    public static DeviceCardBinding bind(View rootView) {
        // i is set to each required view's id just before its lookup. When a lookup returns null,
        // control falls out of every enclosing if to the throw at the end, with i still naming
        // that view.
        int i = ViewIds.labelText;
        // Each found view is cast to its field type, so a view of the wrong class throws
        // ClassCastException here rather than reaching the missing-view message.
        AppCompatTextView labelText = (AppCompatTextView) ViewFinder.find(rootView, i);
        // A null stops the chain, so views after the first missing one are never searched and only
        // that first one is reported.
        if (labelText != null) {
            i = ViewIds.stateIcon;
            ImageView stateIcon = (ImageView) ViewFinder.find(rootView, i);
            if (stateIcon != null) {
                i = ViewIds.iconSecondary;
                ImageView iconSecondary = (ImageView) ViewFinder.find(rootView, i);
                if (iconSecondary != null) {
                    i = ViewIds.iconTertiary;
                    ImageView iconTertiary = (ImageView) ViewFinder.find(rootView, i);
                    if (iconTertiary != null) {
                        // Optional view, may be absent from the layout
                        LinearLayout rowPrimary = (LinearLayout) ViewFinder.find(rootView, ViewIds.rowPrimary);
                        // The optional rowPrimary lookup above does not touch i, so an absent
                        // rowPrimary can never be the id reported.
                        i = ViewIds.titleText;
                        AppCompatTextView titleText = (AppCompatTextView) ViewFinder.find(rootView, i);
                        if (titleText != null) {
                            i = ViewIds.iconStatus;
                            ImageView iconStatus = (ImageView) ViewFinder.find(rootView, i);
                            if (iconStatus != null) {
                                i = ViewIds.divider;
                                // No cast here, matching the plain View field.
                                View divider = ViewFinder.find(rootView, i);
                                if (divider != null) {
                                    i = ViewIds.progressBar;
                                    ProgressBar progressBar = (ProgressBar) ViewFinder.find(rootView, i);
                                    if (progressBar != null) {
                                        i = ViewIds.subtitleText;
                                        AppCompatTextView subtitleText = (AppCompatTextView) ViewFinder.find(rootView, i);
                                        if (subtitleText != null) {
                                            i = ViewIds.rowActions;
                                            LinearLayout rowActions = (LinearLayout) ViewFinder.find(rootView, i);
                                            if (rowActions != null) {
                                                i = ViewIds.iconTextSelector;
                                                // IconTextSelector is a custom view class, so the
                                                // layout must declare that exact type, or a
                                                // subclass, at this id.
                                                IconTextSelector iconTextSelector = (IconTextSelector) ViewFinder.find(rootView, i);
                                                if (iconTextSelector != null) {
                                                    i = ViewIds.iconAction1;
                                                    ImageView iconAction1 = (ImageView) ViewFinder.find(rootView, i);
                                                    if (iconAction1 != null) {
                                                        i = ViewIds.iconAction2;
                                                        ImageView iconAction2 = (ImageView) ViewFinder.find(rootView, i);
                                                        if (iconAction2 != null) {
                                                            i = ViewIds.iconAction3;
                                                            ImageView iconAction3 = (ImageView) ViewFinder.find(rootView, i);
                                                            if (iconAction3 != null) {
                                                                i = ViewIds.actionText;
                                                                AppCompatTextView actionText = (AppCompatTextView) ViewFinder.find(rootView, i);
                                                                if (actionText != null) {
                                                                    i = ViewIds.iconAction4;
                                                                    ImageView iconAction4 = (ImageView) ViewFinder.find(rootView, i);
                                                                    if (iconAction4 != null) {
                                                                        i = ViewIds.rowExtra1;
                                                                        LinearLayout rowExtra1 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                        if (rowExtra1 != null) {
                                                                            i = ViewIds.rowExtra2;
                                                                            LinearLayout rowExtra2 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                            if (rowExtra2 != null) {
                                                                                i = ViewIds.connectStateButton;
                                                                                // Another custom view class; the same cast rule
                                                                                // applies as for iconTextSelector.
                                                                                ConnectStateButton connectStateButton = (ConnectStateButton) ViewFinder.find(rootView, i);
                                                                                if (connectStateButton != null) {
                                                                                    i = ViewIds.containerFrame;
                                                                                    FrameLayout containerFrame = (FrameLayout) ViewFinder.find(rootView, i);
                                                                                    if (containerFrame != null) {
                                                                                        i = ViewIds.rightConnectLayout;
                                                                                        LinearLayout rightConnectLayout = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                        if (rightConnectLayout != null) {
                                                                                            i = ViewIds.statusBinding;
                                                                                            // Only the subtree root is found here; its children
                                                                                            // are handled by DeviceStatusBinding.bind.
                                                                                            View statusRoot = ViewFinder.find(rootView, i);
                                                                                            if (statusRoot != null) {
                                                                                                // The nested binding is built before frameExtra is
                                                                                                // checked, so any exception thrown by
                                                                                                // DeviceStatusBinding.bind propagates out of this
                                                                                                // method before later views are examined.
                                                                                                DeviceStatusBinding statusBinding = DeviceStatusBinding.bind(statusRoot);
                                                                                                i = ViewIds.frameExtra;
                                                                                                FrameLayout frameExtra = (FrameLayout) ViewFinder.find(rootView, i);
                                                                                                if (frameExtra != null) {
                                                                                                    i = ViewIds.rowFooter;
                                                                                                    LinearLayout rowFooter = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                                    if (rowFooter != null) {
                                                                                                        // Optional view, may be absent from the layout
                                                                                                        COUINestedScrollView scrollContent = (COUINestedScrollView) ViewFinder.find(rootView, ViewIds.scrollContent);
                                                                                                        // As with rowPrimary, the optional scrollContent
                                                                                                        // lookup left i unchanged, so it is reassigned here
                                                                                                        // for the next required view.
                                                                                                        i = ViewIds.rowSection1;
                                                                                                        LinearLayout rowSection1 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                                        if (rowSection1 != null) {
                                                                                                            i = ViewIds.rowSection2;
                                                                                                            LinearLayout rowSection2 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                                            if (rowSection2 != null) {
                                                                                                                i = ViewIds.rowSection3;
                                                                                                                LinearLayout rowSection3 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                                                if (rowSection3 != null) {
                                                                                                                    i = ViewIds.rowSection4;
                                                                                                                    LinearLayout rowSection4 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                                                    if (rowSection4 != null) {
                                                                                                                        i = ViewIds.textSecondary;
                                                                                                                        AppCompatTextView textSecondary = (AppCompatTextView) ViewFinder.find(rootView, i);
                                                                                                                        if (textSecondary != null) {
                                                                                                                            i = ViewIds.iconSection1;
                                                                                                                            ImageView iconSection1 = (ImageView) ViewFinder.find(rootView, i);
                                                                                                                            if (iconSection1 != null) {
                                                                                                                                i = ViewIds.iconSection2;
                                                                                                                                ImageView iconSection2 = (ImageView) ViewFinder.find(rootView, i);
                                                                                                                                if (iconSection2 != null) {
                                                                                                                                    i = ViewIds.rowSection5;
                                                                                                                                    LinearLayout rowSection5 = (LinearLayout) ViewFinder.find(rootView, i);
                                                                                                                                    if (rowSection5 != null) {
                                                                                                                                        i = ViewIds.textTertiary;
                                                                                                                                        AppCompatTextView textTertiary = (AppCompatTextView) ViewFinder.find(rootView, i);
                                                                                                                                        if (textTertiary != null) {
                                                                                                                                            i = ViewIds.iconSection3;
                                                                                                                                            ImageView iconSection3 = (ImageView) ViewFinder.find(rootView, i);
                                                                                                                                            if (iconSection3 != null) {
                                                                                                                                                i = ViewIds.iconSection4;
                                                                                                                                                ImageView iconSection4 = (ImageView) ViewFinder.find(rootView, i);
                                                                                                                                                if (iconSection4 != null) {
                                                                                                                                                    i = ViewIds.line3;
                                                                                                                                                    View line3 = ViewFinder.find(rootView, i);
                                                                                                                                                    // line3 is the last guard; the optional
                                                                                                                                                    // line_quick_control lookup that follows cannot fail
                                                                                                                                                    // the bind.
                                                                                                                                                    if (line3 != null) {
                                                                                                                                                        // Optional view, may be absent from the layout
                                                                                                                                                        View line_quick_control = ViewFinder.find(rootView, ViewIds.line_quick_control);
                                                                                                                                                        // Arguments must follow the constructor's parameter
                                                                                                                                                        // order. Swapping two same-typed arguments, such as
                                                                                                                                                        // iconAction1 and iconAction2, still compiles but
                                                                                                                                                        // binds the wrong views.
                                                                                                                                                        return new DeviceCardBinding(rootView, labelText, stateIcon, iconSecondary, iconTertiary, rowPrimary, titleText, iconStatus, divider, progressBar, subtitleText, rowActions, iconTextSelector, iconAction1, iconAction2, iconAction3, actionText, iconAction4, rowExtra1, rowExtra2, connectStateButton, containerFrame, rightConnectLayout, statusBinding, frameExtra, rowFooter, scrollContent, rowSection1, rowSection2, rowSection3, rowSection4, textSecondary, iconSection1, iconSection2, rowSection5, textTertiary, iconSection3, iconSection4, line3, line_quick_control);
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null. For example, if titleText is absent,
        // i equals ViewIds.titleText, and its resource name, not the raw number, is put into the
        // message.
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes no parent, so the root receives no layout params from a parent and is not attached
     * anywhere.
     */
    public static DeviceCardBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    public static DeviceCardBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with the given parent but attachToRoot false, so the parent supplies layout
        // params. Attachment is then done manually, which keeps root as the layout's own root
        // view.
        View root = inflater.inflate(LayoutIds5.deviceCard, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment, so a layout missing a required id still leaves root
        // added to parent before the exception.
        return bind(root);
    }

    /**
     * Returns the view bind received, which is the inflated root for instances made by inflate or
     * inflateAndAttach.
     */
    public View getRoot() {
        return this.rootView;
    }
}
