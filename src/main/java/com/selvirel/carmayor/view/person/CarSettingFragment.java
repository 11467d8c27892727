/*
 * Settings screen with entries for security, cache clearing, feedback, update check, about and
 * sign-out. init wires the entry clicks and shows the current cache size; onClick either opens
 * another fragment through jumpTo or performs the action in place. Sign-out runs as an AsyncTaskEx
 * that logs out of chat first, calls the user service's logout in handleTask, and then wipes local
 * user, cache and push state before sending the main fragment back to its first page.
 */
package com.selvirel.carmayor.view.person;

import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.controler.JPushControl;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.util.CacheUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.BaseMainFragment;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class CarSettingFragment extends BaseFragment {

    private View mProgressContainer;

    private TextView txtCache;

    @Override
    protected int getLayoutID() {
        return R.layout.carsetting;
    }

    @Override
    protected void init() {
        super.init();
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        goloding();
        int[] ids = { R.id.set_security, R.id.set_trash, R.id.set_opinion, R.id.set_update, R.id.set_about, R.id.set_sign };
        for (int i = 0; i < ids.length; i++) {
            if (findViewById(ids[i]) != null) {
                ((View) findViewById(ids[i])).setOnClickListener(this);
            }
        }
        
        txtCache = (TextView) findViewById(R.id.txtCache);
        try {
            // If reading the size throws, the error is printed and the label keeps its layout
            // text.
            String cache = CacheUtil.getCacheSize();
            txtCache.setText(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.set_security) {
            jumpTo(new SafeFragment());

        } else if (id == R.id.set_trash) {
            // The disk caches and the in-memory data cache are cleared, then the size is read
            // again so the label shows what is left.
            CacheUtil.cleanExternalCache(App.getInstance().getContext());
            CacheUtil.cleanInternalCache(App.getInstance().getContext());
            App.getInstance().getService("DataCache_Service", DataCacheService.class).clear();
            try {
                txtCache.setText(CacheUtil.getCacheSize());
                T.showShort(getActivity(), R.string.cache_yes);
            } catch (Exception e) {
                e.printStackTrace();
                T.showShort(getActivity(), R.string.cache_no);
            }

        } else if (id == R.id.set_opinion) {
            jumpTo(new NoteFragment());
        } else if (id == R.id.set_update) {

            // The listener is set before forceUpdate so it receives this check; only the no-update
            // and timeout statuses show a toast here.
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                    switch (updateStatus) {

                    case UpdateStatus.No:
                        T.showShort(getActivity(), R.string.update_yes);
                        break;

                    case UpdateStatus.Timeout:
                        T.showShort(getActivity(), R.string.update_no);
                        break;
                    }
                }
            });
            UmengUpdateAgent.forceUpdate(getActivity());

        } else if (id == R.id.set_about) {
            jumpTo(new AboutUsFragment());

        } else if (id == R.id.set_sign) {
            logout();
        }
        
    }

    /**
     * Logs out and returns the app to its first main page, showing the progress container
     * meanwhile.
     */
    private void logout() {
        new AsyncTaskEx() {

            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
                // Chat logout happens before the user service logout, in the task's pre-execute
                // step.
                EMChatManager.getInstance().logout();
            }

            @Override
            protected String handleTask(String... params) throws Exception {

                // The returned string is passed to onPostExecute, where it is not used.
                return App.getInstance().getUserService().logout();
            }

            @Override
            protected void onPostExecute(String result) {

                mProgressContainer.setVisibility(View.GONE);
                T.showLong(getActivity(), R.string.logout_success);

                // Local state is cleared after the task finishes: the cached data, the stored
                // user, the push alias and tag, and the verified flag.
                App.getInstance().getService("DataCache_Service", DataCacheService.class).clear();
                App.getInstance().getUserService().clearUser();
                JPushControl.create().clearAlias();
                JPushControl.create().clearTag();
                
                CarmayorSite.IsVerify = false;

                // The back stack is emptied so no screen of the signed-out user stays reachable;
                // the main fragment, if found by its tag, goes back to page 0.
                removeAllInBackStack(getFragmentManager());
                BaseMainFragment mainFragment = (BaseMainFragment) getFragmentManager().findFragmentByTag("Tag_MainFragment");
                if (mainFragment != null) {
                    mainFragment.pagerChange(0);
                }

            }
        }.execute();
    }

}
