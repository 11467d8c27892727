/*
 * Adapts the member list that the owning page exposes through getDataList to list rows, asking for
 * it afresh on each call so the list view always sees the page's current data. getView fills a
 * recycled or new row with the nickname, brand, distance and avatar, and stores the model on the
 * row under a keyed tag.
 */
package com.selvirel.carmayor.view.home.near;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.util.CaculateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of a nearby-member page, read from the page's cached list. Each row carries its
 * MemberModel under R.id.tag_data, which the page's item click reads.
 */
public class NearMemberAdapter extends BaseAdapter {

    private BaseNeaRequirementFragment mFragment;

    public NearMemberAdapter(BaseNeaRequirementFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows, so the adapter can be attached while the page has no list
        // yet.
        List list = mFragment.getDataList();
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        List list = mFragment.getDataList();
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.custom_info_contents, parent, false);
        }
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView brand = (TextView) view.findViewById(R.id.brand);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        // The shared row layout carries a VIP badge that member rows never show, so it is hidden
        // on every bind, including on recycled rows.
        view.findViewById(R.id.vip).setVisibility(View.GONE);

        MemberModel model = (MemberModel) getItem(position);
        name.setText(model.mNickName);
        brand.setText(model.mBrandName);
        distance.setText(CaculateUtil.calculateInstance(model.mLongtitude, model.mLatitude));
        // An empty avatar URL uses the default picture; Picasso also shows that picture as a
        // placeholder while the real one loads.
        if (!"".equals(model.mAvatar)) {
            Picasso.with(mFragment.getActivity()).load(model.mAvatar)
                    .placeholder(R.drawable.default_avatar).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
        view.setTag(R.id.tag_data, model);
        return view;
    }
}
