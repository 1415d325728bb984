// Stand-in for the quick-app card runtime's statistics field settings (com.nearme.instant.xcard.statitics.StatFieldConfig).
// The runtime is loaded from the quick-app engine app; the project only passes this type on.
package com.nearme.instant.xcard.statitics;

public class StatFieldConfig {
}
