/*
 * Shows the current user's friends in a pull-to-refresh list whose rows are read straight from the
 * app data cache under "Data_FriendList", with a new-friend notice header on top. Refresh, paging
 * and every search keystroke ask MessageService for friend data, with this fragment as the
 * listener. Results come back through propertyChange, which redraws the list and saves each
 * friend's nick and avatar with UserUtils. Tapping a friend opens ChatActivity once a phone is
 * bound, a long press offers deletion from both the chat SDK and the server, and in group mode row
 * checkboxes collect usernames into mFriendList.
 */
package com.selvirel.carmayor.view.message.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.easemob.exceptions.EaseMobException;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IMManager;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.FriendModel;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.util.SimpleWatcher;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.custom.CircleImageView;
import com.selvirel.carmayor.view.person.BoundPhoneFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class FriendsListFragment extends BaseListFragment implements
        AdapterView.OnItemLongClickListener {

	private FriendAdapter mAdapter;
    private ListView mListView;
	private EditText mSearch;
	private View mNewNotice;
	private TextView unread_msg_number;
	private View mProgressContainer;


    /**
     * When true, rows show a checkbox and checking one adds its username to mFriendList; it is
     * changed only through initGroup.
     */
    private boolean mIsCheck = false;
    /**
     * Usernames of the friends checked in group mode, in the order they were checked; getMembers
     * returns this same list.
     */
    private List<String> mFriendList;

	@Override
	protected int getLayoutID() {

		return R.layout.fragment_message_friends;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer =  findViewById(R.id.progressContainer);
		TextView mProgressText = (TextView) findViewById(R.id.loadText);
		mProgressText.setText("加载中");
		mListView = (ListView) findViewById(R.id.listView);
		// 添加新好友通知的头部布局
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.msg_new_friend_item, null);
		// This header and the one added below take list positions 0 and 1, which is why the click
		// handlers act only when position > 1.
		mListView.addHeaderView(emptyView);
		mNewNotice = emptyView.findViewById(R.id.layoutnotice);
		mNewNotice.setOnClickListener(this);
		unread_msg_number=(TextView)emptyView. findViewById(R.id.unread_msg_number);
		
		View emptyView1 = getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
		mListView.addHeaderView(emptyView1);
		
		// Both headers are added before setAdapter, which older Android versions require.
		mListView.setAdapter(mAdapter = new FriendAdapter());
		mListView.setDivider(null);
		mListView.setDividerHeight(2);
		mSwipeLayout.setFooterView(getActivity(), mListView,R.layout.listview_footer);

		// 搜索好友
		mSearch = (EditText) findViewById(R.id.editSearch);
		mSearch.addTextChangedListener(getSearchTextWatcher());
		mFriendList = new ArrayList<String>();
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		setRefresh(true);
	}

    @Override
    public void onClick(View v) {
    	super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutnotice:
			// 新好友通知
			jumpTo(new NewFriendsMsgFragment(this));
			break;
		
		default:
			break;
		}
    

    }

    /**
     * Switches group-selection mode: setRefresh gets false while selecting and true afterwards,
     * and the adapter is redrawn so each visible row shows or hides its checkbox. Usernames
     * already in mFriendList are kept across the switch.
     */
    public void initGroup(boolean ischeck) {
        mIsCheck = ischeck;
        if(mIsCheck){
        	setRefresh(false);
        }else{
        	setRefresh(true);
        }
        if (mAdapter != null) {
        	mAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Event names are matched case-insensitively. The adapter reads the cache directly, so
		// notifying it is enough to show the new data; the cached friends are then copied one by
		// one into chat User records.
		if ("Friend_List".equalsIgnoreCase(event.getPropertyName())) {
			mAdapter.notifyDataSetChanged();
			closeLoading();
			
			List<FriendModel> friendList = (List<FriendModel>) App.getInstance()
					.getDataCacheService().get("Data_FriendList");
			for (FriendModel friend : friendList) {
				User user = new User();
				user.setUsername(friend.mUsername);
				user.setNick(friend.mNickname);
				user.setAvatar(friend.mAvator);
				UserUtils.saveUserInfo(user);
			}
		} else if ("Delete_Friend".equalsIgnoreCase(event.getPropertyName())) {
			// A finished server delete hides the progress view, confirms to the user and reloads
			// from the first page.
			mProgressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), "删除好友成功");
			refresh();
		} 
	}

    /**
     * Returns the live selection list itself, so later checks and unchecks show up in it too.
     */
    public List<String> getMembers() {
        return mFriendList;
    }

	@Override
	public void onRefresh() {
		// Start id "0" asks for the first page, filtered by the current search text.
		App.getInstance().getService("Message_Service", MessageService.class).asyncGetFriendList(this, "0",mSearch.getText().toString());
	}

	@Override
	public void onLoad() {
		// Pages onward: the mFriendid of the last cached friend becomes the next start id, e.g. a
		// cache ending with a friend whose mFriendid is "57" sends "57". With no cached friends no
		// request is made.
		List<FriendModel> friendList = (List<FriendModel>) App.getInstance().getDataCacheService().get("Data_FriendList");
		if (friendList != null && friendList.size() > 0) {
			String startId = friendList.get(friendList.size() - 1).mFriendid;
			App.getInstance().getService("Message_Service", MessageService.class).asyncGetFriendList(this, startId, mSearch.getText().toString());
		}
	}
	
	/**
	 * Shows the unread notice count on the header badge when it is above zero and hides the badge
	 * at zero; the count is read anew for each check.
	 */
	private void refrenshNotice() {
		if(unread_msg_number!=null&&IMManager.getInstance().getUnreadNoticeCount(getActivity())>0){
			unread_msg_number.setText(""+IMManager.getInstance().getUnreadNoticeCount(getActivity()));
			unread_msg_number.setVisibility(View.VISIBLE);
		}
		else if(IMManager.getInstance().getUnreadNoticeCount(getActivity())==0){
			unread_msg_number.setText(""+IMManager.getInstance().getUnreadNoticeCount(getActivity()));
			unread_msg_number.setVisibility(View.GONE);
		}
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Chatting needs a bound phone; otherwise the user is sent to bind one and the tap ends
		// here.
		if(!App.getInstance().getUserService().isbindwithphone()){
			T.showShort(getActivity(), getActivity().getString(R.string.Bindwithphone));
			jumpTo(new BoundPhoneFragment());
			return;
		}

        // Only friend rows carry a Holder tag; positions 0 and 1 are the two headers.
        if (view.getTag() != null
                && view.getTag() instanceof Holder
                && position > 1) {
        	final Holder holder = (Holder) view.getTag();
            final FriendModel model = holder.model;
            if (model != null) {
            	mProgressContainer.setVisibility(View.VISIBLE);
                // The chat screen gets the friend's chat username, nick and avatar as the to*
                // extras and the signed-in user's own values as the plain ones.
                Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);
            	intent.putExtra("toUsername", model.mUsername);
        		intent.putExtra("toNickname", model.mNickname);
        		intent.putExtra("toAvator", model.mAvator);
        		
        		com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
        		intent.putExtra("username", user.mUserNameHX);
        		intent.putExtra("nickname", user.mNickName);
        		intent.putExtra("avator", user.mAvatar);
        		
                mProgressContainer.setVisibility(View.GONE);
                App.getInstance().getContext().startActivity(intent);
            }
        }
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header-position and tag rules as onItemClick.
        if (view.getTag() != null
                && view.getTag() instanceof Holder
                && position > 1) {
        	final Holder holder = (Holder) view.getTag();
            final FriendModel model = holder.model;
            if (model != null) {
            	new AlertDialog.Builder(App.getInstance().getContext())
				.setTitle("是否删除好友").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The contact is removed from the chat SDK first; if that throws, the
						// server delete is never sent and the progress view is hidden again. On
						// success the server reply arrives later as a Delete_Friend event.
						try {
							mProgressContainer.setVisibility(View.VISIBLE);
							EMContactManager.getInstance().deleteContact(model.mUsername);
							App.getInstance().getService("Message_Service", MessageService.class).asyncDeleteFriend(FriendsListFragment.this, model.mFriendid);
						} catch (EaseMobException e) {
							e.printStackTrace();
                            T.showShort(getActivity(), "删除好友失败");
							mProgressContainer.setVisibility(View.GONE);
						}
					}
				}).setNegativeButton("取消",null).create().show();
            }
		}
		// Returning true consumes the long press, so no item click follows it, even on header
		// rows.
		return true;
	}

	/**
	 * Row views cached in a convertView's tag; model lets the click handlers find the friend
	 * behind a tapped row.
	 */
	public class Holder {
		CircleImageView photo;
		TextView txtName;
		FriendModel model;
		CheckBox checkGroupChat;
	}

	/**
	 * Holds no list of its own: every call reads the cached friend list again, so a null cache
	 * shows as an empty list.
	 */
	private class FriendAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public FriendAdapter() {
			mInflater = getActivity().getLayoutInflater();
		}

		private List<FriendModel> getItems() {
			return (List<FriendModel>) App.getInstance().getDataCacheService()
					.get("Data_FriendList");
		}

		@Override
		public int getCount() {
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.msg_friends_item, null);
				holder.checkGroupChat = (CheckBox) convertView.findViewById(R.id.checkGroupChat);
				holder.photo = (CircleImageView) convertView.findViewById(R.id.photo);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			
			final FriendModel model = (FriendModel) getItem(position);
			if (model != null) {
				holder.model = model;
				
				// The checkbox is shown only in group mode, but its checked state and listener are
				// bound in both modes.
				if(mIsCheck){
					holder.checkGroupChat.setVisibility(View.VISIBLE);
				}else{
					holder.checkGroupChat.setVisibility(View.GONE);
				}
				Picasso.with(getActivity()).load(model.mAvator).placeholder(R.drawable.default_avatar).into(holder.photo);
				holder.txtName.setText(model.mNickname);
				// The old listener is removed before the checked state is set from mFriendList, so
				// rebinding a recycled row does not change the selection.
				holder.checkGroupChat.setOnCheckedChangeListener(null);
				holder.checkGroupChat.setChecked(mFriendList.contains(model.mUsername));
				holder.checkGroupChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							mFriendList.add(model.mUsername);
				        }else{
				        	mFriendList.remove(model.mUsername);
				        }
					}
				});
			}
			
			return convertView;
		}
	}


	@Override
	public void refresh() {
		
		// Reloads from the first page with the current search text and updates the badge before
		// the base refresh runs.
		App.getInstance().getService("Message_Service", MessageService.class).asyncGetFriendList(this, "0",mSearch.getText().toString());
		refrenshNotice();
		super.refresh();
	}

	private TextWatcher getSearchTextWatcher() {
		// Every text change, one per keystroke, sends a new first-page request.
		return new SimpleWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refresh();
			}
		};
	}

}
