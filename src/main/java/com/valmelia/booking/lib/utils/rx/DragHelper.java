/*
 * Adds vertical drag-to-reorder to a RecyclerView and reports it as a stream. observeDrag sets up
 * an ItemTouchHelper. Its onMove emits ItemMoved, swaps the two entries in the given list and
 * tells the adapter. Its clearView emits DragFinished when the row is released. The list must be
 * the one the adapter shows and must allow set, since the swap writes into it.
 */
package com.valmelia.booking.lib.utils.rx;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Lets a list's rows be dragged up and down: the rows move in the list as they pass each other
 * (ItemMoved), and DragFinished follows when the row is let go.
 */
public class DragHelper {

    public static class ItemMoved {

        private final RecyclerView.ViewHolder from;
        private final RecyclerView.ViewHolder to;

        ItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            this.from = from;
            this.to = to;
        }

        public RecyclerView.ViewHolder getFrom() {
            return from;
        }

        public RecyclerView.ViewHolder getTo() {
            return to;
        }
    }

    public static class DragFinished {
    }

    public static Observable<Object> observeDrag(RecyclerView recyclerView, List<?> items) {
        PublishSubject<Object> actions = PublishSubject.create();
        // Only up and down drags are allowed. A swipe direction of 0 turns swiping off, so
        // onSwiped never runs.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Emitted before the swap, so subscribers see the holders at their old positions.
                actions.onNext(new ItemMoved(from, to));
                // Swapping positions 2 and 3 turns [a, b, c, d] into [a, b, d, c]. The adapter is
                // told the same move on the next line.
                Collections.swap(items, from.getAdapterPosition(), to.getAdapterPosition());
                view.getAdapter().notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
                super.clearView(view, viewHolder);
                actions.onNext(new DragFinished());
            }
        }).attachToRecyclerView(recyclerView);
        // A PublishSubject gives each subscriber only the events after it subscribes, and nothing
        // here completes it.
        return actions;
    }
}
