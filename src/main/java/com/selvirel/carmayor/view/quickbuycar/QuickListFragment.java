/*
 * Lists quick-buy requests held in the data cache and lets the user open or delete one. onRefresh
 * asks ProductService for the list starting at "0", and onLoad asks for more using the cached list
 * size as the start. A "Quick_List" event redraws the adapter. The adapter keeps no copy of its
 * own and reads the cached "Data_QuickList" on every call, so redraws always show what the service
 * last stored. A delete sends "DelectQuick", which reloads from the start.
 */
package com.selvirel.carmayor.view.quickbuycar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Quick;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseListFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class QuickListFragment extends BaseListFragment{

    private ListView mListView;
    private QuickAdpater mAdapter;

    /**
     * Stores the given id under "id" in the arguments.
     */
    public static QuickListFragment creat(String id){
        QuickListFragment fragment = new QuickListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected int getLayoutID() {
        return R.layout.quicklistfragment;
    }

    @Override
    protected void init() {
        super.init();
        onRefresh();
        setdetail();
    }
    /**
     * A null divider with height 10 leaves a 10-pixel gap between rows with no line drawn. The
     * footer layout is attached for loading further pages.
     */
    public void setdetail(){
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDivider(null);
        mListView.setDividerHeight(10);
        mListView.setAdapter(mAdapter = new QuickAdpater());
        mAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(this);
        mSwipeLayout.setFooterView(getActivity(), mListView,
                R.layout.listview_footer);
    }
    /**
     * Each row's tag is the ViewHolder set in getView. Its Quick is opened in mode 1, so the
     * detail screen fetches fresh data by Id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.listView == parent.getId()) {
            if (view.getTag() != null && view.getTag() instanceof QuickAdpater.ViewHolder) {
                Quick quick = ((QuickAdpater.ViewHolder)view.getTag()).quick;
                jumpTo(QuickDeatilFragment.create(quick,1));
            }
        }else if (R.id.drawerListView == parent.getId()) {

        }
    }
    @Override
    public void onRefresh() {
        App.getInstance().getService("Product_Service", ProductService.class).asyncQuickList(this,"0");
    }

    @Override
    public void onLoad() {
        // The cached list size becomes the next start; with 20 cached items the request uses "20".
        // A missing or empty cache sends nothing.
        List<Quick> list = (List<Quick>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_QuickList");
        if (null != list && list.size() > 0) {
            String Startid="";
            Startid = list.size()+"";
            App.getInstance().getService("Product_Service", ProductService.class).asyncQuickList(this,Startid);
        }
    }

    /**
     * Both events redraw from the cache and close the loading view; a delete also requests the
     * list again from the start.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("Quick_List".equalsIgnoreCase(evt.getPropertyName())) {
            mAdapter.notifyDataSetChanged();
            closeLoading();
        }else if("DelectQuick".equalsIgnoreCase(evt.getPropertyName())){
            onRefresh();
            mAdapter.notifyDataSetChanged();
            closeLoading();
        }
    }
    /**
     * Row data always comes from the shared cache, and a null cache counts as an empty list.
     */
    class QuickAdpater extends BaseAdapter {
        LayoutInflater mInflater = getActivity().getLayoutInflater();

        public List<Quick> getItems(){
            return (List<Quick>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_QuickList");
        }
        public int getCount() {
            return null != getItems() ? getItems().size() : 0;
        }



        public Object getItem(int position) {
            return null != getItems() ? getItems().get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Recycled rows reuse the ViewHolder stored in their tag, so every field must be set again
         * here or it keeps the previous row's value.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.quick_list_item, null);
                holder = new ViewHolder();
                holder.mImg = (ImageView) convertView.findViewById(R.id.quick_image);
                holder.brandname = (TextView) convertView.findViewById(R.id.quick_brand);
                holder.chexiname = (TextView) convertView.findViewById(R.id.quick_chexi);
                holder.mProductName = (TextView) convertView.findViewById(R.id.quick_carname);
                holder.username = (TextView) convertView.findViewById(R.id.quick_user);
                holder.state1 = (TextView) convertView.findViewById(R.id.quick_state1);
                holder.state2 = (TextView) convertView.findViewById(R.id.quick_state2);
                holder.time = (TextView) convertView.findViewById(R.id.quick_time);
                holder.delect = (TextView) convertView.findViewById(R.id.quick_delects);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Quick quick = getItems().get(position);
            if (quick!= null) {
                // With no image URL, any pending Picasso load for this recycled view is cancelled,
                // so an earlier row's picture cannot arrive late, and the placeholder is shown.
                if(!quick.Image.equals(""))
                    Picasso.with(getActivity()).load(quick.Image).placeholder(R.drawable.empty_photo).into(holder.mImg);
                else {
                    Picasso.with(getActivity()).cancelRequest(holder.mImg);
                    holder.mImg.setImageResource(R.drawable.empty_photo);
                }
                holder.brandname.setText(quick.BrandName);
                holder.chexiname.setText(quick.SeriesName);
                // A null CarName leaves the recycled row's previous text.
                if (quick.CarName != null)
                    holder.mProductName.setText(quick.CarName);
                // The area is shown in both cases; the time label shows TuanTime when it is set
                // and Time otherwise.
                if(quick.TuanTime.equals("")) {
                    holder.state1.setText(quick.area);
                    holder.time.setText(quick.Time);
                }else if(!quick.TuanTime.equals("")){
                    holder.state1.setText(quick.area);
                    holder.time.setText(quick.TuanTime);
                }
                holder.username.setText(quick.Name);
                // A new listener is set on every bind, so delete always acts on the Quick now
                // shown in this row.
                holder.delect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.getInstance().getService("Product_Service", ProductService.class).asyncDelquick(QuickListFragment.this, quick.Id);
                    }
                });
                // Lets onItemClick find which Quick a tapped row holds.
                holder.quick = quick;
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView mImg;
            public TextView mProductName;
            public TextView brandname;
            public TextView chexiname;
            public TextView username;
            public TextView state1;
            public TextView state2;
            public TextView time;
            public TextView delect;
            public Quick quick;
        }
    }
}
