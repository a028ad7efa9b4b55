/*
 * Keeps a process-wide stack of activities in a lazily created static field, behind a lazily built
 * singleton. Screens are pushed with addActivity and later removed or finished by instance, by
 * exact class or in bulk, with the newest entry on top. The finishing methods drop the entry and
 * call finish, while the remove methods only drop the entry. gobackActivity and goHomeActivity
 * trim the stack around a chosen class, and appExit finishes everything before ending the process.
 */
package com.quaretor.component.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class UMPActivityController
{
    private static UMPActivityController instance;
    /**
     * Static, so one stack is shared by every caller; getStack or getActivityStack creates it on
     * first use.
     */
    private static Stack<Activity> activityStack;

    public static UMPActivityController getActivityManager()
    {
        if( instance == null )
        {
            instance = new UMPActivityController();
        }
        return instance;
    }

    private UMPActivityController()
    {
    }

    public int getStackNum()
    {
        // Checks the field directly, so a count query never creates the stack.
        if( activityStack != null )
        {
            return getStack().size();
        }
        return 0;
    }

    private Stack<Activity> getStack()
    {
        if( activityStack != null )
        {
            return activityStack;
        }
        else
        {
            activityStack = new Stack<Activity>();
        }
        return activityStack;
    }

    public Stack<Activity> getActivityStack()
    {
        // Returns the live stack, so any change a caller makes to it changes this controller's
        // state.
        if( activityStack != null )
        {
            return activityStack;
        }
        else
        {
            activityStack = new Stack<Activity>();
        }
        return activityStack;
    }

    /**
     * 添加Activity
     *
     * @param activity
     */
    public void addActivity( Activity activity )
    {
        getStack().add( activity );
    }

    /**
     * 获取当前的Activity（堆栈中最后一个压入的）
     *
     * @return
     */
    public Activity currentActivity()
    {
        // lastElement throws NoSuchElementException on an empty stack, and finishActivity() does
        // the same; getCurActivity returns null instead.
        Activity activity = getStack().lastElement();
        return activity;
    }

    /**
     * 结束当前的Activity(堆栈中最后一个压入的)
     */
    public void finishActivity()
    {
        Activity activity = getStack().lastElement();
        finishActivity( activity );
    }

    /**
     * 将Activity从stack移除
     *
     * @param activity
     */
    public void removeActivityFromStack( Activity activity )
    {
        if( activity != null )
        {
            getStack().remove( activity );
        }
    }

    /**
     * 将Activity从stack移除
     *
     * @param cls
     */
    public void removeActivityFromStack( Class<?> cls )
    {
        // Walks from the top down so removing index i never shifts entries still to be visited;
        // class equality is exact, so subclasses don't match, and every matching instance is
        // removed.
        for( int i = getStack().size() - 1; i >= 0; i-- )
        {
            if( getStack().get( i ) != null )
            {
                if( getStack().get( i ).getClass() != null )
                {
                    if( getStack().get( i ).getClass().equals( cls ) )
                    {
                        removeActivityFromStack( getStack().get( i ) );
                    }
                }
            }
        }
    }

    /**
     * 结束指定的Activity
     *
     * @param activity
     */
    public void finishActivity( Activity activity )
    {
        if( activity != null )
        {
            // The entry is dropped before finish is called, so the stack stops listing the
            // activity as soon as finish is requested.
            getStack().remove( activity );
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     *
     * @param cls
     */
    public void finishActivity( Class<?> cls )
    {
        for( int i = getStack().size() - 1; i >= 0; i-- )
        {
            if( getStack().get( i ) != null )
            {
                if( getStack().get( i ).getClass() != null )
                {
                    if( getStack().get( i ).getClass().equals( cls ) )
                    {
                        finishActivity( getStack().get( i ) );
                    }
                }
            }
        }
    }

    /**
     * 结束指定的类列表
     *
     * @param clsList
     */
    public void finishActivity( ArrayList<Class<?>> clsList )
    {
        // Each class gets its own top-down scan; a null list throws as soon as iteration starts.
        for( Class<?> cls : clsList )
        {
            for( int i = getStack().size() - 1; i >= 0; i-- )
            {
                if( getStack().get( i ) != null )
                {
                    if( getStack().get( i ).getClass() != null )
                    {
                        if( getStack().get( i ).getClass().equals( cls ) )
                        {
                            finishActivity( getStack().get( i ) );
                        }
                    }
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity()
    {
        int size = getStack().size();
        // Nothing is removed inside the loop, so the indices stay valid; activities are finished
        // bottom first, and the single clear afterwards empties the stack.
        for( int i = 0; i < size; i++ )
        {
            if( getStack().get( i ) != null )
            {
                getStack().get( i ).finish();
            }
        }
        getStack().clear();
    }

    /**
     * 退回到指定类名的Activity（不检查栈底的Activity）
     *
     * @param cls
     */
    public void gobackActivity( Class<?> cls )
    {
        int index = -1;
        // Stops before index 0, so the bottom activity is never a match and the topmost matching
        // instance wins.
        for( int i = getStack().size() - 1; i > 0; i-- )
        {
            if( getStack().get( i ) != null )
            {
                if( getStack().get( i ).getClass() != null )
                {
                    if( getStack().get( i ).getClass().equals( cls ) )
                    {
                        index = i;
                        break;
                    }
                }
            }
        }
        // Example: stack [A, B, C, D] with B's class gives index 1, then D and C are finished top
        // down, leaving [A, B]; no match leaves index at -1 and nothing changes.
        if( index > 0 && index < getStack().size() )
        {
            for( int i = getStack().size() - 1; i > index; i-- )
            {
                finishActivity( getStack().get( i ) );
            }

        }
    }

    /**
     * 结束指定类以外的所有Activity，栈中只保留该类的Activity
     *
     * @param cls
     */
    public void goHomeActivity( Class<?> cls )
    {
        Activity activity = null;

        int size = getStack().size();
        // Every non-matching activity is finished; when several match, each later (higher) one
        // overwrites the earlier, so only the topmost is kept and the lower ones are neither
        // finished nor kept.
        for( int i = 0; i < size; i++ )
        {
            if( getStack().get( i ) != null )
            {
                if( getStack().get( i ).getClass() != null )
                {
                    if( getStack().get( i ).getClass().equals( cls ) )
                    {
                        activity = getStack().get( i );
                    }
                    else
                    {
                        getStack().get( i ).finish();
                    }
                }
            }
        }
        getStack().clear();
        // With no match, activity is still null, so the stack ends up holding one null element,
        // which getStackNum counts.
        getStack().add( activity );
    }

    /**
     * 获得当前栈顶Activity
     */
    public Activity getCurActivity()
    {
        Activity activity = null;
        // Returns null for a missing or empty stack without creating it, unlike currentActivity.
        if( activityStack != null )
        {
            if( getStack().size() == 0 )
            {
                return null;
            }
        }
        else
        {
            return null;
        }
        activity = getStack().get( getStack().size() - 1 );
        return activity;
    }

    /**
     * 获得Activity
     *
     * @param cls
     * @return
     */
    public Activity getActivity( Class<?> cls )
    {

        Activity activity = null;
        int size = getStack().size();
        // Scans bottom up, so the oldest instance of the class is returned, or null if none
        // matches.
        for( int i = 0; i < size; i++ )
        {
            if( getStack().get( i ) != null )
            {
                activity = getStack().get( i );
                if( getStack().get( i ) != null )
                {
                    if( getStack().get( i ).getClass() != null )
                    {
                        if( getStack().get( i ).getClass().equals( cls ) )
                        {
                            return activity;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 退出应用程序
     */
    public void appExit( Context context )
    {
        try
        {
            // Activities are finished before the process ends; if any step throws, the remaining
            // steps are skipped and only the fixed text "e" is logged, so the process keeps
            // running.
            finishAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
            activityMgr.restartPackage( context.getPackageName() );
            System.exit( 0 );
        }
        catch( Exception e )
        {
            UMPLog.d( "e" );
        }
    }
}
