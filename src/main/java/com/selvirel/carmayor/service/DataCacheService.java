/*
 * Keeps app-wide objects in memory under case-insensitive names by lowercasing every name before
 * each LruCache call, so put("AdvList") and get("advlist") reach one entry.
 */
package com.selvirel.carmayor.service;

import android.support.v4.util.LruCache;

public class DataCacheService extends BaseService
{
    private LruCache<String, Object> mLruCache;

    public DataCacheService()
    {
        // LruCache's default sizeOf counts each entry as 1, so this caps the cache at 5,242,880
        // entries.
        int maxSize = 5 * 1024 * 1024;

        mLruCache = new LruCache<String, Object>(maxSize);
    }

    public <T> T get(String name)
    {
        // Unchecked cast: a stored value of another type fails with ClassCastException at the
        // caller's assignment.
        return (T)mLruCache.get(name.toLowerCase());
    }

    public <T> T get(String name, Class<T> t)
    {
        T object = (T)mLruCache.get(name.toLowerCase());

        // On a miss, builds an uncached instance by the no-argument constructor, so later misses
        // build again; if construction throws, null is returned.
        if (object == null)
        {
            try
            {
                object = t.newInstance();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return object;
    }

    public void put(String name, Object object)
    {
        mLruCache.put(name.toLowerCase(), object);
    }

    public <T> void remove(String name)
    {
        T object = (T)mLruCache.get(name.toLowerCase());

        if (object != null)
        {
            mLruCache.remove(name.toLowerCase());
        }
    }

    public void clear()
    {
        mLruCache.evictAll();
    }
}
