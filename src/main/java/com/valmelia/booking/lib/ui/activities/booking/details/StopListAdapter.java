/*
 * Shows a booking's stops in a RecyclerView and exposes row taps, remove taps and drag handle
 * views as Rx streams for the screen to wire up. setStops and setSelectedStops copy their input
 * and rebind every row. setBooking only stores the booking, so the pickup row's flight suffix
 * changes at the next bind. Clicks emit the holder itself, so a subscriber reads its current
 * position when it handles the tap.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A booking's stops, the pickup first: each row shows its address; when the list is editable
 * and enabled, every stop after the pickup can be removed, and rows have a drag handle. Stops
 * marked selected are shown activated (a stop that needs attention).
 */
public class StopListAdapter extends RecyclerView.Adapter<StopListAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {

        final TextView address;
        final View remove;
        final View dragHandle;

        Holder(View view) {
            super(view);
            address = view.findViewById(R.id.stop_address);
            remove = view.findViewById(R.id.stop_remove);
            dragHandle = view.findViewById(R.id.stop_drag_handle);
        }
    }

    private final boolean editable;
    /**
     * getItems returns this list itself, not a copy, so changes made through it show in the next
     * bind.
     */
    private final List<BookingStop> items = new ArrayList<>();
    private final Set<BookingStop> selected = new HashSet<>();
    private final PublishSubject<RecyclerView.ViewHolder> itemClicks = PublishSubject.create();
    private final PublishSubject<RecyclerView.ViewHolder> removeClicks = PublishSubject.create();
    private final PublishSubject<View> dragHandles = PublishSubject.create();
    private boolean enabled = true;
    private Booking booking;

    public StopListAdapter(boolean editable) {
        this.editable = editable;
    }

    public void setStops(List<BookingStop> stops, boolean enabled) {
        items.clear();
        items.addAll(stops);
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setSelectedStops(Set<BookingStop> stops) {
        selected.clear();
        selected.addAll(stops);
        notifyDataSetChanged();
    }

    /**
     * Only the stops go; the selected set and the enabled flag stay for the next setStops.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void resetErrors() {
        // Clearing the selection removes the activated state from every row.
        setSelectedStops(new HashSet<>());
    }

    /** The pickup row names the flight the booking waits for, if any. */
    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public List<BookingStop> getItems() {
        return items;
    }

    public Observable<RecyclerView.ViewHolder> itemClicks() {
        return itemClicks;
    }

    public Observable<RecyclerView.ViewHolder> removeClicks() {
        return removeClicks;
    }

    public Observable<View> dragHandleViews() {
        return dragHandles;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_stop_item, parent, false));
        holder.itemView.setOnClickListener(v -> itemClicks.onNext(holder));
        holder.remove.setOnClickListener(v -> removeClicks.onNext(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BookingStop stop = items.get(position);
        // Only row 0 gets the flight: with address "A" and flight number "F1" the pickup row reads
        // "A (F1)", while a null flight number leaves it as "A".
        String flight = position == 0 && booking != null ? booking.getFlightNumber() : null;
        holder.address.setText(flight == null ? stop.getAddress() : stop.getAddress() + " (" + flight + ")");
        holder.itemView.setActivated(selected.contains(stop));
        holder.itemView.setEnabled(enabled);
        // Row 0 never shows remove, matching ConfirmBookingPresenter.onStopRemoveClicked, which
        // ignores position 0.
        holder.remove.setVisibility(editable && enabled && position > 0 ? View.VISIBLE : View.GONE);
        holder.dragHandle.setVisibility(editable && enabled ? View.VISIBLE : View.GONE);
        // Every bind emits the handle, so a recycled holder's handle is sent again each time it
        // shows another stop.
        dragHandles.onNext(holder.dragHandle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
