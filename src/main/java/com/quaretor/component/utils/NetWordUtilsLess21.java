/*
 * Asks the connectivity service for every network's info in one call and returns that array, or
 * null when the lookup or the query throws, since all exceptions are swallowed.
 */
package com.quaretor.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWordUtilsLess21
{
    public static NetworkInfo[] getAllNetworkInfo( Context context )
    {
        NetworkInfo[] arrNw = null;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            arrNw = cm.getAllNetworkInfo();
        }
        catch( Exception ignored )
        {
        }

        return arrNw;
    }

}
