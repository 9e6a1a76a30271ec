/*
 * A PagerAdapter holding a copy of the services list, whose pages are cards the delegate creates
 * and binds. Any change to the data or the active page calls notifyDataSetChanged. Because
 * getItemPosition answers POSITION_NONE, every card is then rebuilt with the current active page
 * and response time. The set methods that take a pager write straight into the cards it holds now.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.ServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.view.IServiceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The service cards of a pager, made and bound by the delegate; the card of the active page is
 * the active one. Progress, error and response time reach every card the pager holds.
 */
public class ServicesAdapter<V extends View & IServiceView> extends PagerAdapter {

    private final ServiceAdapterDelegate<V> delegate;
    private List<BookingService> data = new ArrayList<>();
    private OnViewPagerClickListener onClickListener;
    private int activePage;
    /**
     * Kept so that cards built later get the last response time; progress and error are not kept.
     */
    private String responseTime = "";

    public ServicesAdapter(ServiceAdapterDelegate<V> delegate) {
        this.delegate = delegate;
    }

    public void setOnClickListener(OnViewPagerClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setData(List<BookingService> data) {
        // Copied, so later changes to the caller's list do not reach the pager.
        this.data = new ArrayList<>(data);
        // Keeps the active page inside the new list: active 4 with 3 services gives min(4, 2) = 2,
        // and an empty list gives 0.
        activePage = Math.min(activePage, Math.max(0, data.size() - 1));
        notifyDataSetChanged();
    }

    public BookingService getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void setActivePage(int position) {
        activePage = position;
        notifyDataSetChanged();
    }

    public void setProgress(boolean progress, ViewPager pager) {
        // Every pager child is cast to IServiceView, so the pager must hold only cards.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((IServiceView) pager.getChildAt(i)).setProgress(progress);
        }
    }

    public void setError(boolean error, ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((IServiceView) pager.getChildAt(i)).setError(error);
        }
    }

    public void setResponseTime(String responseTime, ViewPager pager) {
        this.responseTime = responseTime;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((IServiceView) pager.getChildAt(i)).setResponseTime(responseTime);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        V view = delegate.createView(container.getContext());
        delegate.bind(view, data.get(position), responseTime, position == activePage);
        // The click reports the position this card was built for; rebuilding on each change keeps
        // that position current.
        view.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(position);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** Each change makes the pager build its cards again. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
