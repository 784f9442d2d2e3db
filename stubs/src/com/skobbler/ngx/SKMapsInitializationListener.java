/* Stand-in for the offline map SDK (com.skobbler.ngx): the library initialisation callback. */
package com.skobbler.ngx;

public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean isSuccessful);
}
