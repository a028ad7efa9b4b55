/*
 * Builds a network info array by listing the connectivity service's networks and querying each
 * one. It returns null when there are none or an exception occurs, and hands off to
 * NetWordUtilsLess21 when the per-network API is missing.
 */
package com.quaretor.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetWordUtilsMore21
{


    public static NetworkInfo[] getAllNetworkInfo( Context context )
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        try
        {
            Network[] nwArr = cm.getAllNetworks();
            if( nwArr!= null && nwArr.length != 0 )
            {
                NetworkInfo ni = null;
                int nSize = nwArr.length;
                NetworkInfo[] nwIfoArr = new NetworkInfo[nSize];
                // Each slot matches the network at the same index, so an entry holds whatever
                // getNetworkInfo returns for that network, which may be null.
                for( int nIndex = 0; nIndex < nSize; ++nIndex )
                {
                    ni = cm.getNetworkInfo( nwArr[nIndex] );
                    nwIfoArr[nIndex] = ni;
                }

                return nwIfoArr;
            }
        }
        catch( Exception ignored )
        {

        }catch(NoSuchMethodError noErr){
            // 旧系统没有getAllNetworks时使用旧接口
            return NetWordUtilsLess21.getAllNetworkInfo( context );
        }
        // NoSuchMethodError is an Error, not an Exception, so only the second catch can reach the
        // fallback; every other failure ends here.
        return null;
    }

}
