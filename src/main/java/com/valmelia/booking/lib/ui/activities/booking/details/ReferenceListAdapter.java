/*
 * Shows a booking's references in a RecyclerView and reports row taps and delete taps as Rx
 * streams. setReferences and setSelectedReferences copy their input into the adapter's own list
 * and set, then rebind every row. onBindViewHolder reads those, the editable flag fixed at
 * construction and the enabled flag from the last setReferences. Subscribers to itemClicks and
 * deleteClicks receive the Reference object held at the tapped row.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Reference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A booking's references: each row shows its value, activated when selected, and can be deleted
 * while the list is editable and enabled.
 */
public class ReferenceListAdapter extends RecyclerView.Adapter<ReferenceListAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {

        final TextView value;
        final View delete;

        Holder(View view) {
            super(view);
            value = view.findViewById(R.id.reference_value);
            delete = view.findViewById(R.id.reference_delete);
        }
    }

    private final boolean editable;
    private final List<Reference> items = new ArrayList<>();
    /**
     * Membership is tested with contains, so which rows look selected depends on Reference's
     * equals and hashCode.
     */
    private final Set<Reference> selected = new HashSet<>();
    private final PublishSubject<Reference> deleteClicks = PublishSubject.create();
    private final PublishSubject<Reference> itemClicks = PublishSubject.create();
    private boolean enabled = true;

    public ReferenceListAdapter(boolean editable) {
        this.editable = editable;
    }

    public void setReferences(List<Reference> references, boolean enabled) {
        items.clear();
        items.addAll(references);
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setSelectedReferences(Set<Reference> references) {
        selected.clear();
        selected.addAll(references);
        notifyDataSetChanged();
    }

    public Observable<Reference> deleteClicks() {
        return deleteClicks;
    }

    public Observable<Reference> itemClicks() {
        return itemClicks;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_reference_row, parent, false));
        // The position is read when the tap happens, not when the row is created, so a recycled
        // holder reports whichever reference it shows at that moment.
        holder.delete.setOnClickListener(v -> deleteClicks.onNext(items.get(holder.getAdapterPosition())));
        holder.itemView.setOnClickListener(v -> itemClicks.onNext(items.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.value.setText(items.get(position).getValue());
        // The type name is the hint, which the TextView shows while the value is empty.
        holder.value.setHint(items.get(position).getReferenceType().getName());
        holder.itemView.setActivated(selected.contains(items.get(position)));
        // Delete shows only when the adapter was built editable and the last setReferences passed
        // enabled as true.
        holder.delete.setVisibility(editable && enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
