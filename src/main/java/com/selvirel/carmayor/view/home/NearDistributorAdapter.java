/*
 * Adapts the distributor list held in the app's data cache service to list rows. Every count, item
 * and row lookup reads the cache again, so the rows follow whatever list is cached when the list
 * view asks. getView fills a recycled or newly inflated row with the name, VIP badge, first brand,
 * distance and logo, and tags the row with its model.
 */
package com.selvirel.carmayor.view.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.util.CaculateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the nearby-distributor list, read from the cached "NearDistributorList". Each row is
 * tagged with its DistributorModel, which the fragment's item click reads.
 */
public class NearDistributorAdapter extends BaseAdapter {

    private HomeNearDistributorFragment mFragment;

    public NearDistributorAdapter(HomeNearDistributorFragment fragment) {
        mFragment = fragment;
    }

    /**
     * The cast is unchecked because the cache hands back an untyped value; a missing entry gives
     * null, which getCount turns into zero rows.
     */
    private List<DistributorModel> getItems() {
        return (List<DistributorModel>) App.getInstance()
                .getService("DataCache_Service", DataCacheService.class).get("NearDistributorList");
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflation needs the fragment to be attached to an activity; a recycled convertView
            // skips this step and only has its fields overwritten.
            view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.custom_info_contents, parent, false);
        }
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView vip = (TextView) view.findViewById(R.id.vip);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView brand = (TextView) view.findViewById(R.id.brand);
        TextView distance = (TextView) view.findViewById(R.id.distance);

        DistributorModel model = (DistributorModel) getItem(position);
        name.setText(model.mDistributorName);
        // The VIP badge shows only for role 3 and is hidden for every other role, which also
        // clears a badge left on a recycled row.
        vip.setVisibility(3 == model.mRole ? View.VISIBLE : View.GONE);
        brand.setText(model.mLevel2BrandModels.size() > 0 ? model.mLevel2BrandModels.get(0).mBrandName : "");
        distance.setText(CaculateUtil.calculateInstance(model.mLongtitude, model.mLatitude));
        // An empty logo URL falls back to the default avatar; the else branch also resets the
        // picture of a recycled row.
        if (!"".equals(model.mLevel1BrandModel.mBrandUrl)) {
            Picasso.with(mFragment.getActivity()).load(model.mLevel1BrandModel.mBrandUrl)
                    .placeholder(R.drawable.default_avatar).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
        view.setTag(model);
        return view;
    }
}
