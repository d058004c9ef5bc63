package com.dravivia.idowner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.idowner.model.RPAgreement;
import com.dravivia.idowner.model.RPRequest;
import com.dravivia.idowner.task.ReportErrorAction;
import com.dravivia.idowner.task.ShareAgreementTask;
import com.dravivia.idowner.task.TaskResultHandler;
import com.dravivia.idowner.ui.ErrorDialog;
import com.dravivia.idowner.ui.HTMLText;
import com.dravivia.idowner.ui.QuestionViewBuilder;
import com.dravivia.idowner.ui.UI;
import com.dravivia.idowner.utils.BitmapUtils;
import com.dravivia.idowner.utils.LocaleUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * An RPRequest detail activity presents an RPRequest and lets the user respond to it.
 */

public class AnswersActivity extends AppCompatActivity
{
    private static final String TAG = "AnswersActivity";
    private RPRequest rpRequest;
    private Target rpLogoTarget;
    @BindView(R.id.request_answers_data_container)
    LinearLayout rootContainer;
    @BindView(R.id.request_answers_content)
    LinearLayout questionAnswerContent;
    @BindView(R.id.request_answers_date)
    TextView date;
    @BindView(R.id.request_answers_instruction)
    TextView instruction;
    @BindView(R.id.dispute_information)
    HTMLText disputeInformation;
    @BindView(R.id.request_answers_toolbar)
    Toolbar toolbar;
    @BindView(R.id.request_answers_rp_logo)
    ImageView rpLogo;
    @BindView(R.id.request_answers_action_share)
    Button actionShare;
    @BindView(R.id.request_answers_header_divider)
    View headerDivider;
    @BindView(R.id.request_answers_footer_divider)
    View footerDivider;

    @BindView(R.id.request_answers_progress_layout)
    LinearLayout rpRequestProgressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_answers);
        ButterKnife.bind(this);

        // remove title
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        setSupportActionBar(toolbar);

        rpRequest = IdOwnerGlobal.getInstance().getSelectedRequest();

        renderContentView();
    }

    private void renderContentView()
    {
        if (!rpRequest.areAllInputAttributesSupported() && this.getApplication() != null
                && this.getApplication().getClass() == IdOwnerApplication.class)
        {
            IdOwnerApplication app = (IdOwnerApplication) this.getApplication();

            ErrorDialog.showAppVersionMismatchAlert(this, rpRequest.getAllUnsupportedAttributes(), app);
            return;
        }

        if (rpRequest.getRp() != null && rpRequest.getRp().getWordmarkUri() != null &&
                !TextUtils.isEmpty(rpRequest.getRp().getWordmarkUri()))
        {
            Picasso.with(this).load(rpRequest.getRp().getWordmarkUri())
                    .placeholder(R.drawable.ic_description_black_24dp)
                    .into(rpLogoTarget = new Target()
                    {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            try
                            {
                                bitmap = BitmapUtils.scaleForHeight(bitmap, UI.dpToPx(30));
                                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                rpLogo.setImageDrawable(drawable);
                            } catch (IllegalArgumentException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable)
                        {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable)
                        {
                        }
                    });
        }
        SimpleDateFormat df = new SimpleDateFormat("MMMM dd", LocaleUtils.getCurrentLocale(this));
        date.setText(df.format(rpRequest.getRequestDate()));

        String fmt = getString(R.string.rqst_detail_desc);
        String description = String.format(fmt, rpRequest.getRp().getDisplayName());
        instruction.setText(description);

        headerDivider.setBackgroundColor(rpRequest.getRp().getPrimaryColor());
        footerDivider.setBackgroundColor(rpRequest.getRp().getPrimaryColor());

        renderQuestionsAndAnswers();

        // Set the dispute text
        disputeInformation.setText(getString(R.string.share_dispute), new HTMLText.ClickableSpanFactory()
        {
            @Override
            public ClickableSpan make(URLSpan urlSpan)
            {
                return new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        startActivity(new Intent(AnswersActivity.this, DisputeInformationActivity.class));
                    }
                };
            }
        });
    }

    private void renderQuestionsAndAnswers()
    {
        List<RPAgreement> agreements = rpRequest.getAgreements();

        for (int i = 0; i < agreements.size(); i++)
        {
            RPAgreement agreement = agreements.get(i);
            String answer = agreement.getAttributeValueForDisplay(this);
            QuestionViewBuilder qav = new QuestionViewBuilder(i + 1, this, questionAnswerContent);
            qav.setQuestion(agreement.getQuestion())
                    .setAnswer(answer);

            View view = qav.build(agreement.getAttributeType());
            LinearLayout.LayoutParams params = UI.Layout.linearParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,  // Width
                    ViewGroup.LayoutParams.WRAP_CONTENT,  // Height
                    0, UI.Margin.S, 0, 0
            );
            questionAnswerContent.addView(view, params);
        }
    }

    @OnClick({R.id.request_answers_action_share, R.id.request_answers_action_do_not_share})
    void actionButtonClicked(Button button)
    {
        final IdOwnerApplication app = (IdOwnerApplication) getApplication();
        final boolean isShare = (button == actionShare);

        ShareAgreementTask task = new ShareAgreementTask(app.getApiService(), isShare, rpRequest, new TaskResultHandler()
        {
            @Override
            public void onSuccess()
            {
            }

            @Override
            public void onError(Throwable t)
            {
                ReportErrorAction reportErrorAction = ReportErrorAction.fromServiceThrowable(t, app);
                reportErrorAction.execute();
            }
        });

        IdOwnerGlobal.getInstance().makeLogInjector(task.getClass())
                .inject(task);

        task.execute();

        finish();
    }
}
