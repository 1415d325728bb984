/*
 * Applies menu item settings such as shortcuts, icon tint, content description and tooltip. Each
 * call chooses between the item's own SupportMenuItem interface and the plain platform MenuItem. A
 * setter tests the item's type and calls the support method, then returns when the type matches.
 * Otherwise it hands off to the nested Api helpers, which call the platform method directly. No
 * state is kept between calls.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

/**
 * Sends menu item calls to SupportMenuItem when the item implements it, otherwise to the platform
 * MenuItem.
 */
public abstract class MenuItemCompat {
    /**
     * Thin static wrappers that call the matching platform MenuItem method with no checks. The
     * MenuItem methods they call exist from API level 26, so using them on an older platform fails
     * at runtime.
     */
    public abstract static class Api {
        public static int getAlphabeticModifiers(MenuItem item) {
            return item.getAlphabeticModifiers();
        }

        public static CharSequence getContentDescription(MenuItem item) {
            return item.getContentDescription();
        }

        public static ColorStateList getIconTintList(MenuItem item) {
            return item.getIconTintList();
        }

        public static PorterDuff.Mode getIconTintMode(MenuItem item) {
            return item.getIconTintMode();
        }

        public static int getNumericModifiers(MenuItem item) {
            return item.getNumericModifiers();
        }

        public static CharSequence getTooltipText(MenuItem item) {
            return item.getTooltipText();
        }

        public static MenuItem setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
            return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }

        public static MenuItem setContentDescription(MenuItem item, CharSequence contentDescription) {
            return item.setContentDescription(contentDescription);
        }

        public static MenuItem setIconTintList(MenuItem item, ColorStateList iconTintList) {
            return item.setIconTintList(iconTintList);
        }

        public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
            return item.setIconTintMode(iconTintMode);
        }

        public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
            return item.setNumericShortcut(numericChar, numericModifiers);
        }

        public static MenuItem setShortcut(MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
            return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
        }

        public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
            return item.setTooltipText(tooltipText);
        }
    }

    /**
     * Items that are not SupportMenuItem cannot hold the provider. The call logs a warning and
     * returns the item unchanged instead of throwing.
     */
    public static MenuItem setActionProvider(MenuItem item, ActionProvider actionProvider) {
        if(item instanceof SupportMenuItem) {
            // The provider goes through the support-specific setter, and the item that setter
            // returns is passed back to the caller.
            return ((SupportMenuItem)item).setSupportActionProvider(actionProvider);
        }

        Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
        return item;
    }

    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        // A SupportMenuItem takes the call on its own declared setter, and the early return keeps
        // the platform path from also running.
        if((item instanceof SupportMenuItem)) {
            ((SupportMenuItem)item).setAlphabeticShortcut(alphaChar, alphaModifiers);
            return;
        }

        // Any other item goes straight to the platform method through Api.
        Api.setAlphabeticShortcut(item, alphaChar, alphaModifiers);
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        if((item instanceof SupportMenuItem)) {
            ((SupportMenuItem)item).setContentDescription(contentDescription);
            return;
        }

        Api.setContentDescription(item, contentDescription);
    }

    /**
     * Uses the same two-way dispatch as the shortcut setters, and a null tint list is passed
     * through unchanged.
     */
    public static void setIconTintList(MenuItem item, ColorStateList iconTintList) {
        if((item instanceof SupportMenuItem)) {
            ((SupportMenuItem)item).setIconTintList(iconTintList);
            return;
        }

        Api.setIconTintList(item, iconTintList);
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
        if((item instanceof SupportMenuItem)) {
            ((SupportMenuItem)item).setIconTintMode(iconTintMode);
            return;
        }

        Api.setIconTintMode(item, iconTintMode);
    }

    public static void setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        if((item instanceof SupportMenuItem)) {
            ((SupportMenuItem)item).setNumericShortcut(numericChar, numericModifiers);
            return;
        }

        Api.setNumericShortcut(item, numericChar, numericModifiers);
    }

    /**
     * Tooltip text follows the same dispatch. Nothing is returned, so a caller that needs the item
     * must keep its own reference.
     */
    public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
        if((item instanceof SupportMenuItem)) {
            ((SupportMenuItem)item).setTooltipText(tooltipText);
            return;
        }

        Api.setTooltipText(item, tooltipText);
    }
}
