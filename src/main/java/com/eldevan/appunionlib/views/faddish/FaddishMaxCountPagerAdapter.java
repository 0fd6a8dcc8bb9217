/*
 * Feeds a ViewPager with a large virtual page count, so a short list can be swiped as a seemingly
 * endless carousel. calcCount multiplies the item count by a factor that shrinks as the list grows
 * and adds two edge pages. toRealPosition maps any virtual page back to a list index, and
 * getInitItem starts on a page that maps to the first item. Each page is a new view from the
 * shared FaddishViewHolder, bound to the mapped item, and clicks are reported through
 * OnItemClickListener.
 */
package com.eldevan.appunionlib.views.faddish;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.eldevan.appunionlib.bean.UnionFaddishBean;

import java.util.List;

/**
 * Faddish用的
 */
@Keep
public class FaddishMaxCountPagerAdapter extends PagerAdapter {

    private List<UnionFaddishBean> mDataList;
    private FaddishViewHolder viewHolder;
    /**
     * Cached at construction, so later changes to the list's size do not affect the count or the
     * mapping. A null list throws here.
     */
    private int dataSize;
    private OnItemClickListener mListener;

    public FaddishMaxCountPagerAdapter(List<UnionFaddishBean> dataList, FaddishViewHolder viewHolder) {
        this.mDataList = dataList;
        this.viewHolder = viewHolder;
        dataSize = dataList.size();
    }

    private int calcCount() {
        if (dataSize <= 2) {
            // 当条目只有两条时，不需要右移
            return dataSize;
        }
        // For example, 3 items give 302 pages, 8 give 402, 15 give 302 and 25 give 252.
        int count;
        if (dataSize <= 5) {
            count = dataSize * 100;
        } else if (dataSize <= 10) {
            count = dataSize * 50;
        } else if (dataSize <= 20) {
            count = dataSize * 20;
        } else {
            count = dataSize * 10;
        }
        return count + 2;
    }

    private int toRealPosition(int position) {
        // 由于我们index为0 时实际上是显示数据的最后一条,所以做处理
        if (dataSize <= 2) {
            // 当条目只有两条时，不需要右移
            return position;
        }
        // With 3 items and 302 pages, page 0 maps to index 2, page 301 to index 0, and page 16 to
        // (15 + 3) % 3 = 0.
        if (position == 0) {
            return dataSize - 1;
        } else if (position == getCount() - 1) {
            return 0;
        }
        return (position - 1 + dataSize) % dataSize;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return calcCount();
    }

    public int getInitItem() {
        // 从第一条数据开始展示
        if (dataSize > 2) {
            // dataSize * 5 is a multiple of dataSize, so this page always maps to index 0; for
            // example, 3 items start at page 16.
            return dataSize * 5 + 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = viewHolder.createView(container.getContext());
        container.addView(view);
        if (mDataList != null && mDataList.size() > 0) {
            // The holder receives the raw virtual position, not the list index.
            viewHolder.onBind(container.getContext(), position,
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
