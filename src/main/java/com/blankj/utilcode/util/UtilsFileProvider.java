package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;

import androidx.core.content.FileProvider;

import g.c.a.a.a;
import g.c.a.a.d;
import g.c.a.a.l_2;
import k.x.z;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class UtilsFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        Context context = getContext();
        Application app = (Application) context.getApplicationContext();
        // If z.g_4 is already set, the rest has run before; returning early keeps the lifecycle
        // callbacks from being registered a second time.
        if (z.g_4 != null) return true;
        z.g_4 = app;
        //------------------------活动跟踪-----------------------------
        l_2 instance = l_2.k_4;
        instance.e.clear();
        z.x().registerActivityLifecycleCallbacks(instance);
        //------------------------初始化任务-------------------------------
        Runnable[] tasks = new Runnable[]{new a()};
        for (Runnable task : tasks) {
            // Pool of type -2 with priority 5, created on first use
            ExecutorService pool;
            // The lookup and creation happen under the lock on d.b, so two tasks racing here share
            // one pool for type -2 and priority 5 instead of each making one.
            synchronized (d.b) {
                Map<Integer, ExecutorService> pools = d.b.get(-2);
                if (pools == null) {
                    ConcurrentHashMap<Integer, ExecutorService> newPools = new ConcurrentHashMap<>();
                    pool = ((d.b) null).a(-2, 5);
                    newPools.put(5, pool);
                    d.b.put(-2, newPools);
                } else {
                    pool = pools.get(5);
                    if (pool == null) {
                        pool = ((d.b) null).a(-2, 5);
                        pools.put(5, pool);
                    }
                }
            }
            pool.execute(task);
        }
        return true;
    }

}
