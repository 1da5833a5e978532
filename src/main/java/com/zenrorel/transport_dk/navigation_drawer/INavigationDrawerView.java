/*
 * Contract the presenter uses to push a map image URL and obtain a Context.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.content.Context;

public interface INavigationDrawerView {
    void loadMapImage(String path);
    Context getContext();
}
