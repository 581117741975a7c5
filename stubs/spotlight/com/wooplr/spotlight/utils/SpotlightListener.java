// Stand-in for Spotlight (not served by any registry): told when the user dismisses a spotlight guide.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
