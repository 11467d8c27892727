/*
 * Shows a distributor's profile header above a paged list of its activities, and opens chats with
 * the distributor or its carmayor contact. init builds the header and adapter, then fires three
 * OtherService requests: the carmayor contact, the merchant base info and the first page of
 * activities. Each answer comes back through propertyChange, keyed by property name, in no fixed
 * order. loadInfo records the distributor's chat identity and the "Get_Carmayor_success" branch
 * stores mMap. The chat branches of onClick read that state and return without acting until the
 * answers they need have arrived.
 */
package com.selvirel.carmayor.view.home.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.easemob.exceptions.EaseMobException;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ActModel;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.message.ActDetailFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DistributorInfoFragment extends BaseListFragment
{
	private ActAdapter mAdapter;

	private SmartImageView mImgBG;

	private TextView mDistributorName;
	private TextView txtAddress;
	private TextView txtNickName;
	private TextView txtPhone;
	private ImageView mVip;

	private LinearLayout mBrandContainer;

	private ListView mListView;

	/**
	 * Distributor chat identity, filled by loadInfo. While any of the three is empty, the
	 * btnBottom and btnTop branches return early. mDisAvator is set only when the distributor has
	 * at least one level-2 brand.
	 */
	private String mDisName = "";
	private String mDisNickName = "";
	private String mDisAvator = "";

	/**
	 * Overlay shown from init until "Pro_DistributorInfo" arrives, and briefly around chat
	 * launches.
	 */
	private View mProgressContainer;

	/**
	 * Carmayor contact from "Get_Carmayor_success"; null until then. The chat branches read its
	 * "usernamehx" and "nickname" keys.
	 */
	private Map<String, String> mMap;

	/**
	 * init, onRefresh and onLoad read "distributorid" and "producttype" from these arguments, so
	 * an instance built without create has no arguments to read.
	 */
	public static DistributorInfoFragment create(String distributorid, int producttype)
	{
		DistributorInfoFragment fragment = new DistributorInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("distributorid", distributorid);
		bundle.putInt("producttype", producttype);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected int getTitleResID()
	{
		return R.string.distributor_info;
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_distributor_info;
	}

	@Override
	protected void init()
	{
		super.init();

		mProgressContainer = findViewById(R.id.progressContainer);
		((TextView) findViewById(R.id.loadText)).setText("加载中");
		mProgressContainer.setVisibility(View.VISIBLE);

		mListView = (ListView) findViewById(R.id.listView);

		// Adds the header before setAdapter, as older ListView versions require; it also binds the
		// header fields that loadInfo writes.
		addHeadView();

		mListView.setAdapter(mAdapter = new ActAdapter());

		mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);

		// Two independent requests whose answers are handled by separate branches of
		// propertyChange, so either may finish first.
		App.getInstance().getService("Other_Service", OtherService.class)
				.asyncGetCarmayor(this, getArguments().getString("distributorid"));
		App.getInstance().getService("Other_Service", OtherService.class).asyncGetMerchantBaseInfo(this, "0",
				getArguments().getString("distributorid"), getArguments().getInt("producttype"));

		// Requests the first page of activities (start id "0").
		onRefresh();
	}

	@SuppressLint("InflateParams")
	private void addHeadView()
	{
		View head = getActivity().getLayoutInflater().inflate(R.layout.disinfo_head, null);
		mImgBG = (SmartImageView) head.findViewById(R.id.imgShopImage);
		mImgBG.setRatio(2f);

		mDistributorName = (TextView) head.findViewById(R.id.distributorName);
		txtAddress = (TextView) head.findViewById(R.id.txtAddress);
		txtNickName = (TextView) head.findViewById(R.id.txtNickName);
		txtPhone = (TextView) head.findViewById(R.id.txtPhone);

		mVip = (ImageView) head.findViewById(R.id.vip);

		mBrandContainer = (LinearLayout) head.findViewById(R.id.brandContainer);

		mListView.addHeaderView(head);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Property names are matched case-insensitively. Both list events redraw from the cached
		// list; "Pro_No_More_Data" also shows the event's text as a toast.
		if ("Pro_DistributorInfo".equalsIgnoreCase(event.getPropertyName()))
		{
			loadInfo((DistributorModel) event.getNewValue());

			mProgressContainer.setVisibility(View.GONE);
		}
		else if ("Pro_ActList".equalsIgnoreCase(event.getPropertyName()))
		{
			mAdapter.notifyDataSetChanged();
			closeLoading();
		}
		else if ("Pro_No_More_Data".equalsIgnoreCase(event.getPropertyName()))
		{
			mAdapter.notifyDataSetChanged();
			T.showShort(getActivity(), (String) event.getNewValue());
			closeLoading();
		}
		else if ("Get_Carmayor_success".equalsIgnoreCase(event.getPropertyName()))
		{
			// Registers the carmayor's chat username and nickname with UserUtils.
			mMap = (Map<String, String>) event.getNewValue();
			User user = new User();
			user.setUsername(mMap.get("usernamehx"));
			user.setNick(mMap.get("nickname"));
			UserUtils.saveUserInfo(user);
		}
	}

	private void loadInfo(DistributorModel model)
	{
		Picasso.with(getActivity()).load(model.mShopImageUrl).placeholder(R.drawable.dis_bg).into(mImgBG);
		mDistributorName.setText(model.mDistributorName);
		txtAddress.setText(model.mAddress);
		txtNickName.setText(model.mNickName);
		txtPhone.setText(model.mPhone);

		// Role 3 shows the VIP badge; every other role hides it.
		if (3 == model.mRole)
			mVip.setVisibility(View.VISIBLE);
		else
			mVip.setVisibility(View.GONE);

		// These must be set before addView, which saves them with UserUtils.
		mDisName = model.mUserNameHX;
		mDisNickName = model.mNickName;

		// With no level-2 brands, the brand row is left as it was and mDisAvator keeps its earlier
		// value, initially "", which blocks the btnBottom and btnTop chats.
		if (model.mLevel2BrandModels.size() > 0)
		{
			mDisAvator = model.mLevel2BrandModels.get(0).mBrandUrl;
			addView(model.mLevel2BrandModels, mBrandContainer);
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		// The later branches each dismiss mMessagePopWin before acting. This test is a separate
		// if, so a btnContact click still passes through the checks below.
		if (viewId == R.id.btnContact)
		{
			// Anchored at the bottom. The popup fills the screen (SlidePopWin), so the offset does not
			// move it.
			mMessagePopWin.showAtLocation(v, Gravity.BOTTOM, 0, -v.getHeight());
		}

		// One-to-one chat with the distributor; needs all three identity fields from loadInfo. The
		// current user's chat identity is sent along as extras, so a current user must exist.
		if (viewId == R.id.btnBottom)
		{
			mMessagePopWin.dismiss();
			if (TextUtils.isEmpty(mDisName) || TextUtils.isEmpty(mDisNickName) || TextUtils.isEmpty(mDisAvator))
				return;
			mProgressContainer.setVisibility(View.VISIBLE);

			Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);

			intent.putExtra("toUsername", mDisName);
			intent.putExtra("toNickname", mDisNickName);
			intent.putExtra("toUserAvator", mDisAvator);

			com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
			intent.putExtra("username", user.mUserNameHX);
			intent.putExtra("nickname", user.mNickName);
			intent.putExtra("avator", user.mAvatar);

			getActivity().startActivity(intent);

			mProgressContainer.setVisibility(View.GONE);
		}
		else if (viewId == R.id.btnCenter_one)
		{
			mMessagePopWin.dismiss();

			if (mMap == null || !mMap.containsKey("usernamehx") || !mMap.containsKey("nickname"))
				return;
			mProgressContainer.setVisibility(View.VISIBLE);

			Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);

			intent.putExtra("toUsername", mMap.get("usernamehx"));
			intent.putExtra("toNickname", mMap.get("nickname"));

			com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
			intent.putExtra("username", user.mUserNameHX);
			intent.putExtra("nickname", user.mNickName);
			intent.putExtra("avator", user.mAvatar);

			getActivity().startActivity(intent);

			mProgressContainer.setVisibility(View.GONE);
		}
		else if (viewId == R.id.btnTop)
		{
			mMessagePopWin.dismiss();

			if (mMap == null || !mMap.containsKey("usernamehx") || !mMap.containsKey("nickname")
					|| TextUtils.isEmpty(mDisName) || TextUtils.isEmpty(mDisNickName) || TextUtils.isEmpty(mDisAvator))
				return;

			mProgressContainer.setVisibility(View.VISIBLE);
			// The group is created on a worker thread, so view changes afterwards are posted back
			// through runOnUiThread.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
						// Members are the carmayor contact, the distributor and the current user's
						// mUserNameHX.
						String[] member =
								{ mMap.get("usernamehx"), mDisName, user.mUserNameHX };
						// 创建临时会话群
						EMGroup group = EMGroupManager.getInstance().createPrivateGroup("临时会话群", "临时会话群", member, false);

						String groupId = group.getGroupId();
						Intent intent = new Intent(App.getInstance(), ChatActivity.class);
						intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
						intent.putExtra("groupId", groupId);

						// getActivity is null once the fragment has detached during the call; the
						// branch then returns without opening the chat or hiding the overlay.
						final Activity activity = getActivity();
						if (activity == null)
							return;
						startActivityForResult(intent, 0);

						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								mProgressContainer.setVisibility(View.GONE);
							}
						});
					}
					catch (EaseMobException e)
					{
						// On EaseMobException a toast is shown and the overlay hidden on the UI
						// thread, if the activity still exists.
						e.printStackTrace();

						final Activity activity = getActivity();
						if (activity == null)
							return;
						activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								T.showShort(activity, "发起群聊失败，请重新尝试");
								mProgressContainer.setVisibility(View.GONE);
							}
						});
					}
				};
			}).start();
		}

		// Runs for every click, after the branches above.
		super.onClick(v);
	}

	/**
	 * Does nothing for a null or empty list, keeping the existing children. Otherwise it clears
	 * the container first, so reloading does not duplicate items. Each item gets
	 * carmate_photo_mright as its left margin and half of it as padding: 15px gives margin 15 and
	 * padding 7 after integer division.
	 */
	private void addView(List<BrandModel> models, LinearLayout view)
	{
		if (models != null && models.size() > 0)
		{
			view.removeAllViews();

			for (int i = 0; i < models.size(); ++i)
			{
				BrandModel model = models.get(i);
				@SuppressLint("InflateParams")
				LinearLayout itemView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.common_item,
						null);
				itemView.setClickable(true);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				int padding = (int) (getResources().getDimensionPixelSize(R.dimen.carmate_photo_mright) / 2);
				params.leftMargin = (int) getResources().getDimensionPixelSize(R.dimen.carmate_photo_mright);
				itemView.setLayoutParams(params);
				itemView.setPadding(padding, padding, padding, padding);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				ImageView imgView = (ImageView) itemView.findViewById(R.id.icon);
				params = (LinearLayout.LayoutParams) imgView.getLayoutParams();
				params.width = (int) getResources().getDimensionPixelSize(R.dimen.comment_photo_size);
				params.height = (int) getResources().getDimensionPixelSize(R.dimen.comment_photo_size);
				imgView.setLayoutParams(params);
				TextView txtContent = (TextView) itemView.findViewById(R.id.text);

				Picasso.with(getActivity()).load(model.mBrandUrl).placeholder(R.drawable.empty_photo).into(imgView);
				txtContent.setText(model.mBrandName);

				view.addView(itemView);
			}

			// Saves the distributor's chat identity for the chat UI. This runs only for a
			// non-empty list, the same case in which loadInfo sets mDisAvator.
			User user = new User();
			user.setUsername(mDisName);
			user.setNick(mDisNickName);
			user.setAvatar(mDisAvator);
			UserUtils.saveUserInfo(user);
		}
	}

	@Override
	public void onRefresh()
	{
		App.getInstance().getService("Other_Service", OtherService.class)
				.asyncGetActivities(this, getArguments().getString("distributorid"), "0");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoad()
	{
		// The next page starts at the number of cached items: 20 cached sends start id "20".
		// Nothing is requested while the cache is null or empty.
		List<ActModel> models = (List<ActModel>) App.getInstance().getDataCacheService().get("Data_ActList");
		if (models != null && models.size() > 0)
		{
			String startid = "" + models.size();
			App.getInstance().getService("Other_Service", OtherService.class)
					.asyncGetActivities(this, getArguments().getString("distributorid"), startid);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows without a ViewHolder tag, such as the header, are ignored.
		if (view.getTag() != null && view.getTag() instanceof ViewHolder)
		{
			ActModel model = ((ViewHolder) view.getTag()).model;
			jumpTo(ActDetailFragment.create(model.mActID, model.mActContent));
		}
	}

	/**
	 * Caches one row's views. model is the activity last bound to the row, and onItemClick reads
	 * it.
	 */
	private static class ViewHolder
	{
		public SmartImageView mImg;
		public TextView mTime;
		public TextView mShare;
		public TextView mName;
		public TextView mContent;
		public TextView mTop;

		public ActModel model;

	}

	/**
	 * Holds no copy of the data: every call reads the list cached under "Data_ActList", so the
	 * count is 0 while nothing is cached. notifyDataSetChanged after an update redraws from the
	 * cache.
	 */
	private class ActAdapter extends BaseAdapter
	{
		@SuppressWarnings("unchecked")
		private List<CarMateModel> getItems()
		{
			return (List<CarMateModel>) App.getInstance().getDataCacheService().get("Data_ActList");
		}

		@Override
		public int getCount()
		{
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ViewHolder holder = null;

			// Inflates a row and its holder only when there is no recycled view; otherwise it
			// reuses the holder kept in the tag.
			if (convertView == null)
			{
				view = getActivity().getLayoutInflater().inflate(R.layout.act_item, null);

				holder = new ViewHolder();
				holder.mImg = (SmartImageView) view.findViewById(R.id.image);
				holder.mTime = (TextView) view.findViewById(R.id.time);
				holder.mShare = (TextView) view.findViewById(R.id.share);
				holder.mName = (TextView) view.findViewById(R.id.name);
				holder.mContent = (TextView) view.findViewById(R.id.content);
				holder.mTop = (TextView) view.findViewById(R.id.top);

				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			ActModel model = (ActModel) getItem(position);
			if (model != null)
			{
				Picasso.with(getActivity()).load(model.mActImg).placeholder(R.drawable.empty_photo).into(holder.mImg);

				holder.mImg.setRatio(1.25f);
				holder.mShare.setText("" + model.mShare);
				holder.mContent.setText(model.mActContent);
				holder.mName.setText(model.mActName);

				// The top label shows only when mIsTop is 1.
				holder.mTop.setVisibility(1 == model.mIsTop ? View.VISIBLE : View.GONE);

				// The full "yyyy-MM-dd HH:mm:ss" timestamp is shown as month and day only. On a
				// parse failure the error is logged and the time text is left unchanged, so a
				// recycled row keeps its earlier time.
				try
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = format.parse(model.mTime);
					SimpleDateFormat df = new SimpleDateFormat("MM-dd");
					holder.mTime.setText(df.format(date));
				}
				catch (Exception e)
				{
					Log.e("", e);
				}

				holder.model = model;
			}

			return view;
		}
	}
}
