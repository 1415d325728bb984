// Stand-in for the quick-app card SDK's quick app information (org.brivirel.card.api.AppInfo).
// The project only passes this type on.
package org.brivirel.card.api;

public class AppInfo {
}
