/*
 * Brand picker with a search box, an A–Z side index and a radio group for the requirement type.
 * Results go back to the caller as a "Select_Brand_Data" local broadcast, followed by popping this
 * page. In init the fragment reads its arguments and requests the brand list. The "Pro_Brand_List"
 * event then runs loadBrands. loadBrands reads the cached list, builds sort keys, filters by the
 * search text, prepends a catch-all entry with ID "0", sorts, counts entries per initial letter
 * and stores the result for the adapter.
 */
package com.selvirel.carmayor.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.city.MyLetterListView;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.service.BrandService;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.third.MySectionIndexer;
import com.selvirel.carmayor.view.third.PinnedHeaderListView;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class SelectBrandFragment
        extends BaseCommonFragment
        implements AdapterView.OnItemClickListener {

    private MyLetterListView letterListView;
    /**
     * Section labels for the side index. "#" comes first and catches names that do not start with
     * a Latin letter. The order must match the index string used in loadBrands.
     */
    private String[] letters = {"#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private BrandAdapter brandAdapter;
    PinnedHeaderListView brandListView;
    /**
     * Empty until loadBrands rebuilds it with one slot per entry in letters.
     */
    int[] letterCounts = {};
    MySectionIndexer sectionIndexer;
    String brandId;

    private RadioGroup typeGroup = null;
    private TextView brandNameView = null;
    private EditText searchEdit;

    /**
     * Reverses the mapping init uses to check a button: button_one gives 3, button_two gives 0,
     * button_three gives 1 and button_four gives 2. With no button checked the ID is -1, so the
     * default 3 is returned.
     */
    final int getRequirementType() {
        int type = 3;
        int id = typeGroup.getCheckedRadioButtonId();
        if (id == R.id.button_one) {
            type = 3;
        } else if (id == R.id.button_two) {
            type = 0;
        } else if (id == R.id.button_three) {
            type = 1;
        } else if (id == R.id.button_four) {
            type = 2;
        }
        return type;
    }

    /**
     * Packs the arguments init reads back. A missing value there falls back to type 3, ID "0" and
     * name "不限".
     */
    public static SelectBrandFragment newInstance(int type, String brandId, String brandName) {
        SelectBrandFragment fragment = new SelectBrandFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Require", type);
        bundle.putString("Brand_ID", brandId);
        bundle.putString("Brand_Name", brandName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns early while the cache holds no brands, leaving any earlier list on screen.
     */
    final void loadBrands() {
        @SuppressWarnings("unchecked")
        List<BrandModel> brands = (List<BrandModel>)
                App.getInstance().getService(
                        "DataCache_Service", DataCacheService.class)
                        .get("BrandList");
        if (null == brands ||
                brands.size() <= 0)
            return;
        for (BrandModel brand : brands) {
            // Writes the sort key and initial letter into the cached objects in place, so the
            // comparator and letter counting below can use them.
            brand.mPinyin = toSortKey(brand.mBrandName).toLowerCase();
            brand.mFirst = getFirstLetter(brand.mPinyin);
        }
        String key = searchEdit.getText().toString();
        List<BrandModel> newBrands = new ArrayList<BrandModel>();
        if (!TextUtils.isEmpty(key)) {
            for (int i = 0; i < brands.size(); i++) {
                BrandModel brand = brands.get(i);
                // Matching is a case-sensitive substring test on the display name. Cached entries
                // named "不限" are dropped here, so the fresh catch-all entry added below is not
                // duplicated in search results.
                if (brand.mBrandName.contains(key) && !brand.mBrandName.equals("不限")) {
                    newBrands.add(brand);
                }
            }
        } else
            newBrands.addAll(brands);
        BrandModel brand = new BrandModel();
        brand.mBrandID = "0";
        brand.mBrandName = "不限";
        // Added before sorting, so its final position depends on the comparator rather than always
        // being the top.
        newBrands.add(0, brand);
        Collections.sort(newBrands, pinyinComparator);
        letterCounts = new int[letters.length];
        for (final BrandModel brandBean : newBrands) {
            // Maps each initial to its slot in letters. For example, brands "Audi", "BMW" and
            // "Benz" add 1 at slot 1 (A) and 2 at slot 2 (B), since slot 0 is "#".
            int index = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                    .indexOf(brandBean.mFirst);
            letterCounts[index] += 1;
        }
        sectionIndexer = new MySectionIndexer(letters, letterCounts);
        // The filtered and sorted list is kept in the data cache under its own key, leaving the
        // full "BrandList" entry unfiltered.
        App.getInstance().getService("DataCache_Service", DataCacheService.class)
                .put("BrandList_Search", newBrands);
        // The adapter, scroll listener, pinned header and side-index listener are set up only on
        // the first load. Later loads, such as those after a search change, only notify the
        // existing adapter.
        if (null == brandAdapter) {
            brandAdapter = new BrandAdapter(this);
            this.brandListView.setAdapter(brandAdapter);
            this.brandListView.setOnScrollListener(brandAdapter);
            this.brandListView.setPinnedHeaderView(getActivity().getLayoutInflater().
                    inflate(R.layout.pinned_header, this.brandListView, false));
            letterListView
                    .setOnItemClickListener(new LetterClickListener(this));
        } else {
            brandAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Initialized at construction, so it exists before the first loadBrands call. It is a raw
     * Comparator, so Collections.sort applies it unchecked.
     */
    Comparator pinyinComparator = new BrandComparator(this);

    /**
     * "-" and a blank string give "#". Otherwise the first non-space character, if A-Z
     * or a-z, is upper-cased, else "#". " bmw" gives "B".
     */
    private String getFirstLetter(String data) {
        // The result is "#" unless the first non-space character is a letter.
        String letterStr = "#";
        if (data.equals("-")) {
            letterStr = "#";
            return letterStr;
        }
        if (data == null) {
            return letterStr;
        }
        // 判断字符串是否为空白
        if (data.trim().length() == 0) {
            letterStr = "#";
            return letterStr;
        }
        // 获取字符串中的第一个字符
        char tempString = data.trim().substring(0, 1).charAt(0);
        // 创建一个Pattern
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // 正则判断第一个字符是否是英文字符，结果交给Matcher
        java.util.regex.Matcher matcher = pattern.matcher(tempString + "");
        // 判断是否为字母
        if (matcher.matches()) {
            // 是字母，将字母转化为大写字母显示
            letterStr = (tempString + "").toUpperCase();
        } else {
            letterStr = "#";
        }
        return letterStr;
    }

    @Override
    protected void init() {
        super.init();
        ((TextView) findViewById(R.id.txtReset))
                .setOnClickListener(this);
        // Type 3 checks button_one. Values outside 0–3 leave no button checked, so
        // getRequirementType then returns 3.
        int type = getArguments().getInt("Require", 3);
        String brandName = getArguments().getString("Brand_Name", "不限");
        brandId = getArguments().getString("Brand_ID", "0");
        typeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        brandNameView = ((TextView) findViewById(R.id.txtBrandName));
        brandNameView.setText(brandName);
        switch (type) {
            case 3:
                typeGroup.check(R.id.button_one);
                break;
            case 0:
                typeGroup.check(R.id.button_two);
                break;
            case 1:
                typeGroup.check(R.id.button_three);
                break;
            case 2:
                typeGroup.check(R.id.button_four);
                break;
        }
        searchEdit = (EditText) findViewById(R.id.editSearch);
        // Cleared before the watcher is attached below, so setting the text here does not trigger
        // the watcher.
        searchEdit.setText("");
        brandListView = ((PinnedHeaderListView) findViewById(R.id.listView));
        brandListView.setOnItemClickListener(this);
        brandListView.setDivider(new ColorDrawable(getResources().getColor(R.color.fragment_background)));
        brandListView.setDividerHeight(5);
        letterListView = (MyLetterListView) findViewById(R.id.myLetterListView);
        // The list arrives asynchronously as a "Pro_Brand_List" event, which runs loadBrands.
        App.getInstance().getService("Brand_Service", BrandService.class)
                .asyncGetBrandList(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Builds a sort key by joining tokens. Tokens of type 2 contribute their target text and all
     * others their source text unchanged. If the library returns no tokens, the input itself is
     * used.
     */
    public String toSortKey(String input) {
        String key = input;
        ArrayList<com.easemob.util.HanziToPinyin.Token> tokens = com.easemob.util.HanziToPinyin.getInstance().get(input);
        if (null != tokens && tokens.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (com.easemob.util.HanziToPinyin.Token token : tokens) {
                if (token.type == 2) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
            key = sb.toString();
            return key;
        }
        return key;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_brand_select;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Reset returns the catch-all choice, ID "0" with type 3, regardless of the radio group,
        // and then closes the page.
        if (id == R.id.txtReset) {
            Intent intent = new Intent("Select_Brand_Data");
            intent.putExtra("Result", true);
            intent.putExtra("Brand_ID", "0");
            intent.putExtra("Brand_Name", "不限");
            intent.putExtra("Require", 3);
            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        // This bare intent has no Result extra. When the page closes after a selection, it is sent
        // after the result intent.
        Intent intent = new Intent("Select_Brand_Data");
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Object tagObj = view.getTag();
        if (null != tagObj &&
                tagObj instanceof BrandModel) {
            BrandModel brandBean = (BrandModel) tagObj;
            {
                // Tapping a real brand only expands or collapses its sub-list in place. Only the
                // ID "0" entry returns a result, together with the currently checked type.
                if (!brandBean.mBrandID.equals("0")) {
                    FlowLayout container = (FlowLayout) view.findViewById(R.id.subContainer);
                    if (container.isShown())
                        container.setVisibility(View.GONE);
                    else
                        container.setVisibility(View.VISIBLE);
                } else {
                    int type = getRequirementType();
                    Intent brandIntent = new Intent("Select_Brand_Data");
                    brandIntent.putExtra("Result", true);
                    brandIntent.putExtra("Brand_ID", brandBean.mBrandID);
                    brandIntent.putExtra("Brand_Name", brandBean.mBrandName);
                    brandIntent.putExtra("Require", type);
                    android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(brandIntent);
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        // Each brand-list event rebuilds the display list from the cache.
        if ("Pro_Brand_List".equalsIgnoreCase(event.getPropertyName())) {
            loadBrands();
        }
    }
}
