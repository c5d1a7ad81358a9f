/*
 * Reports this process's memory use by asking the system activity service for the memory info of
 * its own pid, using the context of the Unity player's current activity.
 */
package com.zenmerel.memorychecker;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.unity3d.player.UnityPlayer;

import unnamed._u6e8u6e6u6e4;

public class Main {
    static public long getUsedMemorySize()
    {
        long usedMemInMB=0L;

        // UnityPlayer.currentActivity must already be set, because the application context is
        // reached through it.
        Context context = UnityPlayer.currentActivity.getApplication().getApplicationContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(_u6e8u6e6u6e4._۟ۦۥ(297));
        Debug.MemoryInfo[] memInfos = manager.getProcessMemoryInfo(new int[]{ android.os.Process.myPid() });

        // One pid is requested, so this loop adds a single total PSS value, which Android reports
        // in kilobytes.
        for(Debug.MemoryInfo memInfo : memInfos)
            usedMemInMB += memInfo.getTotalPss();

        return usedMemInMB;

    }
}
