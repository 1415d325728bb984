// Stand-in for the quick-app card SDK's download listener (org.brivirel.card.api.DownloadListener).
// The project only passes this type on.
package org.brivirel.card.api;

public interface DownloadListener {
}
