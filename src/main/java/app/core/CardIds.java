/*
 * Exposes card view resource ids from R as mutable static fields.
 */
package app.core;

public abstract class CardIds {
    public static int cardContainer = R.id.card_container;

    public static int cardTitle = R.id.tv_title;
    public static int errorText = R.id.error_text;
}
