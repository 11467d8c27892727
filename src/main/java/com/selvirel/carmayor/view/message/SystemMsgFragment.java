/*
 * Shows system messages in a list fed by the message service and the data cache. init starts a
 * fetch from "0". When the service reports "Pro_Success", the cached "Data_MsgList" list is bound
 * to a SimpleAdapter, which is created on the first event and only notified on later ones. onLoad
 * asks for more messages, starting from the msgid of the last cached one.
 */
package com.selvirel.carmayor.view.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.view.BaseListFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

public class SystemMsgFragment extends BaseListFragment{

    @Override protected int getLayoutID(){
        return R.layout.fragment_msg_system;
    }

	@Override
    protected void init(){
        super.init();

        mListView = (ListView)findViewById(R.id.listView);
        mSwipeLayout.setFooterView(getActivity(),mListView,R.layout.listview_footer);

		onRefresh();
    }

	@Override public void propertyChange(PropertyChangeEvent event){
		super.propertyChange(event);
		
		if("Pro_Success".equalsIgnoreCase(event.getPropertyName())){
			List<Map<String,String>> datas = (List<Map<String,String>>)App.getInstance().
                    getService("DataCache_Service", DataCacheService.class).get("Data_MsgList");
			if(datas != null){
				// The adapter is built once with the list instance found at that moment; later
				// events only notify it, so new rows appear only if the cache updates that same
				// list.
				if(mAdapter == null){
			        String[] from = new String[]{"content","time"};
			        int[] to = {R.id.content,R.id.time};	
			        mAdapter = new SimpleAdapter(getActivity(),datas,R.layout.system_item,from,to);
			        // Views that are LinearLayouts get the row's msgid as their tag and count as
			        // bound. For any other view the binder returns false, and SimpleAdapter binds
			        // the text itself.
			        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			        	@Override
			            public boolean setViewValue(View view, Object data, String textRepresentation) {
			                boolean bind = false;
			                if(view instanceof LinearLayout){
			                	Map<String,String> map = (Map)data;
			                	String tag = map.get("msgid");
			                	view.setTag(tag);	
								bind = true;
			                }
			                
			                return bind;
			            }
			        });
		        
			        mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else{
					mAdapter.notifyDataSetChanged();
				}
				
				closeLoading();
			}
		}
	}

	private SimpleAdapter mAdapter;
    private ListView mListView;

	@Override public void onRefresh(){
		App.getInstance().getService("Message_Service",MessageService.class).asyncGetMsgList(this,"0");
	}

	@Override public void onLoad(){
		List<Map<String,String>> datas = (List<Map<String,String>>)App.getInstance().
				getService("DataCache_Service", DataCacheService.class).get("Data_MsgList");
		if(null!=datas && datas.size()>0){
			// Paging passes the last message's msgid as the start id rather than a count of items.
			String startid = datas.get(datas.size()-1).get("msgid");
			App.getInstance().getService("Message_Service",MessageService.class).asyncGetMsgList(this,startid);
		}
	}
}
