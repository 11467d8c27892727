/*
 * Popup window listing the topic types cached under Data_CarMateType and highlighting the one
 * whose id equals mTypeID. Tapping a row reads the TypeModel stored as that row's tag, hands it to
 * the OnSelectTypeListner, remembers its id for the highlight and dismisses the window. The
 * adapter rereads the cache on every call, so it shows whatever list is cached at that moment.
 */
package com.selvirel.carmayor.view.message.carmate;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.CarMateModel;

import java.util.List;

public class TopicTypePopWin extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context mContext;
    private int mResId;
    private ListView mListView;
    private TopicAdapter mAdatper;
    private OnSelectTypeListner mOnSelectTypeListner;
    /**
     * Id of the highlighted type; starts as "0" and is replaced on each selection.
     */
    private String mTypeID = "0";
    private View mView;

    public TopicTypePopWin(Context pContext, int pResId) {
        mContext = pContext;
        mResId = pResId;
        init();
    }

    /**
     * Only this constructor sets the listener that onItemClick calls; it then applies the
     * animation style and updates the window.
     */
    public TopicTypePopWin(Context pContext, int pResId, int pStyleRes,
                           OnSelectTypeListner pOnSelectTypeListner) {
        this(pContext, pResId);
        this.setAnimationStyle(pStyleRes);
        mOnSelectTypeListner = pOnSelectTypeListner;
        update();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(mResId, null);
        mListView = (ListView) mView.findViewById(R.id.listView);
        mAdatper = new TopicAdapter();
        mListView.setAdapter(mAdatper);
        mListView.setOnItemClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setOutsideTouchable(true);
        // Focusable with a background set, so touches outside the window can close it; the focus
        // listener below also dismisses it when the content view loses focus.
        this.setTouchable(true);
        this.setFocusable(true);
        // 设置弹出窗体透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x0));
        getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pV, boolean pHasFocus) {
                if (!pHasFocus) {
                    dismiss();
                }
            }
        });
        update();
    }

    /**
     * @return the mAdatper
     */
    public TopicAdapter getAdatper() {
        return mAdatper;
    }

    /**
     * @param pTypeID the mTypeID to set
     */
    public void setTypeID(String pTypeID) {
        this.mTypeID = pTypeID;
    }

    /**
     * @param mAdatper the mAdatper to set
     */
    public void setmAdatper(TopicAdapter mAdatper) {
        this.mAdatper = mAdatper;
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        // Rows without a TypeModel tag are ignored and leave the window open.
        if (pView.getTag() == null || !(pView.getTag() instanceof CarMateModel.TypeModel)) {
            return;
        }
        CarMateModel.TypeModel model = (CarMateModel.TypeModel) pView.getTag();
        mOnSelectTypeListner.select(model);
        setTypeID(model.mTypeID);
        dismiss();

    }

    public class TopicAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public TopicAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads the cache each time, so count and items follow cache changes; a null cache gives a
         * count of zero.
         */
        public List<CarMateModel.TypeModel> getItems() {
            return (List<CarMateModel.TypeModel>) App.getInstance().getDataCacheService()
                    .get("Data_CarMateType");
        }

        @Override
        public int getCount() {
            return getItems() != null ? getItems().size() : 0;
        }

        @Override
        public Object getItem(int pPosition) {
            return getItems() != null ? getItems().get(pPosition) : null;
        }

        @Override
        public long getItemId(int pPosition) {
            return pPosition;
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
            View view = null;
            // Reuses the convert view when one is given; the tag set below is what onItemClick
            // reads.
            if (pConvertView != null) {
                view = pConvertView;
            } else {
                view = mInflater.inflate(R.layout.carmate_type_text, null);
            }
            TextView text = (TextView) view.findViewById(R.id.text);
            CarMateModel.TypeModel model = (CarMateModel.TypeModel) getItem(pPosition);

            if (model != null) {
                // The row whose id matches mTypeID is colored blue and the others black1.
                if (mTypeID.equals(model.mTypeID)) {
                    text.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else {
                    text.setTextColor(mContext.getResources().getColor(R.color.black1));
                }
                text.setText(model.mTypeName);
                view.setTag(model);
            }
            return view;
        }

    }

    public interface OnSelectTypeListner {
        void select(CarMateModel.TypeModel pModel);
    }
}
