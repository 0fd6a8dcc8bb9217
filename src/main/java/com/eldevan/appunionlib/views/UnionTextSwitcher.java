/*
 * Cycles through a list of records in a TextSwitcher, showing each record's key as a single-line
 * label. setData loads the list and shows the first key without animation. For two or more entries
 * it also starts a loop in which SwitchHandler shows the next key and re-posts message 0 every 4
 * s. stopSwitching removes the pending message to end the loop, and setData starts it again.
 */
package com.eldevan.appunionlib.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.eldevan.appunionlib.R;
import com.eldevan.appunionlib.bean.ValueRecord;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <pre>
 *     desc   : 文本切换器，每隔4s切换一次
 * </pre>
 */
public class UnionTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private List<ValueRecord> dataList;

    /**
     * Index into dataList of the entry being shown; setData resets it to 0.
     */
    private int currentIndex = 0;

    private SwitchHandler handler;
    private Context context;

    public UnionTextSwitcher(Context context) {
        this(context, null);
    }

    public UnionTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSwitcher();
    }

    private void initSwitcher() {
        handler = new SwitchHandler(this);
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unionlib_text_switcher_in));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unionlib_text_switcher_out));
    }

    public void showNextText() {
        // Skipping while the window is hidden does not end the loop: the handler still re-posts,
        // so rotation resumes on the next tick.
        if (getWindowVisibility() != View.VISIBLE) {
            return;
        }
        // Wraps around: with 3 entries the index goes 0, 1, 2, 0.
        currentIndex = (currentIndex == dataList.size() - 1) ? 0 : currentIndex + 1;
        setText(dataList.get(currentIndex).getKey());
    }

    public void stopSwitching() {
        handler.removeMessages(0);
    }

    public ValueRecord getCurData() {
        if (dataList == null || dataList.size() == 0) {
            return null;
        }
        return dataList.get(currentIndex);
    }


    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.START | Gravity.LEFT);
        textView.setTextSize(12);
        textView.setSingleLine(true);
        // This call replaces the gravity set above, so the text ends up vertically centered.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(R.color.unionlib_font_color_black));
        return textView;
    }

    public void setData(List<ValueRecord> hotLabels) {
        currentIndex = 0;
        dataList = hotLabels;
        // Cancels any pending tick first, so calling setData again does not add a second loop.
        handler.removeMessages(0);
        if (dataList == null || dataList.size() == 0) return;
        // setCurrentText shows the first key without the in/out animations.
        setCurrentText(dataList.get(currentIndex).getKey());
        if (hotLabels.size() > 1)
            handler.sendEmptyMessageDelayed(0, 4000);
    }

    private static class SwitchHandler extends Handler {
        /**
         * A weak reference, so pending delayed messages do not keep the view alive. Once the view
         * is collected nothing is re-posted and the loop ends.
         */
        private final WeakReference<UnionTextSwitcher> switcherRef;

        public SwitchHandler(UnionTextSwitcher view) {
            switcherRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UnionTextSwitcher switcher = switcherRef.get();
            if (switcher != null) {
                switcher.showNextText();
                sendEmptyMessageDelayed(0, 1000 * 4);
            }
        }
    }
}
