/*
 * Binds a rating form to RatingPresenter, which drives the screen through the RateView calls: the
 * form's questions, progress, enabled states, errors and closing. User input goes back to the
 * presenter as the overall rating, each question's answer and, on submit, the comment text. The
 * injected WsClient and the booking id from the intent are handed to the presenter once.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.view.ProgressButton;

import java.util.List;

import app.booking.lib.core.ui.base.BaseActivity;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Rates a finished journey; RESULT_OK once the service has the rating.
 */
public class RateActivity extends BaseActivity implements RateView {

    @InjectPresenter
    RatingPresenter presenter;

    @Inject
    WsClient wsClient;

    private MaterialRatingBar ratingBar;
    private LinearLayout questions;
    private EditText comment;
    private ProgressButton submit;
    private View progress;
    private TextView error;

    public static Intent createIntent(Context context, long bookingId) {
        return new Intent(context, RateActivity.class).putExtra("booking_id", bookingId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_rate);
        configureToolbar();
        ratingBar = findViewById(R.id.rating_bar);
        questions = findViewById(R.id.questions);
        comment = findViewById(R.id.edit_comment);
        submit = findViewById(R.id.button_submit);
        progress = findViewById(R.id.progress);
        error = findViewById(R.id.text_error_message);
        // The fromUser flag is ignored, so rating changes made in code also reach the presenter.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> presenter.onRatingChanged(rating));
        submit.setOnClickListener(v -> presenter.onSubmitClicked(comment.getText().toString()));
        // The MVP library keeps the presenter across recreation, so it is started only on the
        // first creation. A missing "booking_id" extra gives 0.
        if (savedInstanceState == null) {
            presenter.start(wsClient, getIntent().getLongExtra("booking_id", 0), getString(R.string.rate_journey));
        }
    }

    @Override
    public void showRatingForm(List<RatingQuestionType> types, String authorName, String commentsText, byte[] authorImage) {
        ((TextView) findViewById(R.id.text_author)).setText(authorName);
        // With no image, the author view keeps whatever it showed before.
        if (authorImage != null) {
            ((ImageView) findViewById(R.id.image_author)).setImageBitmap(BitmapFactory.decodeByteArray(authorImage, 0, authorImage.length));
        }
        comment.setText(commentsText);
        // Old question rows are removed first, so a second call replaces the form instead of
        // adding to it.
        questions.removeAllViews();
        for (RatingQuestionType type : types) {
            TextView name = new TextView(this);
            // Required questions get " *" after their name, e.g. "Driving" becomes "Driving *".
            name.setText(type.isRequired() ? type.getName() + " *" : type.getName());
            MaterialRatingBar stars = new MaterialRatingBar(this);
            // Each star bar is tagged with its question name and reports its own question type to
            // the presenter.
            stars.setTag(type.getName());
            stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> presenter.onAnswerChanged(type, rating));
            questions.addView(name);
            questions.addView(stars);
        }
    }

    @Override
    public void setRequired(boolean isRequired) {
        findViewById(R.id.text_required).setVisibility(isRequired ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRatingProgress() {
        // Changes the submit button's state rather than the page spinner that setLoading drives.
        submit.setState(1);
    }

    @Override
    public void hideRatingProgress() {
        submit.setState(0);
    }

    @Override
    public void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        ratingBar.setEnabled(enabled);
        questions.setEnabled(enabled);
        comment.setEnabled(enabled);
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submit.setEnabled(enabled);
    }

    @Override
    public void close() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showTitle(String text) {
        toolbar.setTitle(text);
    }

    @Override
    public void setCommentVisible(boolean visible) {
        comment.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRatingVisible(boolean visible) {
        ratingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgress() {
        // showProgress and hideProgress drive the same page spinner as setLoading.
        setLoading(true);
    }

    @Override
    public void hideProgress() {
        setLoading(false);
    }

    @Override
    public void showError(BookingException e) {
        error.setVisibility(View.VISIBLE);
        error.setText(new BookingErrorResolver().getErrorMessage(e));
    }
}
