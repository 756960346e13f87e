// Stand-in for the FadingActionBar library's scroll listener interface. Not the library's code.
package com.manuelpeinado.fadingactionbar;

/** Told the vertical scroll offset of an observed scrolling view. */
public interface ObservableScrollViewListenerBackup {
    void yChanged(int y);
}
