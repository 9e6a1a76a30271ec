/*
 * Driven by the rating presenter: it fills the form once the rating form arrives, toggles loading,
 * progress and input state around each request, and enables submit once the stars and required
 * answers are in.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.valmelia.booking.lib.model.RatingQuestionType;

import app.booking.lib.core.mvp.BaseView;

import java.util.List;

/**
 * View contract for the rating screen. Through it the presenter sets the form content, progress,
 * enabled state and whether the comment and rating sections show.
 */
public interface RateView extends BaseView {

    /**
     * Receives the form's questions, driver name, saved comment and driver photo bytes.
     */
    void showRatingForm(List<RatingQuestionType> types, String authorName, String commentsText, byte[] authorImage);

    public void setRequired(boolean isRequired);

    void showRatingProgress();

    void hideRatingProgress();

    public void setLoading(boolean loading);

    public void setEnabled(boolean enabled);

    public void setSubmitEnabled(boolean enabled);

    void close();

    void showTitle(String text);

    void setCommentVisible(boolean visible);

    void setRatingVisible(boolean visible);
}
