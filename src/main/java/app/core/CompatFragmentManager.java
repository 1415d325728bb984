/*
 * Empty subclass of FragmentManager that adds no fields or overrides of its own.
 */
package app.core;

import androidx.fragment.app.FragmentManager;

public class CompatFragmentManager extends FragmentManager {
}
