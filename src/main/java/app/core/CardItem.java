/*
 * Holds the display data for one card entry (icon, texts, a bit-field of flags, selection and
 * expansion state, child items and attached views) and offers two ways to fill it. Every
 * constructor except the no-argument one funnels into the eleven-argument one. The nested Builder
 * instead collects values, makes an empty card with the no-argument constructor, and copies values
 * across through bindBuilder, which reads and writes the Builder only through its static
 * accessors. All values sit in public fields with plain getters and setters, so callers may change
 * them after construction.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

public class CardItem {
    public int badgeType;
    public boolean selected; // 是否选中状态
    public boolean expanded;
    public Drawable icon; // 图标
    public String label;
    public int index;
    public String description;
    /**
     * Raw list of child entries; hasItems and containsItems treat both null and an empty list as
     * having no items.
     */
    public ArrayList items;

    public ColorStateList tintList;
    public View primaryView;
    public View secondaryView;
    public String caption;
    public String detail;
    /**
     * Bit-field that starts at 7 in both the no-argument and the eleven-argument constructor;
     * bindBuilder copies it from the builder and then may clear the bit worth 2.
     */
    public int flags;
    public int layoutType;
    /**
     * Not carried over by bindBuilder, so a card from Builder.build keeps 0 unless setOffset is
     * called.
     */
    public int offset;
    public String subtitle;

    public int textRes;
    public int count;
    public Drawable background;
    public int maxLines;
    public int priority;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Copies the builder's values into this card, overwriting most fields. Two are moved rather
     * than copied: the secondary view, only when the badge type is 1, and the item list, only when
     * it is non-null. In both cases the builder's reference is cleared afterwards. When they are
     * not taken, this card keeps whatever secondaryView and items it already had.
     */
    public final void bindBuilder(Builder builder) {
        priority = Builder.getPriority(builder);
        textRes = Builder.getTextRes(builder);
        icon = Builder.getIcon(builder);
        expanded = Builder.isExpanded(builder);
        label = Builder.getLabel(builder);
        subtitle = Builder.getSubtitle(builder);
        detail = Builder.getDetail(builder);
        caption = Builder.getCaption(builder);
        count = Builder.getCount(builder);
        selected = Builder.isSelected(builder);
        maxLines = Builder.getMaxLines(builder);
        background = Builder.getBackground(builder);
        badgeType = Builder.getBadgeType(builder);
        description = Builder.getDescription(builder);
        index = Builder.getIndex(builder);
        flags = Builder.getFlags(builder);

        tintList = Builder.getTintList(builder);
        ColorStateList tintList = this.tintList;
        // A tint list clears the second flag bit.
        if (tintList != null) {
            int flag = this.flags;
            // With the default flags of 7, 7 & -3 gives 5; -3 has every bit set except the one
            // worth 2, so the other bits are kept.
            this.flags = flag & -3;
        }
        // Only badge type 1 takes the secondary view, so with the default badge type of -1 the
        // builder's view stays where it is.
        if (badgeType == 1) {
            secondaryView = Builder.getSecondaryView(builder);
            // Clearing the builder's reference means a second build from the same builder gets no
            // secondary view unless one is set again.
            Builder.setSecondaryView(builder, null);
        }
        layoutType = Builder.getLayoutType(builder);

        // The list object itself is handed over and the builder forgets it, so two cards built in
        // a row do not share one list.
        if (Builder.getItems(builder) != null) {
            items = Builder.getItems(builder);
            Builder.setItems(builder, null);
        }
        // Unlike the secondary view and the items, the primary view is copied without being
        // cleared, so every card built from the same builder points to the same view.
        primaryView = Builder.getPrimaryView(builder);
    }


    public View getSecondaryView() {
        return secondaryView;
    }

    public View getPrimaryView() {
        return primaryView;
    }

    public String getCaption() {
        return caption;
    }

    public String getDetail() {
        return detail;
    }


    public int getFlags() {
        return flags;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getOffset() {
        return offset;
    }

    public int getBadgeType() {
        return badgeType;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getCount() {
        return count;
    }
    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }
    public Drawable getBackground() {
        return background;
    }

    public int getMaxLines() {
        return maxLines;
    }
    public ArrayList getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }
    public ColorStateList getTintList() {
        return tintList;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean hasItems() {
        return containsItems();
    }

    /**
     * True only for a non-null list with at least one element; hasItems returns this same result.
     */
    public boolean containsItems() {
        return items != null && !items.isEmpty();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }


    public CardItem(Drawable icon, String label, boolean expanded) {
        // Passes -1 as the index, the same value the fields default to when no index is known.
        this(icon, label, expanded, -1);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CardItem(Drawable drawable, String label, boolean expanded, int index) {
        // Fills both the ignoredFlag and the selected argument with false, so cards made through
        // the shorter constructors start unselected.
        this(drawable, label, false, false, index, expanded);
    }
    public CardItem(Drawable drawable, String label, boolean ignoredFlag, boolean selected, int index, boolean expanded) {
        this(drawable, label, ignoredFlag, selected, index, expanded, null);
    }

    public CardItem(Drawable drawable, String label, boolean ignoredFlag, boolean selected, int index, boolean expanded, ArrayList arrayList) {
        this(drawable, label, ignoredFlag, selected, index, expanded, arrayList, null);
    }

    public CardItem(Drawable drawable, String label, boolean ignoredFlag, boolean selected, int index, boolean expanded, ArrayList arrayList, String description) {
        this(drawable, label, ignoredFlag, selected, index, expanded, arrayList, description, null);
    }

    public CardItem(Drawable drawable, String label, boolean ignoredFlag, boolean selected, int index, boolean expanded, ArrayList arrayList, String description, Drawable background) {
        this(drawable, label, ignoredFlag, selected, index, expanded, arrayList, description, background, -1);
    }

    public CardItem(Drawable drawable, String label, boolean ignoredFlag, boolean selected, int index, boolean expanded, ArrayList arrayList, String description, Drawable background, int offset) {
        this(drawable, label, ignoredFlag, selected, index, expanded, arrayList, description, background, offset, -1);
    }
    /**
     * Defaults are written first and the arguments then replace icon, label, selected, expanded,
     * index, items, description, background and layoutType. Fields not passed in keep their
     * starting values: priority and badgeType -1, flags 7, textRes and maxLines 0.
     */
    public CardItem(Drawable drawable, String label, boolean ignoredFlag, boolean selected, int index, boolean expanded, ArrayList arrayList, String description, Drawable background, int offset, int layoutType) {
        this.badgeType = -1;
        this.priority = -1;
        this.offset = 0;
        this.flags = 7;
        this.index = -1;
        this.textRes = 0;
        this.maxLines = 0;

        this.icon = drawable;
        this.label = label;
        this.selected = selected;
        this.expanded = expanded;
        this.index = index;
        this.items = arrayList;
        this.description = description;
        this.background = background;

        this.layoutType = layoutType;
    }

    public CardItem(String label, boolean expanded) {
        this(null, label, expanded);
    }

    /**
     * Used by Builder.build. Here expanded keeps Java's default of false, while the Builder's own
     * default is true, so a built card comes out expanded unless setExpanded(false) is called.
     */
    public CardItem() {
        this.layoutType = 0;
        count = 0;
        this.badgeType = -1;
        this.priority = -1;
        this.offset = 0;
        this.flags = 7;
        this.index = -1;
        this.textRes = 0;
        this.maxLines = 0;
    }

    /**
     * Static entry point that Builder.build uses to run bindBuilder on the new card.
     */
    public static void applyBuilder(CardItem cardItem, Builder builder) {
        cardItem.bindBuilder(builder);
    }

    /**
     * Collects values for a card through chained setters; each build call makes a new CardItem
     * from the current state. Because build moves the secondary view (for badge type 1) and the
     * item list out of the builder, set them again before reusing the builder.
     */
    public static class Builder {
        public int priority = -1;
        public int textRes = 0;
        public Drawable icon = null;
        public boolean expanded = true;
        public String label = null;
        public String caption = null;
        public int count = 0;
        public ColorStateList tintList = null;
        public boolean selected;
        public int maxLines = 0;
        public Drawable background = null;
        public int badgeType = -1;
        public String description = null;
        public int index = -1;
        public int flags = 7;
        public View secondaryView = null;
        public int layoutType = 0;
        public ArrayList items = null;
        public View primaryView = null;
        public String subtitle;
        public String detail;

        public Builder setBadgeType(int badgeType) {
            this.badgeType = badgeType;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }
        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setItems(ArrayList items) {
            this.items = items;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * Starts from the no-argument constructor's defaults, then lets bindBuilder overwrite them
         * from this builder.
         */
        public CardItem build() {
            CardItem card = new CardItem();
            CardItem.applyBuilder(card, this);
            return card;
        }

        /**
         * Puts the listed fields back to the same starting values as their declarations, e.g.
         * index -1 and flags 7, and returns this builder for chaining.
         */
        public Builder reset() {
            this.priority = -1;
            this.textRes = 0;
            this.icon = null;
            this.expanded = true;
            this.label = null;
            this.caption = null;
            this.count = 0;
            this.tintList = null;
            this.selected = false;
            this.maxLines = 0;
            this.background = null;
            this.badgeType = -1;
            this.description = null;
            this.index = -1;
            this.flags = 7;
            this.secondaryView = null;
            this.layoutType = 0;
            this.items = null;
            this.primaryView = null;
            return this;
        }

        public Builder setLayoutType(int layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        /**
         * Static accessors through which bindBuilder reads the builder; they return the fields
         * unchanged.
         */
        public static int getPriority(Builder builder) {
            return builder.priority;
        }

        public static int getTextRes(Builder builder) {
            return builder.textRes;
        }

        public static int getMaxLines(Builder builder) {
            return builder.maxLines;
        }

        public static Drawable getBackground(Builder builder) {
            return builder.background;
        }

        public static int getBadgeType(Builder builder) {
            return builder.badgeType;
        }

        public static String getDescription(Builder builder) {
            return builder.description;
        }

        public static int getIndex(Builder builder) {
            return builder.index;
        }

        public static int getFlags(Builder builder) {
            return builder.flags;
        }

        public static ColorStateList getTintList(Builder builder) {
            return builder.tintList;
        }
        public static View getSecondaryView(Builder builder) {
            return builder.secondaryView;
        }

        /**
         * Returns the value just stored, so after bindBuilder passes null the result is null.
         */
        public static View setSecondaryView(Builder builder, View secondaryView) {
            builder.secondaryView = secondaryView;
            return secondaryView;
        }

        public static int getLayoutType(Builder builder) {
            return builder.layoutType;
        }

        public static ArrayList getItems(Builder builder) {
            return builder.items;
        }

        public static ArrayList setItems(Builder builder, ArrayList items) {
            builder.items = items;
            return items;
        }

        public static Drawable getIcon(Builder builder) {
            return builder.icon;
        }


        public static View getPrimaryView(Builder builder) {
            return builder.primaryView;
        }

        public static boolean isExpanded(Builder builder) {
            return builder.expanded;
        }

        public static String getLabel(Builder builder) {
            return builder.label;
        }

        public static String getSubtitle(Builder builder) {
            return builder.subtitle;
        }

        public static String getDetail(Builder builder) {
            return builder.detail;
        }

        public static String getCaption(Builder builder) {
            return builder.caption;
        }

        public static int getCount(Builder builder) {
            return builder.count;
        }

        public static boolean isSelected(Builder builder) {
            return builder.selected;
        }
    }
}
