/*
 * Lists activity items from the data cache and lets the user search them, filter by brand and
 * type, page in more items and open one in ActDetailFragment. Fetches go through the message
 * service with this fragment as the listener. When the service fires "Pro_ActList" or
 * "Pro_No_More_Data", the adapter redraws from the cached "Data_ActList" list and the loading
 * indicator is closed. The adapter keeps no copy of its own, so every call reads the list from the
 * cache again. Filter values start at brand id "0" and type 4, and the car type selection screen
 * replaces them.
 */
package com.selvirel.carmayor.view.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ActModel;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.util.SimpleWatcher;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.SelectCarType;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActListFragment extends BaseListFragment{
	public ActListFragment() {
        // These defaults apply until the filter screen sends a result.
        mBrandName = "不限";
		mBrandID = "0";
		mProType = 4;
	}

	@Override protected int getLayoutID(){
		return R.layout.fragment_actlistview;
	}

	@Override protected void init(){
		super.init();
		
		mFilterSearch = (EditText)findViewById(R.id.editSearch);
		mFilterSearch.setHint("搜索活动资讯");
		mFilterSearch.setText("");
		// Every text change starts a new fetch from offset "0" with the current search text.
		mFilterSearch.addTextChangedListener(getTextWatcher());

		mFilter = (View)findViewById(R.id.btnFilter);
		mFilter.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setDivider(null);
		mListView.setDividerHeight(10);
		mListView.setAdapter(mAdapter = new ActAdapter());
		mListView.setOnItemClickListener(this);
		mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);

		refresh();
	}

	private SimpleWatcher getTextWatcher(){
		return new SimpleWatcher(){
			@Override public void onTextChanged(CharSequence s, int start, int before, int count){
				onRefresh();
			}
		};
	}

	@Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
		// Views without a ViewHolder tag are ignored, because the model is read from that tag.
		if(null==view.getTag() || !(view.getTag() instanceof ViewHolder)){
			return;
		}

		ActModel model = ((ViewHolder)view.getTag()).model;
        jumpTo(ActDetailFragment.create(model.mActID, model.mActContent));
	}

	@Override public void onRefresh(){
		// The arguments are type, brand id, search text and a start of "0", so a refresh always
		// asks for the first page.
		App.getInstance().getService("Message_Service",MessageService.class).asyncGetActivities(this,""+mProType,mBrandID,mFilterSearch.getText().toString(),"0");
	}

	@Override public void onLoad(){
		List<ActModel> actList = (List<ActModel>)App.getInstance().getDataCacheService().get("Data_ActList");
		if(null==actList || actList.size()<=0){
			return;
		}
		
		// The next page starts at the number of items already cached, so 20 cached items request
		// from "20". With no cached items, nothing is loaded.
		String startid = ""+actList.size();
		App.getInstance().getService("Message_Service",MessageService.class).asyncGetActivities(this,""+mProType,mBrandID,mFilterSearch.getText().toString(),startid);
	}

	@Override public void propertyChange(PropertyChangeEvent event){
		super.propertyChange(event);
		
		// Property names are compared without regard to case. Both events redraw and close
		// loading, and the second also toasts the message carried in the new value.
		if("Pro_ActList".equalsIgnoreCase(event.getPropertyName())){
			//modify adapter
			mAdapter.notifyDataSetChanged();
			closeLoading();
		} else if("Pro_No_More_Data".equalsIgnoreCase(event.getPropertyName())){
			//modify adapter
			mAdapter.notifyDataSetChanged();
			closeLoading();

			T.showShort(getActivity(),(String)event.getNewValue());
		}
	}

	@Override public void refresh(){
		//do refresh
		if(null != mRootView){
			// Posting defers the fetch to the view's message queue. If the root view does not
			// exist yet, the call does nothing.
			mRootView.post(new Runnable(){
				@Override public void run(){
					onRefresh();
				}
			});
		}
	}

	@Override public void onClick(View v){
		super.onClick(v);
		
		switch(v.getId()){
			case R.id.btnFilter:{
				//BroadcastReceiver
				BroadcastReceiver mRequireReceiver = new BroadcastReceiver(){
					@Override public void onReceive(Context context, Intent intent){
						if("Select_Brand_Data".equals(intent.getAction())){
			                if(intent.getBooleanExtra("Result", false)){
								mBrandID = intent.getStringExtra("Brand_ID");
								mBrandName = intent.getStringExtra("Brand_Name");
								// If the result lacks "Require", the type falls back to 1, not to
								// the initial 4.
								mProType = intent.getIntExtra("Require", 1);

								refresh();
			                }

							LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
						}
					}
				};
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRequireReceiver, new IntentFilter("Select_Brand_Data"));
                jumpTo(SelectCarType.create(mProType,mBrandID,mBrandName,0));
				break;
			}
			
			default:
				break;
		}
	}

	//Subclass
	private class ActAdapter extends BaseAdapter{
		/**
		 * The cache is read on every call, so the list shows whatever the last fetch stored there.
		 */
		private List<ActModel> getItems(){
			return (List<ActModel>)App.getInstance().getDataCacheService().get("Data_ActList");
		}

		@Override public int getCount(){
			return getItems()!=null?getItems().size():0;
		}

		@Override public Object getItem(int i){
			return getItems()!=null?getItems().get(i):null;
		}

		@Override public long getItemId(int i){
			return i;
		}

		@Override public View getView(int i, View view, ViewGroup viewGroup){
			ViewHolder holder = null;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag spares
			// repeated findViewById calls.
			if(view == null){
				//initialize view
				view = getActivity().getLayoutInflater().inflate(R.layout.act_item,null);
				holder = new ViewHolder();
				holder.mImg = (SmartImageView)view.findViewById(R.id.image);
				holder.mTime = (TextView)view.findViewById(R.id.time);
				holder.mShare = (TextView)view.findViewById(R.id.share);
				holder.mName = (TextView)view.findViewById(R.id.name);
				holder.mContent = (TextView)view.findViewById(R.id.content);
				holder.mTop = (TextView)view.findViewById(R.id.top);
				
				view.setTag(holder);
			} else{
				holder = (ViewHolder)view.getTag();
			}
			
			ActModel model = (ActModel)getItem(i);
			if(null!=model){
				Picasso.with(getActivity()).load(model.mActImg).placeholder(R.drawable.empty_photo).into(holder.mImg);
				holder.mImg.setRatio(1.25f);
				holder.mShare.setText(""+model.mShare);
				holder.mContent.setText(model.mActContent);
				holder.mName.setText(model.mActName);
				// The top marker shows only when mIsTop equals 1.
				holder.mTop.setVisibility(1==model.mIsTop?View.VISIBLE:View.GONE);
				
				// The time is parsed with the full date-time pattern and shown as two-digit month
				// and day only. A value that fails to parse is logged, and a reused row keeps its
				// previous time text.
				try{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate    =   formatter.parse(model.mTime);
					SimpleDateFormat sDateFormatter = new SimpleDateFormat("MM-dd");
					holder.mTime.setText(sDateFormatter.format(curDate));
				} catch (Exception e){
					Log.e("",e);
				}

				// The model is kept on the holder so that onItemClick can open the row's activity.
				holder.model = model;
			}
			
			return view;
		}
	}

	private static class ViewHolder{
		public SmartImageView mImg;
		public TextView mTime;
		public TextView mShare;
		public TextView mName;
		public TextView mContent;
		public TextView mTop;

		public ActModel model;
	}

	private ListView mListView;
	private EditText mFilterSearch;
	private View mFilter;
	private ActAdapter mAdapter;
	
	//内部参数
	protected String mBrandName;
	/**
	 * The brand id and type are sent with every fetch.
	 */
	private String mBrandID;
	private int mProType;
}
