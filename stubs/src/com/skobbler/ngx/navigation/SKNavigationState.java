/* Stand-in for the offline map SDK (com.skobbler.ngx): a navigation event parameter, with no content here. */
package com.skobbler.ngx.navigation;

public class SKNavigationState {

    public enum SKStreetType {
    }
}
