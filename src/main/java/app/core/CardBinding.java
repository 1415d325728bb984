/*
 * Binds the device card layout to typed view references. inflate builds the layout, optionally
 * adds it to the parent itself, then hands the view to bind. bind looks up each child by id and
 * either returns a binding that holds them all or throws, naming the first id it could not find.
 * The view passed to bind must itself be a FrameLayout, since it becomes the root.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import com.oplus.mydevices.bluetooth.BlueToothCardView;
import com.oplus.mydevices.deviceui.devicecard.view.ConnectStateButton;

public final class CardBinding {
    public final FrameLayout root;
    public final BlueToothCardView bluetoothCard;
    public final ConnectStateButton connectButton;
    public final LinearLayout contentLayout;
    public final FrameLayout cardFrame;
    public final LinearLayout infoLayout;
    public final LinearLayout statusLayout;
    public final LinearLayout actionLayout;
    public final LinearLayout footerLayout;
    public final LinearLayout tipLayout;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final View divider;
    /**
     * Null when the layout has no shadow view, so check it before use.
     */
    public final View shadowView;

    public CardBinding(FrameLayout root, BlueToothCardView bluetoothCard, ConnectStateButton connectButton, LinearLayout contentLayout, FrameLayout cardFrame, LinearLayout infoLayout, LinearLayout statusLayout, LinearLayout actionLayout, LinearLayout footerLayout, LinearLayout tipLayout, AppCompatTextView titleText, AppCompatTextView subtitleText, View divider, View shadowView) {
        this.root = root;
        this.bluetoothCard = bluetoothCard;
        this.connectButton = connectButton;
        this.contentLayout = contentLayout;
        this.cardFrame = cardFrame;
        this.infoLayout = infoLayout;
        this.statusLayout = statusLayout;
        this.actionLayout = actionLayout;
        this.footerLayout = footerLayout;
        this.tipLayout = tipLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
        this.shadowView = shadowView;
    }

    public FrameLayout getRoot() {
        return this.root;
    }

    /**
     * Inflating with attachToParent false and calling addView separately means the returned root
     * is always the inflated card, never the parent; viewGroup can be null only when
     * attachToParent is false, or addView throws.
     */
    public static CardBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed so its layout params are generated for the card, but it is never
        // attached at this step.
        View view = layoutInflater.inflate(LayoutIds.deviceCard, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return CardBinding.bind(view);
    }

    // The shadow view is optional; every other view must be present.
    public static CardBinding bind(View view) {
        BlueToothCardView blueToothCardView;
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Each failed lookup breaks out of this block to the shared error path below; only a
        // complete set of required views reaches the return.
        block15 : {
            id = ViewIds.bluetoothCard;
            blueToothCardView = (BlueToothCardView)ViewBindings.findChildViewById(view, id);
            if (blueToothCardView == null) break block15;
            id = ViewIds.connectButton;
            ConnectStateButton connectStateButton = (ConnectStateButton)ViewBindings.findChildViewById(view, id);
            if (connectStateButton == null) break block15;
            id = ViewIds.contentLayout;
            LinearLayout contentLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (contentLayout == null) break block15;
            id = ViewIds.cardFrame;
            FrameLayout cardFrame = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if (cardFrame == null) break block15;
            id = ViewIds.infoLayout;
            LinearLayout infoLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (infoLayout == null) break block15;
            id = ViewIds.statusLayout;
            LinearLayout statusLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (statusLayout == null) break block15;
            id = ViewIds.actionLayout;
            LinearLayout actionLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (actionLayout == null) break block15;
            id = ViewIds.footerLayout;
            LinearLayout footerLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (footerLayout == null) break block15;
            id = ViewIds.tipLayout;
            LinearLayout tipLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
            if (tipLayout == null) break block15;
            id = ViewIds.titleText;
            AppCompatTextView titleText = (AppCompatTextView)ViewBindings.findChildViewById(view, id);
            if (titleText == null) break block15;
            id = ViewIds.subtitleText;
            AppCompatTextView subtitleText = (AppCompatTextView)ViewBindings.findChildViewById(view, id);
            if (subtitleText == null) break block15;
            id = ViewIds.divider;
            View dividerView = ViewBindings.findChildViewById(view, id);
            if (dividerView == null) break block15;
            // Not assigned to id and not checked, so a missing shadow can never reach the error
            // path.
            View shadow = ViewBindings.findChildViewById(view, ViewIds.shadowView);
            // The cast requires the bound view to be a FrameLayout; any other root type throws
            // ClassCastException here.
            return new CardBinding((FrameLayout)view, blueToothCardView, connectStateButton, contentLayout, cardFrame, infoLayout, statusLayout, actionLayout, footerLayout, tipLayout, titleText, subtitleText, dividerView, shadow);
        }
        // Example: if the tip layout is absent, id still holds ViewIds.tipLayout, and the
        // exception message is the fixed prefix followed by that id's full resource name.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
