/*
 * Car brand record with display strings, a selection flag and a nested list of further BrandModel
 * entries. All strings and the list start empty, so none of them is null.
 */
package com.selvirel.carmayor.model;

import java.util.ArrayList;
import java.util.List;

public class BrandModel extends BaseModel {

    /**
     * ID:品牌ID
     */
    public String mBrandID = "";

    /**
     * 汽车品牌名称:Brand
     */
    public String mBrandName = "";

    /**
     * 汽车品牌Logo（160*160）
     */
    public String mBrandUrl = "";

    /**
     * 汽车品牌类型:Type 汽车类型1：中国品牌,2：欧系,3;日韩,4:美系
     */
    public String mType = "";

    /**
     * 首字母
     */
    public String mFirst = "";
    public String mPinyin = "";

    /**
     * 选中标记
     */
    public boolean mCheckFlag = false;
    
    public String min_price = "";
    public String max_price = "";
    /**
     * Created for each instance, so every brand has its own child list.
     */
    public List<BrandModel> mBrandModels = new ArrayList<BrandModel>();
}
