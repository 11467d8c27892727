/*
 * Sets the JPush tags and alias for this device by posting messages to its own Handler. The
 * Handler then calls JPushInterface.setAliasAndTags on its own thread. Tags and alias travel in
 * separate messages, each passing null for the other value, and each kind has its own callback. On
 * result code 6002 a callback reposts the same value after 60000 ms if the network is up. A
 * request therefore repeats until it gets another code or the device is offline.
 */
package com.selvirel.carmayor.controler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.util.AppUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushControl {

    /**
     * Returns a new instance on each call, with its own Handler bound to the Looper of the calling
     * thread. Call it from a thread that has a Looper, such as the main thread.
     */
    public static JPushControl create(){
        return new JPushControl();
    }

    /**
     * Splits on commas, so "a,b,a" gives {a, b} in first-seen order. If any piece fails
     * AppUtil.isValidTagAndAlias, the method returns and no tags are sent at all.
     */
    public void setTag(String tags) {
        String[] sArray = tags.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // 检查 tag 的有效性
            if (!AppUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }

        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
    
    /**
     * Posts an empty set through the same tag path as setTag.
     */
    public void clearTag(){
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, new LinkedHashSet<String>()));
    }

    public void setAlias(String alias) {
        //调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Posts an empty string through the same alias path as setAlias.
     */
    public void clearAlias() {
        //调用JPush API设置Alias
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(logs, "");
                    break;

                // Retries with the alias the callback reports, 60000 ms later, only while
                // AppUtil.isConnected is true.
                case 6002:
                    if (AppUtil.isConnected(App.getInstance())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i("No network", "");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("jpush", logs);
                    break;
            }
        }
    };

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(logs, "");
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(logs, "");

                    // Reposts the tag set the callback reports, so a retry sends the same tags as
                    // the failed call.
                    if (AppUtil.isConnected(App.getInstance())) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.i("No network", "");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.i(logs, "");
            }
        }
    };

    // 延迟60秒来调用Handler设置别名
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * The two what codes route messages in handleMessage; any other code is ignored.
     */
    private static final int MSG_SET_TAGS = 1002;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(App.getInstance(),
                            (String) msg.obj,
                            null,
                            mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(App.getInstance(),
                            null,
                            (Set<String>) msg.obj,
                            mTagsCallback);
                    break;
            }
        }
    };
}
