/*
 * Pairs a status icon with its status text as one immutable value whose equality, hash and string
 * form depend on both views.
 */
package app.core;

import android.widget.ImageView;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class StatusViews {
   public final ImageView statusIcon;
   public final TextView statusText;

   public StatusViews(ImageView icon, TextView textView) {
      ParamChecks.checkNotNull(icon, "statusIcon");
      ParamChecks.checkNotNull(textView, "statusText");
      this.statusIcon = icon;
      this.statusText = textView;
   }

   public final ImageView getStatusIcon() {
      return this.statusIcon;
   }

   public final TextView getStatusText() {
      return this.statusText;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StatusViews)) {
         return false;
      } else {
         StatusViews views = (StatusViews)other;
         // Compared through Intrinsics.areEqual, so equality follows each view's own equals.
         if (!Intrinsics.areEqual(this.statusIcon, views.statusIcon)) {
            return false;
         } else if (!Intrinsics.areEqual(this.statusText, views.statusText)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public int hashCode() {
      // The hash is 31 times the icon's hash plus the text's hash, over the same two fields equals
      // checks, so equal holders give equal hashes.
      return this.statusIcon.hashCode() * 31 + this.statusText.hashCode();
   }

   public String toString() {
      ImageView icon = this.statusIcon;
      TextView text = this.statusText;
      return "StatusViews(statusIcon=" + icon + ", statusText=" + text + ")";
   }
}
