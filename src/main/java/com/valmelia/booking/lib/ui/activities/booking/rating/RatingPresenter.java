/*
 * Drives the rating screen: start fetches the form on an IO thread and shows it on the main
 * thread, the star callbacks record the overall rating and per-question answers and recheck
 * whether submit may be enabled, and onSubmitClicked sends everything and closes the screen on
 * success. start must run before onSubmitClicked, since it stores the client and booking id the
 * send uses.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.network.WsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rates a finished journey: the service's questions, overall stars and a comment; it is sent once
 * it has the stars and every required answer.
 */
@InjectViewState
public class RatingPresenter extends MvpPresenter<RateView> {

    private WsClient wsClient;
    private long bookingId;
    /**
     * Empty until the form arrives, so until then only the overall stars decide whether submit is
     * enabled.
     */
    private List<RatingQuestionType> questions = new ArrayList<>();
    /**
     * Answers keyed by question id; a new answer for the same question replaces the old one.
     */
    private final Map<Long, Float> answers = new HashMap<>();
    private float rating;

    public void start(WsClient wsClient, long bookingId, String title) {
        this.wsClient = wsClient;
        this.bookingId = bookingId;
        getViewState().setLoading(true);
        wsClient.getRatingForm(bookingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(form -> {
                    getViewState().setLoading(false);
                    questions = form.questions;
                    // With title T and driver name D the title becomes "T - D"; without a driver
                    // name it is T alone.
                    getViewState().showTitle(form.driverName == null ? title : title + " - " + form.driverName);
                    getViewState().showRatingForm(form.questions, form.driverName, form.comment, form.driverPhoto);
                    getViewState().setRequired(form.required);
                    getViewState().setRatingVisible(true);
                    getViewState().setCommentVisible(true);
                    // Answers given before the form arrived are checked against the new questions
                    // here.
                    updateSubmit();
                }, error -> {
                    getViewState().setLoading(false);
                    getViewState().showError(new BookingException(error));
                });
    }

    public void onRatingChanged(float stars) {
        rating = stars;
        updateSubmit();
    }

    public void onAnswerChanged(RatingQuestionType question, float stars) {
        // A zero rating clears the answer, so a required question becomes unanswered again.
        if (stars > 0) {
            answers.put(question.getId(), stars);
        } else {
            answers.remove(question.getId());
        }
        updateSubmit();
    }

    private void updateSubmit() {
        // Submit needs overall stars above zero and an answer for every required question; e.g. 4
        // stars with one required question unanswered gives false, and answering it gives true.
        boolean complete = rating > 0;
        for (RatingQuestionType question : questions) {
            complete &= !question.isRequired() || answers.containsKey(question.getId());
        }
        getViewState().setSubmitEnabled(complete);
    }

    public void onSubmitClicked(String comment) {
        getViewState().showRatingProgress();
        // Input stays disabled while sending; on failure it is enabled again so the user can
        // retry, and on success the screen closes.
        getViewState().setEnabled(false);
        wsClient.rateBooking(bookingId, rating, answers, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rated -> {
                    getViewState().hideRatingProgress();
                    getViewState().close();
                }, error -> {
                    getViewState().hideRatingProgress();
                    getViewState().setEnabled(true);
                    getViewState().showError(new BookingException(error));
                });
    }
}
