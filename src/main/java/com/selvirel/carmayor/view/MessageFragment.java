/*
 * Hosts four message pages (dialogues, friends, car-mate circle, ACT) in a swipeable pager and
 * keeps it in step with a four-button segment control through the shared index mIndex. A popup
 * menu offers two actions: starting a group chat or posting a car-mate topic. Starting a group
 * chat switches to the friends page, puts that page into selection mode and swaps the menu button
 * for save and cancel buttons. Save creates a private group from the selected members on a
 * background thread and opens the group chat screen. refresh forwards to whichever page mIndex
 * points at, but only while a user is logged in.
 */
package com.selvirel.carmayor.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.exceptions.EaseMobException;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;
import com.selvirel.carmayor.view.message.ActListFragment;
import com.selvirel.carmayor.view.message.carmate.CarMateFragment;
import com.selvirel.carmayor.view.message.carmate.PutTopicFragment;
import com.selvirel.carmayor.view.message.friend.DialoguesListFragment;
import com.selvirel.carmayor.view.message.friend.FriendsListFragment;
import com.selvirel.carmayor.view.person.BoundPhoneFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {

    private ScrollViewPager mViewPager;

    /**
     * Index of the page currently shown, 0 to 3. Both listeners read and write it, so a change
     * started by one is not handled again by the other.
     */
    private int mIndex = 0;

    private RadioGroup mMessageRadioGroup;

    private View mProgressContainer;

    /**
     * The order of the pages added here fixes the indices used elsewhere. Position 1 must stay the
     * friends list because onClick casts that position, and position 2 is the car-mate page that
     * is selected before posting a topic.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    private View mMessageMenu;

    private CommonPagerAdapter mPagerAdapter;

    private Button mSave;

    private Button mCancel;

    private SlidePopWin messagePopupWindow;

    /**
     * Pages are created once per MessageFragment instance, before any view exists, so init can
     * hand them straight to the adapter.
     */
    public MessageFragment() {
        mFragments.add(new DialoguesListFragment());// 谈话
        mFragments.add(new FriendsListFragment());// 联系人
        mFragments.add(new CarMateFragment());// 车友圈
        mFragments.add(new ActListFragment());// ACT
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_message;
    }

    @Override
    protected void init() {
        super.init();
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        mMessageRadioGroup = (RadioGroup) findViewById(R.id.segment_text);
        mMessageRadioGroup
                .setOnCheckedChangeListener(getOnCheckedChangeListener());

        mMessageMenu = (View) findViewById(R.id.menu);
        mMessageMenu.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.menu_cancel);
        mSave = (Button) findViewById(R.id.menu_save);
        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        
        mViewPager = (ScrollViewPager) findViewById(R.id.messageviewpager);
        // The adapter gets the list the constructor filled, so pager positions 0 to 3 match the
        // four segment buttons.
        mPagerAdapter = new CommonPagerAdapter(getFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(getOnPageChangeListener());
        mViewPager.setCanScroll(true);
        initPopWin();
    }
    
    private void initPopWin() {
        // Passing this as the listener sends the popup's clicks to onClick below. The first
        // argument, 0, of setTop and setBottom is passed through as is.
        messagePopupWindow = new SlidePopWin(getActivity(), this);
        messagePopupWindow.setTop(0, "发起群聊");
        messagePopupWindow.setBottom(0, "发布车友话题");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        FriendsListFragment friendsListFragment = new FriendsListFragment();
        int id = v.getId();
        // The menu button shows the popup at the bottom of the activity's container view.
        if (id == R.id.menu) {
            messagePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.container),
                    Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.btnTop) {
            // Starting a group chat requires an account bound to a phone. Without one, the user is
            // told to bind a phone and is taken to the binding screen instead.
            if (! App.getInstance().getUserService().isbindwithphone()) {//验证
                
                messagePopupWindow.dismiss();
                T.showShort(getActivity(), getActivity().getString(R.string.Bindwithphone));
                jumpTo(new BoundPhoneFragment()) ;
                
            }else{
                messagePopupWindow.dismiss();
                // Switches to the friends page without animation and puts it into member-selection
                // mode. The menu button becomes INVISIBLE rather than GONE, so the toolbar keeps
                // its layout while save and cancel are shown.
                mViewPager.setCurrentItem(1, false);
                friendsListFragment = (FriendsListFragment) mPagerAdapter
                        .mFragments.get(1);
                friendsListFragment.initGroup(true);
                mSave.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
                mMessageMenu.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.btnBottom) {
            messagePopupWindow.dismiss();
            // The car-mate page is selected first, so it is the page shown when the user comes
            // back from posting the topic.
            mViewPager.setCurrentItem(2, false);
            jumpTo(new PutTopicFragment());
        } else if (id == R.id.menu_cancel) {
            mMessageMenu.setVisibility(View.VISIBLE);
            mSave.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            friendsListFragment = (FriendsListFragment) mPagerAdapter.mFragments.get(1);
            friendsListFragment.initGroup(false);
        } else if (id == R.id.menu_save) {
            // The toolbar is restored before the selection is checked, so it returns to normal
            // even when nothing was selected.
            mMessageMenu.setVisibility(View.VISIBLE);
            mSave.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            friendsListFragment = (FriendsListFragment) mPagerAdapter
                    .mFragments.get(1);
            final List<String> members = friendsListFragment.getMembers();
            // A null selection and an empty selection both end in a toast, and no group is
            // created.
            if(members != null && members.size() > 0) {
                // The members are copied to an array before the thread starts. Selection mode is
                // cleared right after, so the list is back to normal while the group is being
                // created.
                final String[] members_ary = members.toArray(new String[members.size()]);
                friendsListFragment.initGroup(false);
                mProgressContainer.setVisibility(View.VISIBLE);
                // 发起群聊
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Creates a private group with a fixed name and description from the
                            // selected ids. The id of the new group is passed to ChatActivity as
                            // groupId, together with the group chat type.
                            EMGroup mEMGroup = EMGroupManager.getInstance().createPrivateGroup("临时会话群", "临时会话群", members_ary, false);
                            String hxid = mEMGroup.getGroupId();
                            Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            intent.putExtra("groupId", hxid);
                            startActivityForResult(intent, 0);
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            // On failure the error toast is posted to the UI thread. The finally
                            // block hides the progress overlay after both success and failure.
                            mProgressContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    T.showShort(App.getInstance().getContext(), "创建群聊失败");
                                }
                            });
                        } finally {
                            mProgressContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                T.showShort(App.getInstance().getContext(), "没有选择任何好友");
            }
        }
    }

    /**
     * Maps the four segment buttons to pages 0 to 3. Tapping the button of the page already shown
     * does nothing, and any other id is ignored. mIndex is set before setCurrentItem, so when the
     * page listener fires it finds position equal to mIndex and skips its own handling. For
     * example, tapping btn_three while on page 0 sets mIndex to 2, shows page 2 and refreshes it.
     */
    private RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener() {
        return new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.btn_one == checkedId) {
                    if (mIndex != 0) {
                        mIndex = 0;
                        mViewPager.setCurrentItem(mIndex, false);
                        refresh();
                    }
                } else if (R.id.btn_two == checkedId) {
                    if (mIndex != 1) {
                        mIndex = 1;
                        mViewPager.setCurrentItem(mIndex, false);
                        refresh();
                    }
                } else if (R.id.btn_three == checkedId) {
                    if (mIndex != 2) {
                        mIndex = 2;
                        mViewPager.setCurrentItem(mIndex, false);
                        refresh();
                    }
                } else if (R.id.btn_four == checkedId) {
                    if (mIndex != 3) {
                        mIndex = 3;
                        mViewPager.setCurrentItem(mIndex, false);
                        refresh();
                    }
                }
            }
        };
    }

    private OnPageChangeListener getOnPageChangeListener() {
        return new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only page changes not started from the segment control get past this check,
                // because that listener updates mIndex first. check() fires the segment listener,
                // which still sees the old mIndex and updates it. A position outside 0 to 3 would
                // change mIndex without checking any button.
                if (position != mIndex) {
                    switch (position) {
                    case 0:
                        mMessageRadioGroup.check(R.id.btn_one);
                        refresh();
                        break;
                    case 1:
                        mMessageRadioGroup.check(R.id.btn_two);
                        refresh();
                        break;
                    case 2:
                        mMessageRadioGroup.check(R.id.btn_three);
                        refresh();
                        break;
                    case 3:
                        mMessageRadioGroup.check(R.id.btn_four);
                        refresh();
                        break;
                    }
                    mIndex = position;
                }
            }
        };
    }

    /**
     * Refreshes only the visible page, and only for a logged-in user. The cast requires every page
     * in mFragments to be a BaseFragment.
     */
    @Override
    public void  refresh() {
        if(App.getInstance().getUserService().isLogin()) {
            BaseFragment fragment = (BaseFragment) mFragments.get(mIndex);
            fragment.refresh();
        }
    }
}
