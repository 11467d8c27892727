/*
 * Shows a swipe-refreshable list of gifts, with the subclass supplying both the cached list and a
 * type number. getType decides which gifts the other service is asked for and how each row is
 * drawn. init wires the list, adapter and footer, then fires the first request. onRefresh asks for
 * the first page with start id "0", and onLoad pages onward from the last cached item's gift id.
 * The adapter keeps no copy of the data: every count and item lookup goes back through
 * getDataSource, so a subclass only calls notifyDataSetChanged once new data is cached.
 */
package com.selvirel.carmayor.view.person.gift;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.GiftModel;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayorc.R;

import java.util.List;

public abstract class BaseGiftListFragment extends BaseListFragment
{

    private ListView mListView;
    private GiftAdapter mAdapter;

    @Override
    protected int getLayoutID()
    {
        return R.layout.swipe_refresh_list_content;
    }

    @Override
    protected void init()
    {
        super.init();
        // The list must be bound before setFooterView, which receives it, and before onRefresh,
        // whose results appear through the adapter set here.
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new GiftAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Passing null removes the default separators between rows.
        mListView.setDivider(null);
        mSwipeLayout.setFooterView(getActivity(), mListView,
                R.layout.listview_footer);
        // Starts the first page load as soon as the views exist; the result arrives later through
        // the service calling back into this fragment.
        onRefresh();

    }

    public GiftAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onRefresh()
    {
        // Start id "0" asks for the first page; onLoad makes the same call with a real gift id to
        // continue from there.
        App.getInstance()
                .getService("Other_Service", OtherService.class)
                .asyncGetGift(this, getType(), "0");
    }

    @Override
    public void refresh()
    {
        // Acts only after setRefresh(true), as GiftFragment does. The flag is cleared right after
        // posting, so repeated calls queue no more requests until it is set again.
        if (mSwipeLayout != null && mIsRefresh) {
            // Posting defers setRefreshing until the view's message queue runs, so the spinner
            // shows even before layout has finished.
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                    onRefresh();
                }
            });
            setRefresh(false);
        }
    }

    /**
     * The cached list this page renders and pages through; it may be null before the first
     * response.
     */
    protected abstract List<GiftModel> getDataSource();
    
    /**
     * 0 or 1 in the subclasses here; it goes to the service as the gift kind and picks the row
     * style in getView.
     */
    protected abstract int getType();

    @Override
    public void onLoad()
    {
        List<GiftModel> items = getDataSource();
        // Paging needs at least one cached item; with a null or empty list nothing is requested.
        if (items != null && items.size() > 0)
        {
            // The next page starts after the last shown gift: if the final cached item has id
            // "57", the request passes "57".
            String startid = items.get(items.size() - 1).mGiftID;
            App.getInstance()
                    .getService("Other_Service", OtherService.class)
                    .asyncGetGift(this, getType(), startid);
        }
    }

    protected class GiftAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;

        public GiftAdapter()
        {
            mInflater = getActivity().getLayoutInflater();
        }

        /**
         * Reads the subclass cache on every call, so the adapter always reflects what the cache
         * holds at that moment.
         */
        private List<GiftModel> getItems() {
            List<GiftModel> result = BaseGiftListFragment.this.getDataSource();
            return result;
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
            // The row position doubles as the id.
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.gift_item, null);
                holder = new Holder();
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.disname = (TextView) convertView
                        .findViewById(R.id.disname);
                holder.exptime = (TextView) convertView
                        .findViewById(R.id.exptime);
                holder.valicode = (TextView) convertView
                        .findViewById(R.id.valicode);
                // Lets the user select and copy the valicode text.
                holder.valicode.setTextIsSelectable(true);
                holder.giftContainer = convertView
                        .findViewById(R.id.giftContainer);
                holder.word = (ImageView) convertView.findViewById(R.id.word);
                holder.logo = (ImageView) convertView.findViewById(R.id.logo);
                holder.code = convertView.findViewById(R.id.code);
                // Stored under the R.id.tag_holder key, so the lookup in the else branch must use
                // the same key.
                convertView.setTag(R.id.tag_holder, holder);
            } else
            {
                holder = (Holder) convertView.getTag(R.id.tag_holder);
            }
            GiftModel item = (GiftModel) getItem(position);
            if (item != null)
            {
                holder.content.setText(item.mTitle);
                holder.disname.setText(item.mDistriName);
                holder.valicode.setText(item.mValicode);
                holder.exptime.setText(item.mExpTime);
                // Type 0 shows the code area and gift_left image and hides the logo. Type 1 hides
                // the code area but keeps its space (INVISIBLE), uses gift_left_cion and shows the
                // logo. Any other type leaves what a recycled row already had.
                switch (getType()) {
                    case 0:
                        holder.code.setVisibility(View.VISIBLE);
                        holder.word.setImageResource(R.drawable.gift_left);
                        holder.logo.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.code.setVisibility(View.INVISIBLE);
                        holder.word.setImageResource(R.drawable.gift_left_cion);
                        // Falls through into default, which only breaks.
                        holder.logo.setVisibility(View.VISIBLE);
                    default:
                        break;
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views so recycled rows skip the findViewById lookups.
         */
        private class Holder
        {
            TextView content;
            TextView disname;
            TextView exptime;
            TextView valicode;
            View giftContainer;
            ImageView word;
            ImageView logo;
            View code;
        }
    }
}
