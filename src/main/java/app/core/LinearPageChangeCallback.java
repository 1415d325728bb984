/*
 * Page-change callback for a ViewPager2 that keeps the LinearLayoutManager it is given. It
 * receives every scroll, state and selection event and does nothing with it; getCallback returns
 * null and setCallback stores nothing.
 */
package app.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

public class LinearPageChangeCallback extends ViewPager2.OnPageChangeCallback {
   public final LinearLayoutManager layoutManager;

   public LinearPageChangeCallback(LinearLayoutManager layoutManager) {
      this.layoutManager = layoutManager;
   }

   public ViewPager2.OnPageChangeCallback getCallback() {
      return null;
   }

   public void onPageScrollStateChanged(int state) {
   }

   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   public void onPageSelected(int position) {
   }

   public void setCallback(ViewPager2.OnPageChangeCallback callback) {
   }
}
