/*
 * Keeps every loaded reference sorted by value together with a filtered subset that the
 * RecyclerView shows. It marks the row whose value equals the selected reference's value. Each
 * filter pass reports through one of two subjects: the row count when rows remain, or an empty
 * signal when none do. Row taps are published on the selection subject. As BehaviorSubjects, all
 * three replay their latest event to late subscribers.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.model.Reference;

import com.valmelia.booking.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.ReferenceViewHolder> {

    /**
     * allReferences holds the full sorted list, and filteredReferences is the displayed subset
     * rebuilt by filterItems.
     */
    private ArrayList<Reference> allReferences = new ArrayList<>();
    private ArrayList<Reference> filteredReferences = new ArrayList<>();
    private Reference selectedReference;
    private String filter;

    private BehaviorSubject<Reference> referenceSelectedSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> countSubject = BehaviorSubject.create();
    private BehaviorSubject<Void> emptySubject = BehaviorSubject.create();

    private void addFiltered(Reference item) {
        filteredReferences.add(item);
    }

    /**
     * Rebuilds the shown subset with a case-insensitive substring match. For example, filter "ab"
     * keeps "Lab-1" and "ABC" but drops "Road".
     */
    private void filterItems() {
        filteredReferences.clear();

        for (Reference reference : allReferences) {
            if (matchesFilter(reference.getValue())) {
                addFiltered(reference);
            }
        }
        if (hasFilter()) {
            Collections.sort(filteredReferences, (lhs, rhs) -> lhs.getValue().compareTo(rhs.getValue()));
        }
        // Exactly one subject fires per pass, and an empty source list with no filter also fires
        // emptySubject.
        if (filteredReferences.size() > 0) {
            countSubject.onNext(filteredReferences.size());
        } else {
            emptySubject.onNext(null);
        }
    }

    private boolean hasFilter() {
        return StringUtils.isNotBlank(filter);
    }

    /**
     * A null, empty or whitespace-only filter matches everything.
     */
    private boolean matchesFilter(String text) {
        if (!hasFilter()) {
            return true;
        }
        // Both sides are lower-cased in the default locale before the substring test.
        return text.toLowerCase().contains(filter.toLowerCase());
    }

    @Override
    public int getItemCount() {
        return filteredReferences.size();
    }

    public BehaviorSubject<Void> getEmptySubject() {
        return emptySubject;
    }

    public BehaviorSubject<Integer> getCountSubject() {
        return countSubject;
    }

    public Observable<Reference> getSelectionObservable() {
        return referenceSelectedSubject;
    }

    @Override
    public void onBindViewHolder(ReferenceViewHolder viewHolder, final int i) {
        final Reference reference = filteredReferences.get(i);
        // Selection is compared by value string, so setReferences or setSelectedReference must
        // have set a non-null selection before rows bind.
        viewHolder.bind(reference, reference.getValue().equals(selectedReference.getValue()));
        // Each tap publishes the reference bound to this row at the time of binding.
        RxView.clicks(viewHolder.itemView).subscribe(v -> referenceSelectedSubject.onNext(reference));
    }

    @Override
    public ReferenceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        return new ReferenceViewHolder(inflater.inflate(R.layout.v_reference_item, viewGroup, false));
    }

    /**
     * Passing null clears the filter and refilters, which also fires the count or empty signal.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        filterItems();
        notifyDataSetChanged();
    }

    public void setSelectedReference(Reference item) {
        selectedReference = item;
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place with case-sensitive compareTo, so "Zeta" comes before
     * "alpha". It then resets the filter, which rebuilds the shown list and emits.
     */
    public void setReferences(List<Reference> references, Reference reference) {
        selectedReference = reference;

        Collections.sort(references, (lhs, rhs) -> lhs.getValue().compareTo(rhs.getValue()));
        allReferences.clear();
        allReferences.addAll(references);
        setFilter(null);
    }

    static class ReferenceViewHolder extends RecyclerView.ViewHolder {
        private TextView valueText;
        private ImageView selectionView;

        ReferenceViewHolder(View itemView) {
            super(itemView);

            valueText = itemView.findViewById(R.id.reference);
            selectionView = itemView.findViewById(R.id.selection_view);
        }

        void bind(Reference reference, boolean isSelected) {
            valueText.setText(reference.getValue());
            // INVISIBLE keeps the marker's space, so selected and unselected rows line up.
            selectionView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
