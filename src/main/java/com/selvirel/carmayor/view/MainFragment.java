package com.selvirel.carmayor.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IMManager;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.view.message.friend.DialoguesListFragment;
import com.selvirel.carmayor.view.person.CarmineFragment;
import com.selvirel.carmayor.view.shopcar.ShopCarFragment;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayorc.R;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseMainFragment implements View.OnClickListener, EMEventListener, EMContactListener
{
    private int[]              mIDs         = {
            R.id.tabHome, R.id.tabMsg, R.id.tabShopCar, R.id.tabPreson
                                            };

    private Fragment           mCurrentFragment;

    private int[]              mImageIDs    = {
            R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4
                                            };

    private int[]              mTextIDs     = {
            R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4
                                            };

    private int[]              mDrawables   = {
            R.drawable.tab_home, R.drawable.tab_community, R.drawable.tab_sc, R.drawable.tab_mine
                                            };

    private int[]              mDrawableChecked   = {
            R.drawable.tab_selected_home, R.drawable.tab_selected_community, R.drawable.tab_selected_sc, R.drawable.tab_selected_mine
                                            };

    private ImageView[]        mTabImages   = new ImageView[4];

    private TextView[]         mTextViews   = new TextView[4];

    private int                mIndex       = 0;

    private TextView           mUnreadMsg;

    private int                mUnreadMount;

    private InviteMessgeDao    mInviteMessgeDao;

    private InviteMessage      mInviteMessage;

    public MainFragment()
    {
        super();
        mFragments.add(new BuyCarHomeFragment());
        mFragments.add(new DialoguesListFragment());
        mFragments.add(new ShopCarFragment());
        mFragments.add(new CarmineFragment());
    }

    public Fragment getCurrentFragment()
    {
        return mCurrentFragment;
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.fragment_main;
    }

    @Override
    protected void init()
    {
        super.init();
        mUnreadMsg = (TextView) findViewById(R.id.unread_msg_number);
        mUnreadMsg.setText("" + IMManager.getInstance().getUnreadMsgCountTotal());
        App.getInstance().getService("Location_Service", LocationService.class).init(getActivity());
        for (int i = 0; i < mIDs.length; i++)
        {
            int id = mIDs[i];
            View view = (View) findViewById(id);
            view.setOnClickListener(this);
            mTabImages[i] = (ImageView) view.findViewById(mImageIDs[i]);
            mTextViews[i] = (TextView) view.findViewById(mTextIDs[i]);
        }
        setCurrent(0);
        IMManager.getInstance().start();
        EMChatManager.getInstance().registerEventListener(this);
        EMContactManager.getInstance().setContactListener(this);
        App.getInstance().getService("Message_Service", MessageService.class).addPropertyChangeListener(this);
    }

    private void switchFragment(Fragment fragment)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!fragment.isAdded())
        { // 先判断是否被add过
            if (mCurrentFragment != null)
            {
                ft.hide(mCurrentFragment)
                        .add(R.id.mainContainer, fragment, fragment.getClass().getName())
                        .commitAllowingStateLoss();
            }
            else
            {
                ft.add(R.id.mainContainer, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
            }
        }
        else if (mCurrentFragment != fragment)
        {
            ft.hide(mCurrentFragment).show(fragment).commitAllowingStateLoss();
        }
        mCurrentFragment = fragment;
    }

    protected void setCurrent(int index)
    {
        switchFragment(mFragments.get(index));
        for (int i = 0; i < mTabImages.length; i++)
        {
            mTabImages[i].setImageResource(mDrawables[i]);
            mTextViews[i].setTextColor(getResources().getColor(R.color.tab_text_bg));
        }
        mTabImages[index].setImageResource(mDrawableChecked[index]);
        mTextViews[index].setTextColor(getResources().getColor(R.color.tab_text_seclect));
        refresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        IMManager.getInstance().onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IMManager.getInstance().onResume();
        refresh();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        IMManager.getInstance().onDestory();
        App.getInstance().getService("Message_Service", MessageService.class).removePropertyChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        String msg = "";
        switch (v.getId())
        {
        case R.id.tabHome:
            if (mIndex == 0)
            {
                return;
            }
            mIndex = 0;
            setCurrent(mIndex);
            return;
        case R.id.tabMsg:
            if (1 == mIndex)
            {
                break;
            }
            mIndex = 1;
            msg = "登录后才能查看消息";
            break;
        case R.id.tabShopCar:
            if (2 == mIndex)
            {
                break;
            }
            mIndex = 2;
            msg = "登录后才能查看购物车";
            break;
        case R.id.tabPreson:
            if (3 == mIndex)
            {
                return;
            }
            mIndex = 3;
            setCurrent(mIndex);
            return;
        }
        if (!App.getInstance().getUserService().isLogin())
        {
            T.showShort(getActivity(), msg);
            mIndex = mFragments.indexOf(mCurrentFragment);
            jumpToLogin();
        }
        else if (App.getInstance().getUserService().isLogin() && (mIndex != 0 || 3 != mIndex))
        {
            setCurrent(mIndex);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);
        if (event.getPropertyName().equals("Get_PersionInfo_success"))
        {
            @SuppressWarnings("unchecked")
            Map<String, String> data = (Map<String, String>) event.getNewValue();
            if (mInviteMessage != null)
            {
                mInviteMessage.setNickname(data.get("nickname"));
                mInviteMessage.setAvator(data.get("avator"));
                User user = new User();
                user.setUsername(data.get("usernamehx"));
                user.setNick(data.get("nickname"));
                user.setAvatar(data.get("avator"));
                UserUtils.saveUserInfo(user);
                notifyNewIviteMessage(mInviteMessage);
                referNotice();
            }
        }
        else if (event.getPropertyName().equals("Pro_UnreadMsg"))
        {
            mUnreadMount = (Integer) event.getNewValue();
            referNotice();
        }
    }

    @Override
    public void pagerChange(int index)
    {
        mIndex = index;
        setCurrent(index);
    }

    @Override
    public void refresh()
    {
        if (mFragments.get(mIndex) != null)
        {
            if (1 == mIndex)
            {
                App.getInstance()
                        .getService("Message_Service", MessageService.class)
                        .asyncRefreshMsg();
            }
            ((BaseFragment) mFragments.get(mIndex)).refresh();
            referNotice();
        }
        super.refresh();
    }

    public void referNotice()
    {
        if (mUnreadMsg != null)
        {
            mUnreadMsg.post(new Runnable() {
                @Override
                public void run()
                {
                    if (IMManager.getInstance().getUnreadMsgCountTotal() == 0
                            && IMManager.getInstance().getUnreadNoticeCount(getActivity()) == 0 && mUnreadMount == 0)
                    {
                        mUnreadMsg.setVisibility(View.GONE);
                    }
                    else
                    {
                        mUnreadMsg.setVisibility(View.VISIBLE);
                        int count = IMManager.getInstance().getUnreadMsgCountTotal()
                                + IMManager.getInstance().getUnreadNoticeCount(getActivity()) + mUnreadMount;
                        mUnreadMsg.setText("" + count);
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(EMNotifierEvent arg0)
    {
        referNotice();
    }

    @Override
    public void onContactAdded(List<String> arg0)
    {

    }

    @Override
    public void onContactAgreed(String username)
    {

    }

    @Override
    public void onContactDeleted(List<String> arg0)
    {

    }

    @Override
    public void onContactInvited(String username, String reason)
    {
        // 保存邀请消息
        mInviteMessgeDao = new InviteMessgeDao(getActivity());
        List<InviteMessage> msgs = mInviteMessgeDao.getMessagesList();
        for (InviteMessage inviteMessage : msgs)
        {
            if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username))
            {
                mInviteMessgeDao.deleteMessage(username);
            }
        }
        mInviteMessage = new InviteMessage();
        try
        {
            String str = reason.substring(reason.indexOf("：") + 1, reason.length());
            mInviteMessage.setReason(str.trim());
            mInviteMessage.setFrom(username);
            mInviteMessage.setTime(System.currentTimeMillis());
            mInviteMessage.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        App.getInstance().getService("Other_Service", OtherService.class)
                .asyncGetPersionInfo(this, username);
    }

    @Override
    public void onContactRefused(String arg0)
    {

    }

    private void notifyNewIviteMessage(InviteMessage msg)
    {
        saveInviteMsg(msg);

    }

    // 保存邀请等msg
    private void saveInviteMsg(InviteMessage msg)
    {
        // 保存msg
        mInviteMessgeDao.saveMessage(msg);
    }

}
