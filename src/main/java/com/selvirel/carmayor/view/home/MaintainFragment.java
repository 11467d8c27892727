/*
 * Shows a list screen whose header holds an image pager filled from the "Product_AdvList" cache of
 * DataCacheService. Each advert image loads its URL and, when tapped, opens a WebViewFragment for
 * its href. With no adverts, a single placeholder image is shown. Autoplay and the touch pause
 * only run when there is more than one page. Rows come from MaintainAdapter, and tapping any row
 * opens a DatailFragment.
 */
package com.selvirel.carmayor.view.home;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.Insur;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.adapter.HomePageAdapter;
import com.selvirel.carmayor.view.container.DatailFragment;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.pageview.FixedSpeedScroller;
import com.selvirel.carmayor.view.pageview.MyImgScroll;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * init builds the list and its header, then fills the header pager through InitViewPager.
 */
public class MaintainFragment extends BaseListFragment {
    private ListView mListview;
    private LinearLayout Loading;
    private List<AdsModel> advModels;
    /**
     * 广告
     */
    private List<View> listViews;
    /**
     * 广告分配适配器
     */
    private HomePageAdapter pageAdapter;
    /**
     * 装饰
     */
    private DecorateFragment decorateFragment = new DecorateFragment();
    /**
     * maintainLayout is the row that holds the pager's dot indicators; both come from the header
     * layout.
     */
    LinearLayout maintainLayout;
    MyImgScroll maintainPager;
    private MaintainAdapter adapter;


    /**
     * 保养
     */
    @Override
    protected int getLayoutID() {
        return R.layout.maintain_fragment;
    }

    @Override
    protected void init() {
        super.init();
        Loading = (LinearLayout) findViewById(R.id.progressContainer);
        goloding();
        mListview = (ListView) findViewById(R.id.listView);
        mListview.setDivider(null);
        adapter=new MaintainAdapter();
        View view = getActivity().getLayoutInflater().inflate(R.layout.maintain_headview, null);
        maintainPager = (MyImgScroll) view.findViewById(R.id.maintain_viewpage);
        maintainLayout = (LinearLayout) view.findViewById(R.id.maintain_vb);
        // addHeaderView runs before setAdapter, which ListView requires on older platform
        // versions.
        mListview.addHeaderView(view);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row, and the header too, opens the same detail page with an empty ID.
                jumpTo(DatailFragment.create(""));
            }
        });
        mSwipeLayout.setFooterView(getActivity(), mListview, R.layout.listview_footer);
        InitViewPager();
    }

    /**
     * An empty or missing cached list falls back to the placeholder, so the pager always has at
     * least one page.
     */
    private void InitViewPager() {
        advModels = (List<AdsModel>) App.getInstance().getService("DataCache_Service",
                DataCacheService.class).get("Product_AdvList");
        listViews = new ArrayList<View>();
        if (advModels != null && advModels.size() > 0) {
            for (int i = 0; i < advModels.size(); i++) {
                SmartImageView imageView = new SmartImageView(getActivity());
                // The index is captured so that each click handler reads its own advert's href at
                // tap time.
                final int finalI = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpTo(new WebViewFragment(advModels.get(finalI).mHref));
                    }
                });
                Picasso.with(getActivity()).load(advModels.get(i).mUrl).placeholder(R.drawable.viewpage_bg).into(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                listViews.add(imageView);
            }
        } else {
            int[] imageResId = new int[]{
                    R.drawable.viewpage_bg
            };
            for (int i = 0; i < imageResId.length; i++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                imageView.setImageResource(imageResId[i]);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                listViews.add(imageView);
            }
        }

        // Before the adapter is set, the pager is given its pages, the dot row and the focused and
        // normal dot drawables.
        maintainPager.setView(getActivity(), listViews, 4000, maintainLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
                R.drawable.dot_focused, R.drawable.dot_normal);
        pageAdapter = new HomePageAdapter(listViews);
        maintainPager.setAdapter(pageAdapter);
        // A single page gets no timer and no touch handling, so it stays still.
        if (listViews.size() > 1) {
            new FixedSpeedScroller(getActivity()).setDuration(maintainPager, 700);
            maintainPager.startTimer();
            maintainPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Any touch event other than lifting the finger or a cancel pauses autoplay.
                    // Returning false keeps the pager's own swipe handling.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        maintainPager.startTimer();
                    } else {
                        maintainPager.stopTimer();
                    }
                    return false;
                }
            });
        }
        if (listViews.size() > 1) {
            // This starts at the largest multiple of the page count that is not above
            // Integer.MAX_VALUE / 2, leaving many items on either side. For example, with 4 pages,
            // 1073741823 % 4 = 3, so it starts at 1073741820.
            maintainPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % listViews.size());
        }

    }

    /**
     * The row count and items come from getItems, and rows are inflated from the decor_list_item
     * layout.
     */
    public class MaintainAdapter extends BaseAdapter {
        private LayoutInflater mInflater = getActivity().getLayoutInflater();

        public List<Insur> getItems(){
            List<Insur> list = new ArrayList<Insur>();
            for (int i = 0; i < 5; i++) {
                Insur insur = new Insur();
                insur.setName("111");
                insur.setCarType("X3");
                insur.setCompany("22222");
                insur.setDate("3-05");
                list.add(insur);
            }
            return list;
        }

        @Override
        public int getCount() {
            // Each call builds a new list, so count and item come from separate lists with equal
            // contents.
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
        public View getView(int position, View convertView, ViewGroup parent) {

            System.out.println("dsbnjgfjv--------->>>>zzzzzzzz>>>>ss"+getCount());
            ItemHolder holder;
            // A new row caches its child views in an ItemHolder stored as the tag, so a recycled
            // row skips the findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.decor_list_item, null);
                holder = new ItemHolder();
                holder.head = (ImageView) convertView.findViewById(R.id.item_image);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.price = (TextView) convertView.findViewById(R.id.item_price);
                holder.num = (TextView) convertView.findViewById(R.id.item_num);
                convertView.setTag(holder);
            } else {
                // The tag is type-checked before the cast, because a recycled view whose tag is
                // not an ItemHolder would otherwise throw ClassCastException.
                if (convertView.getTag() instanceof ItemHolder) {
                    holder = (ItemHolder) convertView.getTag();
                }

            }
            return convertView;
        }

        /**
         * Holds the avatar, name, price and count views of one row.
         */
        public class ItemHolder {
            ImageView head;
            TextView name;
            TextView price;
            TextView num;
        }

    }
}
