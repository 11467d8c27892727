/*
 * Lists product comments for the item given by brandid, serid, carid and id_2, under a header
 * showing the rating, summary, sale count and names. onRefresh requests ten comments from offset
 * "0", and onLoad requests the next ten from the count already cached. Rows are read from the
 * "Data_Comment_Car" cache entry and the header from "Data_CommentTotal". propertyChange redraws
 * both on "Pro_Comment_Car" and switches to the no-data view on "Pro_Error". The adapter keeps no
 * list of its own and re-reads the cache on every call.
 */
package com.selvirel.carmayor.view.product;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.model.ProductCommentModel.CommentModel;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.image.ImageDetailFragment;
import com.selvirel.carmayor.view.pageview.RoundImageView;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListFragment extends BaseListFragment
{

    private CommentListAdapter mAdapter;
    protected ListView mListView;
    private RatingBar mRating;
    private TextView mAverage;
    private TextView mSummary;
    /**
     * When the no-argument constructor is used these stay empty strings, which still pass the null
     * check in onRefresh.
     */
    private String brandid = "";
    private String id_2 = "";
    private String serid = "";
    private String carid = "";
    private RoundImageView headview;
    private TextView tuanbrand, tuanname, tuannum;
    protected View mDataContainer;
    protected View mNoDataContainer;
    private View mHead;

    /**
     * All four ids go into every comment request; the last parameter is stored as id_2.
     */
    public CommentListFragment(String brandid, String serid, String carid,
            String id)
    {
        this.brandid = brandid;
        this.serid = serid;
        this.carid = carid;
        this.id_2 = id;
    }

    public CommentListFragment()
    {
    }

    @Override
    protected int getLayoutID()
    {

        return R.layout.comment_list;
    }

    @Override
    protected void init()
    {
        super.init();

        // The adapter only draws once it is set on this list, which happens after the header is
        // added.
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new CommentListAdapter();
        mListView.setOnItemClickListener(this);
        LayoutInflater flater = getActivity().getLayoutInflater();
        View head = flater.inflate(R.layout.comment_head, null);
        mRating = (RatingBar) head.findViewById(R.id.ratingBar_comment);
        mAverage = (TextView) head.findViewById(R.id.txtAverage);
        mSummary = (TextView) head.findViewById(R.id.txtSummary);
        headview = (RoundImageView) head.findViewById(R.id.comment_head);
        tuanname = (TextView) head.findViewById(R.id.comment_tuan_name);
        tuanbrand = (TextView) head.findViewById(R.id.comment_tuan_brand);
        tuannum = (TextView) head.findViewById(R.id.comment_tuan_num);
        // The header is added before setAdapter; on older Android versions adding a header after
        // the adapter throws an exception.
        mListView.addHeaderView(head);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mSwipeLayout.setFooterView(getActivity(), mListView,
                R.layout.listview_footer);

        // Starts in the data state; refreshHead and propertyChange later switch between the two
        // containers.
        mNoDataContainer = findViewById(R.id.noDataContainer);
        mNoDataContainer.setVisibility(View.GONE);
        mDataContainer = findViewById(R.id.dataContainer);
        mDataContainer.setVisibility(View.VISIBLE);
        // Draws the header from whatever summary is already cached before the request below
        // answers; with none cached it shows the no-data view.
        refreshHead();
        onRefresh();
    }

    @Override
    public void onRefresh()
    {
        // Only brandid and id_2 are checked; serid and carid are sent as they are.
        if (brandid != null && id_2 != null)
        {
            // "0" is the starting offset and "10" the page size; onLoad sends the same size.
            App.getInstance()
                    .getService("Product_Service", ProductService.class)
                    .asyncGetProductComment(this, "0", "10", brandid,
                            serid, carid, id_2);

        }

    }

    public void refreshHead()
    {
        ProductCommentModel totalitem = (ProductCommentModel) App
                .getInstance().getDataCacheService()
                .get("Data_CommentTotal");
        if (totalitem != null)
        {
            // The cast truncates the average, so 4.7 becomes progress 4.
            mRating.setProgress((int) totalitem.mAverage);
            // An empty avatar string skips the load and leaves the layout's own image.
            if (!totalitem.avator.equals(""))
            {
                Picasso.with(getActivity()).load(totalitem.avator)
                        .placeholder(R.drawable.head_portrait).into(headview);
            }
            // Appending "" turns the summary into a String for setText.
            mSummary.setText(totalitem.mSummary + "");
            tuannum.setText(totalitem.salecount);
            tuanname.setText(totalitem.name);
            tuanbrand.setText(totalitem.brandname);
        } else
        {
            // With no cached total there is nothing to summarise, so the whole data area gives way
            // to the no-data view.
            mNoDataContainer.setVisibility(View.VISIBLE);
            mDataContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad()
    {
        @SuppressWarnings("unchecked")
        List<CommentModel> items = (List<CommentModel>) App.getInstance()
                .getDataCacheService().get("Data_Comment_Car");

        // Paging needs at least one cached comment; otherwise nothing is requested.
        if (items != null && items.size() > 0)
        {
            // The offset is the number of comments already cached: with 20 cached, the next
            // request asks for 10 starting at "20".
            String startid = items.size() + "";
            App.getInstance()
                    .getService("Product_Service", ProductService.class)
                    .asyncGetProductComment(this, startid, "10", brandid,
                            serid, carid, id_2);
        }
    }

    /**
     * 评论Adapter
     * 
     */
    public class CommentListAdapter extends BaseAdapter
    {

        /**
         * Taken from the activity once, when the adapter is built, and reused for every row.
         */
        private LayoutInflater mInflater;

        @SuppressLint("NewApi")
        public CommentListAdapter()
        {
            mInflater = getActivity().getLayoutInflater();
        }

        @SuppressWarnings("unchecked")
        public List<CommentModel> getItems()
        {
            // Read fresh on each call, so notifyDataSetChanged picks up whatever was cached last.
            List<CommentModel> result = (List<CommentModel>) App.getInstance()
                    .getDataCacheService().get("Data_Comment_Car");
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
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.comment_item, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.txtName);
                holder.time = (TextView) convertView.findViewById(R.id.txtTime);
                holder.content = (TextView) convertView
                        .findViewById(R.id.txtContent);
                holder.descTitle = (TextView) convertView
                        .findViewById(R.id.txtDescTitle);
                holder.descContent = (TextView) convertView
                        .findViewById(R.id.txtDescContent);
                holder.replyContent = (TextView) convertView
                        .findViewById(R.id.txtReplyContent);
                holder.replyTime = (TextView) convertView
                        .findViewById(R.id.txtReplyTime);
                holder.headview = (RoundImageView) convertView
                        .findViewById(R.id.comment_item_head);
                holder.imgContainer = (FlowLayout) convertView
                        .findViewById(R.id.imgContainer);
                holder.ratingBar = (RatingBar) convertView
                        .findViewById(R.id.ratingBar);
                holder.descContainer = convertView
                        .findViewById(R.id.descContainer);
                holder.replyContainer = convertView
                        .findViewById(R.id.replyContainer);
                // The holder uses the plain tag, so the getTag in the else branch must match.
                convertView.setTag(holder);
            } else
            {
                holder = (Holder) convertView.getTag();
            }
            final CommentModel model = (CommentModel) getItem(position);
            if (model != null)
            {
                // An mIsHidden value of 1 blanks the name; setting the empty string also clears a
                // name left by a recycled row.
                if (1 != model.mIsHidden)
                {
                    holder.name.setText(model.mNickName);
                } else
                {
                    holder.name.setText("");
                }
                // The time shows only when splitting on a space gives at least two parts, as with
                // a date followed by a clock time. Otherwise a recycled row keeps its old text.
                if (model.mCreateTime.split(" ") != null && model.mCreateTime.split(" ").length >= 2)
                {
                    holder.time.setText(model.mCreateTime);
                }
                // Avatar strings of ten characters or fewer are treated as absent and not loaded.
                if (model.mAvatar.length() > 10)
                {
                    Picasso.with(getActivity()).load(model.mAvatar)
                            .placeholder(R.drawable.head_portrait)
                            .into(holder.headview);
                }
                holder.content.setText(model.mContent);
                holder.ratingBar.setProgress((int) model.mStar);
                // Cleared each time because a recycled row still holds the previous comment's
                // thumbnails.
                holder.imgContainer.removeAllViews();
                if (model.mImages != null && model.mImages.size() > 0)
                {
                    holder.imgContainer.setVisibility(View.VISIBLE);
                    // Every thumbnail's click handler shares this one list, so the viewer always
                    // gets all images; ppp carries each thumbnail's own index.
                    final ArrayList<String> urls = new ArrayList<String>();
                    for (int i = 0; i < model.mImages.size(); i++)
                    {
                        final int ppp = i;
                        String url = null;
                        // Entries longer than 15 characters lose their first and last character: a
                        // 20-character entry keeps characters 1 through 18. Shorter entries are
                        // used unchanged.
                        if (model.mImages.get(i).length() > 15)
                        {
                            url = model.mImages.get(i).substring(1,
                                    model.mImages.get(i).length() - 1);
                        } else
                        {
                            url = model.mImages.get(i);
                        }
                        urls.add(url);
                        LayoutParams lp = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        // Half of item_avatar_mleft sets the bottom and right gaps, and width and
                        // height both use carmate_photo_size, so the thumbnails are square.
                        lp.bottomMargin = getResources().getDimensionPixelSize(
                                R.dimen.item_avatar_mleft) / 2;
                        lp.rightMargin = getResources().getDimensionPixelSize(
                                R.dimen.item_avatar_mleft) / 2;
                        lp.width = getResources().getDimensionPixelSize(
                                R.dimen.carmate_photo_size);
                        lp.height = getResources().getDimensionPixelSize(
                                R.dimen.carmate_photo_size);
                        ImageView img = new ImageView(getActivity());
                        img.setScaleType(ScaleType.CENTER_CROP);
                        img.setLayoutParams(lp);
                        img.setOnClickListener(new OnClickListener()
                        {

                            @Override
                            public void onClick(View arg0)
                            {
                                Bundle args = new Bundle();
                                args.putInt("type", 1);
                                // ImageDetailFragment receives the full list and the tapped index,
                                // so it opens on the image that was touched.
                                args.putStringArrayList("images",
                                        urls);
                                args.putInt("image_position",
                                        ppp);
                                FragmentTransaction ft = getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction();
                                ft.setCustomAnimations(R.anim.fade_in,
                                        R.anim.fade_in, R.anim.fade_out,
                                        R.anim.fade_out);
                                // Back removes the image viewer and returns to the comment list.
                                ft.addToBackStack(null);
                                ImageDetailFragment newFragment = ImageDetailFragment
                                        .create(args);
                                // The fragment's class name serves as its tag.
                                ft.add(R.id.container, newFragment, newFragment
                                        .getClass().getName());
                                ft.commit();
                            }
                        });
                        Picasso.with(getActivity()).load(url)
                                .placeholder(R.drawable.empty_photo)
                                .into(img);
                        holder.imgContainer.addView(img);
                    }
                } else
                {
                    holder.imgContainer.setVisibility(View.GONE);
                }
                // The reply section is hidden only when both content and time are empty. Its text
                // is also cleared so recycled rows show nothing stale.
                if (TextUtils.isEmpty(model.mReplyContent)
                        && TextUtils.isEmpty(model.mReplyTime))
                {
                    holder.replyContainer.setVisibility(View.GONE);
                    holder.replyContent.setText("");
                    holder.replyTime.setText("");
                } else
                {
                    try
                    {
                        holder.replyContainer.setVisibility(View.VISIBLE);
                        holder.replyContent.setText(model.mReplyContent);
                        String time = model.mReplyTime;
                        // The reply time must parse as "yyyy-MM-dd HH:mm:ss" and is shown as the
                        // date part only. Any other shape throws, and the catch hides the whole
                        // reply section.
                        Date date = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss")
                                .parse(time);
                            time = new SimpleDateFormat("yyyy-MM-dd")
                                .format(date);
                        holder.replyTime.setText(time);
                    } catch (Exception e)
                    {
                        holder.replyContainer.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

            }
            return convertView;
        }

        /**
         * Kept in each row's tag so recycled rows reuse their child views instead of finding them
         * again.
         */
        public class Holder
        {
            TextView name;
            TextView descTitle;
            TextView descContent;
            TextView replyContent;
            TextView replyTime;
            FlowLayout imgContainer;
            RoundImageView headview;
            TextView time;
            TextView content;
            RatingBar ratingBar;
            View descContainer;
            View replyContainer;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent arg0)
    {
        super.propertyChange(arg0);
        // Names are matched ignoring case; an error event shows the no-data view in place of the
        // list.
        if ("Pro_Error".equalsIgnoreCase(arg0.getPropertyName()))
        {
            mNoDataContainer.setVisibility(View.VISIBLE);
            mDataContainer.setVisibility(View.GONE);
        } else if ("Pro_Comment_Car".equalsIgnoreCase(arg0
                .getPropertyName()))
        {
            mNoDataContainer.setVisibility(View.GONE);
            mDataContainer.setVisibility(View.VISIBLE);
            // Header and rows are redrawn together because both read their data from the cache.
            refreshHead();
            mAdapter.notifyDataSetChanged();
            closeLoading();
        }
    }
}
