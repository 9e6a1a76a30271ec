/*
 * Presents a reference picker with two modes chosen by the presenter. One is a searchable list of
 * references loaded from the server, and the other is a free-text edit field. Text from the search
 * field or the edit field filters the adapter and is stored in the presenter as search text. Row
 * taps go to onReferenceClicked and the select button to confirmSelection. The adapter's count and
 * empty signals call back onSearchDismissed and showMustBeInListError. Presenter setup runs in
 * onViewCreated, after onCreateView has built the adapter and views, and the host must be a
 * ReferencesActivity.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.inject.Inject;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.view.ItemDividerDecoration;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ReferencesFragment extends BaseFragment implements ReferencesView {

    /**
     * The reference is stored under the "reference" key, which onViewCreated reads back with
     * getParcelable.
     */
    public static ReferencesFragment newInstance(Reference reference) {
        ReferencesFragment fragment = new ReferencesFragment();
        AnalyticsParams params = new AnalyticsParams();
        params.put("reference", reference);
        fragment.setArguments(params.build().toBundle());
        return fragment;
    }

    /**
     * Created in onCreate because the handlers wired in onCreateView use it to show the keyboard.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Kept in a field so its own handler can unsubscribe after the first focus event.
     */
    private Subscription focusSubscription;

    @Inject
    WsClient wsClient;

    @InjectPresenter
    ReferencesPresenter presenter;

    private RecyclerView recyclerView;
    private ReferencesAdapter adapter;
    private EditText searchView;
    private TextView searchLabel;
    private ViewGroup searchBar;
    private EditText editReference;
    private TextView errorText;
    private View progressContainer;
    private View referencesInformationContainer;
    private View editReferenceContainer;
    private View searchContainer;
    private StateButton actionButton;
    private ViewGroup informationContainer;
    private TextView informationText;

    /**
     * Assumes the host is a ReferencesActivity, as showException does.
     */
    @Override
    public void finishWithReference(Reference reference) {
        ((ReferencesActivity) getActivity()).finishWithReference(reference);
    }

    @Override
    public void setListVisible(boolean visible) {
        // INVISIBLE keeps the list's space in the layout instead of collapsing it.
        recyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shared by both text streams. Filtering comes first, so scrolling to 0 lands on the first
     * match, and the raw text is then stored for confirmSelection.
     */
    public void onSearchChanged(CharSequence value) {
        adapter.setFilter(value.toString());
        recyclerView.scrollToPosition(0);
        presenter.setSearchText(value.toString());
    }

    @Override
    public void setSelectedReference(Reference reference) {
        adapter.setSelectedReference(reference);
        // A new selection hides any message left by a rejected confirmSelection.
        ViewVisibilityUtils.hide(informationContainer);
    }

    @Override
    public void setReferenceText(String referenceText) {
        editReference.setText(referenceText);
    }

    @Override
    public void showSearch() {
        // Same visibility changes as hideProgress, plus the button goes back to state 0.
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        referencesInformationContainer.setVisibility(View.GONE);
        actionButton.setState(0);
    }

    @Override
    public void showInformation(String message) {
        informationText.setText(message);
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void showException(BookingException exception) {
        ((ReferencesActivity) getActivity()).showException(exception);
    }

    @Override
    public void setReferences(List<Reference> references, Reference selectedReference) {
        // The adapter's setReferences triggers its count or empty signal, which reaches
        // onSearchDismissed or showMustBeInListError.
        adapter.setReferences(references, selectedReference);
        actionButton.setState(0);
    }

    @Override
    public void hideProgress() {
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        referencesInformationContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_references, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The subscriptions below are made before any references are set, so they see every count
        // and empty event.
        adapter = new ReferencesAdapter();
        // Row taps are throttled before they reach the presenter.
        adapter.getSelectionObservable().compose(ClickTransformers.throttleClicks()).subscribe(reference -> presenter.onReferenceClicked(reference));
        // The count value itself is ignored, and any pass that leaves rows calls
        // onSearchDismissed.
        adapter.getCountSubject().subscribe(value -> presenter.onSearchDismissed());
        // The presenter decides whether an empty result is worth an error.
        adapter.getEmptySubject().subscribe(value -> presenter.showMustBeInListError());

        searchBar = view.findViewById(R.id.search_bar);
        searchView = view.findViewById(R.id.search_view);
        searchLabel = view.findViewById(R.id.search_label);
        editReference = view.findViewById(R.id.edit_reference);
        errorText = view.findViewById(R.id.text_error_message);
        referencesInformationContainer = view.findViewById(R.id.references_information_container);
        editReferenceContainer = view.findViewById(R.id.edit_reference_container);
        searchContainer = view.findViewById(R.id.search_container);
        progressContainer = view.findViewById(R.id.progress_container);
        actionButton = view.findViewById(R.id.action_select);
        informationContainer = view.findViewById(R.id.information_container);
        // informationText is looked up inside the information container.
        informationText = informationContainer.findViewById(R.id.information);

        // Acts only on the first tap of the search bar: the label is hidden and the search field
        // takes weight 1 to fill the row. Focus and the keyboard follow 300 ms later on the main
        // thread, after the relayout has been requested.
        RxView.clicks(searchBar).first().doOnNext(value -> {
            searchLabel.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) searchView.getLayoutParams()).weight = 1;
            searchView.requestLayout();
        }).delay(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(value -> {
            searchView.requestFocus();
            inputMethodManager.showSoftInput(searchView, 0);
        });

        // Each event from the list, passed through throttleClicks, hides the keyboard.
        RxView.touches(recyclerView, event -> Boolean.FALSE)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(event -> KeyboardUtils.hideKeyboard(getActivity()));

        // The adapter is set only at setAdapter below, so this filter drops the text event
        // RxBinding emits at subscription; later typing reaches onSearchChanged after
        // forTextInput.
        RxTextView.textChangeEvents(searchView)
                .filter(event -> recyclerView.getAdapter() != null)
                .map(event -> event.text().toString())
                .compose(ClickTransformers.forTextInput())
                .subscribe(this::onSearchChanged);

        // Must come after the search-text subscription above for the initial event to be dropped.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemDividerDecoration(recyclerView.getContext(), layoutManager.getOrientation(), R.drawable.divider));

        // The button only asks the presenter, which checks the mandatory rules before finishing.
        RxView.clicks(actionButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(value -> presenter.confirmSelection());

        // skip(2) drops the event RxBinding emits at subscription and the one from
        // setReferenceText during setup. Later text, including text set after a row tap, refilters
        // the list.
        RxTextView.textChangeEvents(editReference)
                .skip(2)
                .filter(event -> recyclerView.getAdapter() != null)
                .map(event -> event.text().toString())
                .compose(ClickTransformers.forTextInput())
                .subscribe(this::onSearchChanged);

        // Only the first focus change opens the keyboard and shows the list
        focusSubscription = RxView.focusChanges(editReference).skip(1)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(event -> {
                    editReference.requestFocus();
                    inputMethodManager.showSoftInput(editReference, InputMethodManager.SHOW_IMPLICIT);
                    presenter.onSearchFocused();
                    // The initial focus event is skipped by skip(1), so this handler first runs
                    // after focusSubscription has been assigned and can unsubscribe itself.
                    focusSubscription.unsubscribe();
                });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup runs only once the views exist, because it immediately calls setEditMode and
        // setReferenceText and starts loading.
        presenter.setup(wsClient, getArguments().getParcelable("reference"));
    }

    @Override
    public void showError(BookingException exception) {
        // Swaps the list for the error panel and puts the button in state 2.
        errorText.setText(new BookingErrorResolver().getErrorMessage(exception));
        progressContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.INVISIBLE);
        referencesInformationContainer.setVisibility(View.VISIBLE);
        actionButton.setState(2);
    }

    @Override
    public void showProgress() {
        // While loading, the list is hidden but keeps its space, and the button is put in state 1.
        progressContainer.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        referencesInformationContainer.setVisibility(View.GONE);
        actionButton.setState(1);
    }

    @Override
    public void setEditMode(boolean editMode) {
        // The presenter passes mustBeInList. With true, only the searchable list is shown; with
        // false, only the free-text field is.
        editReferenceContainer.setVisibility(editMode ? View.GONE : View.VISIBLE);
        searchContainer.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }
}
