/*
 * Feeds a ViewPager with a list padded at both ends so the pager can wrap from the last item to
 * the first. For more than two items, the constructor copies the list, puts the last item in front
 * and appends the first item. getInitItem then starts on the first real item, and page positions
 * index the padded list directly. Each page is a new view from the shared FaddishViewHolder, bound
 * to the item at that index and reported with it on click.
 */
package com.eldevan.appunionlib.views.faddish;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eldevan.appunionlib.bean.UnionFaddishBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Faddish用的
 */
@Keep
public class FaddishPagerAdapter extends PagerAdapter {

    private List<UnionFaddishBean> mDataList;
    private FaddishViewHolder viewHolder;
    private OnItemClickListener mListener;

    public FaddishPagerAdapter(List<UnionFaddishBean> dataList, FaddishViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        // For [A, B, C] the padded list is [C, A, B, C, A], giving 5 pages. Two or fewer items
        // keep the caller's own list without copying it.
        if (dataList.size() > 2) {
            mDataList = new ArrayList<>(dataList);
            mDataList.add(0, dataList.get(dataList.size() - 1));
            mDataList.add(dataList.get(0));
        } else {
            mDataList = dataList;
        }
    }

    private int toRealPosition(int position) {
        // 首尾已在构造时补齐，位置即列表下标
        return position;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    public int getInitItem() {
        // 从第一条数据开始展示
        if (mDataList.size() > 2) {
            // Page 1 is the first real item, because page 0 holds the copy of the last one.
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = viewHolder.createView(container.getContext());
        container.addView(view);
        if (mDataList != null && mDataList.size() > 0) {
            viewHolder.onBind(container.getContext(), toRealPosition(position),
                    mDataList.get(toRealPosition(position)));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mDataList != null && mDataList.size() > 0) {
                    mListener.onItemClick(mDataList.get(toRealPosition(position)));
                }
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(UnionFaddishBean bean);
    }
}
