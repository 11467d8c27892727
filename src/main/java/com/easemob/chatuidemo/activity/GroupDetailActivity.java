/*
 * Shows one group's details: car brand, series and model, a group image, and up to three members
 * with names and avatars. onCreate inflates the layout, binds the views, reads the group id from
 * the launching intent, and asks the "Other_Service" for the details asynchronously, passing this
 * activity. propertyChange then takes a "GroupDetail" event, stores the GroupDetail and fills the
 * views through setdetail, or shows the text of a "Pro_Fail" event.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.GroupDetail;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.pageview.RoundImageView;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 小组详情
 */
public class GroupDetailActivity extends Activity implements PropertyChangeListener {
    private TextView BrandName;// 品牌
    private TextView chexi;// 车系
    private TextView CarName;// 具体车型
    private TextView myname;
    private TextView user1name;
    private TextView user2name;
    private RoundImageView myhead;
    private RoundImageView head1;
    private RoundImageView head2;
    private ImageView back;
    private ImageView image;
    private LinearLayout user1;
    private LinearLayout user2;

    private LinearLayout cardetail;

    /**
     * Taken from the intent's "groupId" extra; it is null if the extra is missing and is sent to
     * the service as-is.
     */
    private String groupid;
    /**
     * Null until a "GroupDetail" event arrives, so setdetail must not run before that.
     */
    private GroupDetail groupDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupdetailfragment);
        // Must follow setContentView, because findViewById only finds views in the inflated
        // layout; otherwise every view field would be null.
        initview();

        groupid = getIntent().getStringExtra("groupId");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        App.getInstance()
                .getService("Other_Service", OtherService.class)
                .asyncGetGroupdetail(this, groupid);

        cardetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Requires groupDetail to be set, and Imageurl and each Avator to be non-null. userTuanList
     * needs at least one entry, because index 0 is always read.
     */
    public void setdetail() {

        BrandName.setText(groupDetail.brand_name);
        chexi.setText(groupDetail.series_name);
        CarName.setText(groupDetail.car_name);
        // An empty URL skips loading and sets the empty-photo drawable as the background instead.
        if (!groupDetail.Imageurl.equals("")) {
            Picasso.with(this)
                    .load(groupDetail.Imageurl)
                    .placeholder(R.drawable.empty_photo)
                    .into(image);
        } else {
            image.setBackgroundResource(R.drawable.empty_photo);
        }

        // With more than two members, the first three fill the three slots and any further entries
        // are ignored; for example, 5 members show entries 0, 1 and 2.
        if (groupDetail.userTuanList.size() > 2) {
            // Only this branch makes the second-user row visible; otherwise its visibility stays
            // as the layout or an earlier call left it.
            user2.setVisibility(View.VISIBLE);

            myname.setText(groupDetail.userTuanList.get(0).Name);
            // An empty avatar URL loads nothing, so the view keeps its current image.
            if (!groupDetail.userTuanList.get(0).Avator.equals("")) {
                Picasso.with(this)
                        .load(groupDetail.userTuanList.get(0).Avator)
                        .placeholder(R.drawable.head_portrait)
                        .into(myhead);
            }

            user1name.setText(groupDetail.userTuanList.get(1).Name);
            if (!groupDetail.userTuanList.get(1).Avator.equals("")) {
                Picasso.with(this)
                        .load(groupDetail.userTuanList.get(1).Avator)
                        .placeholder(R.drawable.head_portrait)
                        .into(head1);
            }

            user2name.setText(groupDetail.userTuanList.get(2).Name);
            if (!groupDetail.userTuanList.get(2).Avator.equals("")) {
                Picasso.with(this)
                        .load(groupDetail.userTuanList.get(2).Avator)
                        .placeholder(R.drawable.head_portrait)
                        .into(head2);
            }

        } else {
            // With one or two members, the first fills the myname/myhead slot, the second fills
            // slot one only when present, and slot two is left untouched.
            myname.setText(groupDetail.userTuanList.get(0).Name);
            if (!groupDetail.userTuanList.get(0).Avator.equals("")) {
                Picasso.with(this)
                        .load(groupDetail.userTuanList.get(0).Avator)
                        .placeholder(R.drawable.head_portrait)
                        .into(myhead);
            }

            if (groupDetail.userTuanList.size() > 1) {
                user1name.setText(groupDetail.userTuanList.get(1).Name);
                if (!groupDetail.userTuanList.get(1).Avator.equals("")) {
                    Picasso.with(this)
                            .load(groupDetail.userTuanList.get(1).Avator)
                            .placeholder(R.drawable.head_portrait)
                            .into(head1);
                }
            }

        }

    }

    private void initview() {
        BrandName = (TextView) findViewById(R.id.group_brand);
        chexi = (TextView) findViewById(R.id.group_chexi);
        CarName = (TextView) findViewById(R.id.group_cartype);
        myname = (TextView) findViewById(R.id.group_my_name);
        user1name = (TextView)findViewById(R.id.group_user_name1);

        user2name = (TextView) findViewById(R.id.group_user_name2);
        myhead = (RoundImageView) findViewById(R.id.group_my_head);
        head1 = (RoundImageView) findViewById(R.id.group_user_head1);
        head2 = (RoundImageView) findViewById(R.id.group_user_head2);
        user1 = (LinearLayout) findViewById(R.id.user1);
        user2 = (LinearLayout) findViewById(R.id.user2);
        back = (ImageView) findViewById(R.id.group_back);
        image = (ImageView) findViewById(R.id.group_image);
        cardetail = (LinearLayout) findViewById(R.id.group_cardetail);

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The detail event name is matched ignoring case, while the failure name must match
        // exactly.
        if ("GroupDetail".equalsIgnoreCase(event.getPropertyName())) {
            // The new value is cast without a check, so any other type throws ClassCastException;
            // because setdetail touches views, the event must arrive on the main thread.
            groupDetail = (GroupDetail) event.getNewValue();

            setdetail();

        } else if ("Pro_Fail".equals(event.getPropertyName())) {
            // The failure payload must be a String holding the text to show.
            String json = (String) event.getNewValue();
            T.showShort(this, json);
        }
    }
}
