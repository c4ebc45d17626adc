/*
 * Shows provinces as groups of an expandable list, each with exactly one child row holding a grid
 * of that province's cities. Tapping a province name flips its arrow and asks the registered
 * OnDataClickListener to expand or collapse the group. Tapping a city toggles the shared
 * selected-city string mCity and reports the province and city back through the same listener.
 * Callers set the grid padding, listener and current city through the setters, and each city
 * cell's highlight is recomputed from mCity whenever that cell is bound.
 */
package com.zaltator.pupil.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.wheel.CityItem;
import com.zaltator.pupil.model.wheel.ProvinceItem;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐资源
 */
public class EcardRecommendResAdater extends BaseExpandableListAdapter {
    
    /**
     * Holds the adapter's own list of the provinces passed to the constructor, so later changes to
     * the caller's list are not seen here.
     */
    private List<ProvinceItem> mProvinceData;
    /**
     * Name of the selected city, shared by every grid this adapter builds; it is set by
     * setChosenCity and rewritten by city taps.
     */
    private String mCity;
    
    private Context context;
    /**
     * Left and right padding in pixels applied to each child grid; it stays 0 unless
     * setGridViewPadding is called.
     */
    private int gridViewPadding;
    private OnDataClickListener mOnDataClickListener;
    
    public EcardRecommendResAdater(Context context, List<ProvinceItem> provinceResponse) {
        this.context = context;
        if (mProvinceData == null) {
            mProvinceData = new ArrayList<>();
        }
        // Only the list elements are copied; the ProvinceItem objects stay shared with the caller,
        // so edits made by dealMunicipalityData reach them too.
        mProvinceData.clear();
        mProvinceData.addAll(provinceResponse);
    }
    
    @Override
    public int getGroupCount() {
        return mProvinceData.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Every province has exactly one child, the grid row, so childPosition is always 0 and is
        // ignored below.
        return 1;
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return mProvinceData.get(groupPosition);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole city list of the group, matching the single grid child.
        return mProvinceData.get(groupPosition).getmCityData();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids follow the group index; with hasStableIds false the list does not rely on them
        // across data changes.
        return groupPosition;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolderGroup holderGroup;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_recommend_group, null);
            holderGroup = new ViewHolderGroup(convertView);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }
        holderGroup.tvProvince.setText(mProvinceData.get(groupPosition).getName());
        // The arrow is set from the state the list passes in on every bind, since a recycled row
        // keeps the previous icon.
        if (isExpanded) {
            holderGroup.ivArrow.setBackgroundResource(R.mipmap.ic_packup_icon);
        } else {
            holderGroup.ivArrow.setBackgroundResource(R.mipmap.ic_dropdown_icon);
        }
        
        // The listener is replaced on every bind so that it captures this row's groupPosition and
        // isExpanded.
        holderGroup.tvProvince.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mOnDataClickListener != null) {
                    // The arrow flips at once to the opposite of the bound state, while the group
                    // itself only changes once the callback expands or collapses it; both the flip
                    // and the callback happen only when a listener is set.
                    if (isExpanded) {
                        holderGroup.ivArrow.setBackgroundResource(R.mipmap.ic_dropdown_icon);
                    } else {
                        holderGroup.ivArrow.setBackgroundResource(R.mipmap.ic_packup_icon);
                    }
                    // Reports the requested new state, e.g. a collapsed group (isExpanded false)
                    // yields onProvinceClick(true, groupPosition).
                    mOnDataClickListener.onProvinceClick(!isExpanded, groupPosition);
                }
            }
        });
        return convertView;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holderChild;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_recommend_child, null);
            holderChild = new ViewHolderChild(convertView);
            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }
        // For the names checked in dealMunicipalityData, the city list is replaced before the grid
        // is built, so that grid shows a single cell.
        ProvinceItem provinceItem = dealMunicipalityData(mProvinceData.get(groupPosition));
        // A fresh grid adapter is built on every bind and reads the current mCity, so selection
        // changes appear whenever the child is rebound.
        GridViewAdater gridViewAdater = new GridViewAdater(provinceItem.getmCityData(), provinceItem.getName());
        holderChild.gridview.setAdapter(gridViewAdater);
        holderChild.gridview.setPadding(gridViewPadding, 0, gridViewPadding, 0);
        return convertView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * 转换直辖市UI
     */
    private ProvinceItem dealMunicipalityData(ProvinceItem provinceItem) {
        // For a province named as one of the four listed, the city list is replaced in place by
        // one CityItem carrying the province's own name. The change is made on the shared
        // ProvinceItem and persists, so later binds find a single entry. Other provinces pass
        // through unchanged.
        if (StringUtils.equals2Str(provinceItem.getName(), "北京市")
                || StringUtils.equals2Str(provinceItem.getName(), "上海市")
                || StringUtils.equals2Str(provinceItem.getName(), "天津市")
                || StringUtils.equals2Str(provinceItem.getName(), "重庆市")) {
            CityItem itemInfo = new CityItem();
            itemInfo.setCityName(provinceItem.getName());
            provinceItem.getmCityData().clear();
            provinceItem.getmCityData().add(itemInfo);
        }
        return provinceItem;
    }
    
    public void setGridViewPadding(int gridViewPadding) {
        this.gridViewPadding = gridViewPadding;
    }
    
    public void setmOnDataClickListener(OnDataClickListener mOnDataClickListener) {
        this.mOnDataClickListener = mOnDataClickListener;
    }
    
    public void setChosenCity(String city) {
        this.mCity = city;
    }
    
    /**
     * Callback for the two kinds of tap: onProvinceClick carries the requested expand state and
     * the group index, and onCityClick carries the province and city names, both empty when a
     * selected city is tapped again.
     */
    public interface OnDataClickListener {
        public void onProvinceClick(boolean expand, int groupPosition);
        
        public void onCityClick(String provinceName, String cityName);
    }
    
    private class GridViewAdater extends BaseAdapter {
        
        private List<CityItem> mCityData = new ArrayList<>();
        private String provinceName;
        
        private GridViewAdater(List<CityItem> cityData, String provinceName) {
            mCityData.clear();
            mCityData.addAll(cityData);
            this.provinceName = provinceName;
        }
        
        @Override
        public int getCount() {
            return mCityData.size();
        }
        
        @Override
        public Object getItem(int position) {
            return mCityData.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderGrid holderGrid;
            if (convertView == null) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_recommend_grid, null);
                holderGrid = new ViewHolderGrid(convertView);
                convertView.setTag(holderGrid);
            } else {
                holderGrid = (ViewHolderGrid) convertView.getTag();
            }
            final String city = mCityData.get(position).getName();
            // A cell is highlighted when its name equals mCity; every other cell is reset to the
            // plain style, because a recycled cell may still carry the highlight.
            if (StringUtils.equals2Str(city, mCity)) {
                holderGrid.tvCity.setTextColor(ContextCompat.getColor(context, R.color.color_a1));
                holderGrid.tvCity.setBackgroundResource(R.drawable.shape_solid_beffe0_stroke_3ad56f_3);
            } else {
                holderGrid.tvCity.setTextColor(ContextCompat.getColor(context, R.color.color_c1));
                holderGrid.tvCity.setBackgroundResource(R.drawable.shape_stroke_d0d2d4_3);
            }
            holderGrid.tvCity.setText(city);
            holderGrid.tvCity.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    if (mOnDataClickListener != null) {
                        // Tapping the already-selected city deselects it, so both names become
                        // empty strings and are reported that way; tapping any other city makes it
                        // the selection. Either way the change lands in the outer mCity, so it
                        // affects highlighting in every grid the next time each is bound.
                        if (StringUtils.equals2Str(city, mCity)) {
                            provinceName = "";
                            mCity = "";
                        } else {
                            mCity = mCityData.get(position).getName();
                        }
                        mOnDataClickListener.onCityClick(provinceName, mCity);
                    }
                }
            });
            return convertView;
        }
    }
    
    private class ViewHolderGroup {
        private TextView tvProvince;
        private ImageView ivArrow;
        
        private ViewHolderGroup(View view) {
            tvProvince = (TextView) view.findViewById(R.id.tv_province);
            ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        }
    }
    
    private class ViewHolderChild {
        private CustomGridView gridview;
        
        private ViewHolderChild(View view) {
            gridview = (CustomGridView) view.findViewById(R.id.gridview);
        }
    }
    
    private class ViewHolderGrid {
        private TextView tvCity;
        
        private ViewHolderGrid(View view) {
            tvCity = (TextView) view.findViewById(R.id.tv_city);
        }
    }
}
