/*
 * Holds string resource ids as mutable static ints, plus one style id taken from R.
 */
package app.core;

public abstract class StringIds3 {
    public static int connectedText = 2131886490;
    public static int disconnectedText = 2131886631;
    public static int coordinatedText = 2131886635;
    public static int unknownText = 2131887003;
    public static int checkBoxPreferenceStyle = R.style.check_box_preference_style;
}
