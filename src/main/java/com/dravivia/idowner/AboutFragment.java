/*
 * Shows the app version, the last-update time and, outside production, the environment as a
 * label/value list, and offers a support-action flow from a button. The host activity must
 * implement AboutFragmentActionListener, which onAttach enforces. onActivityCreated caches the
 * application, and performAction later needs it for the API service and error reporting. onResume
 * rebuilds the toolbar and the list each time the fragment returns to the front. The support
 * button opens a numeric code dialog; a code that SupportActionTask.lookupCode maps to a message
 * is confirmed in a second dialog, then run as a SupportActionTask, with the outcome shown in a
 * snackbar.
 */
package com.dravivia.idowner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.adapters.AboutListAdapter;
import com.dravivia.idowner.register.AuthUtils;
import com.dravivia.idowner.task.ReportErrorAction;
import com.dravivia.idowner.task.SupportActionTask;
import com.dravivia.idowner.task.TaskResultHandler;
import com.dravivia.idowner.ui.TextInputField;
import com.dravivia.idowner.ui.UI;
import com.dravivia.idowner.utils.ImageUtils;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * "About" screen.
 */
public class AboutFragment extends Fragment implements View.OnClickListener
{
    /**
     * Set in onActivityCreated and null before it, so performAction and error reporting rely on
     * that callback having run.
     */
    private IdOwnerApplication app;
    /**
     * These package-private view fields are filled by ButterKnife.bind in onCreateView, so the
     * binding class can assign them; they are null before binding.
     */
    @BindView(R.id.about_toolbar)
    Toolbar toolbar;
    @BindView(R.id.about_support_action)
    Button actionSupportAction;
    @BindView(R.id.about_list_view)
    ListView listView;

    /**
     * Holds the host activity cast in onAttach; the toolbar navigation handler checks it for null
     * before calling it.
     */
    private AboutFragmentActionListener aboutFragmentActionListener;

    /**
     * Renders the 12-hour time with seconds and an AM/PM marker, then month/day/year, using the
     * default locale captured when the fragment is constructed.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm:ss a, M/d/yyyy", Locale.getDefault());

    /**
     * Host activity needs to implement this to respond to navigation actions.
     */
    public interface AboutFragmentActionListener
    {
        /**
         * Called when the toolbar back arrow is tapped; what navigation then happens is up to the
         * host.
         */
        void onNavigationIconClicked();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host that does not implement the listener fails at attach time, and the rethrown
        // exception names the host class.
        try
        {
            this.aboutFragmentActionListener = (AboutFragmentActionListener) context;
        } catch (final ClassCastException e)
        {
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " + AboutFragmentActionListener.class.getSimpleName() + " in order to receive results.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.about, container, false);
        // Must run before onResume, which uses the toolbar, the support button and the list view.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        app = (IdOwnerApplication) getActivity().getApplication();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Assumes the host is an AppCompatActivity, which is needed for setSupportActionBar below.
        final AppCompatActivity context = (AppCompatActivity) getActivity();

        Drawable backArrow = ImageUtils.getTintedDrawable(context, R.drawable.ic_arrow_back_white_24dp, R.color.tint);

        toolbar.setTitle(getString(R.string.about_title));
        toolbar.setNavigationIcon(backArrow);

        // The navigation listener is attached only after this call, because installing the support
        // action bar can replace a listener set earlier.
        context.setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (aboutFragmentActionListener != null)
                {
                    aboutFragmentActionListener.onNavigationIconClicked();
                }
            }
        });

        // Setup data to be rendered
        final IdOwnerApplication.Environment env = AuthUtils.getEnvironment(context);
        final String versionLabel = getString(R.string.about_version_number);
        final String lastUpdatedLabel = getString(R.string.about_last_updated);
        final String environmentLabel = getString(R.string.about_environment);

        // Insertion order fixes display order: version, then last updated, then environment when
        // present. Later puts in the try block replace the placeholder values but keep their
        // positions.
        final LinkedHashMap<String, String> labelsAndValues = new LinkedHashMap<>();
        labelsAndValues.put(versionLabel, getString(R.string.common_unknown));
        labelsAndValues.put(lastUpdatedLabel, getString(R.string.common_unknown));

        // Only non-production environments get an extra row showing the environment's display
        // name.
        if (env != IdOwnerApplication.Environment.PRODUCTION)
        {
            labelsAndValues.put(environmentLabel, env.getDisplayName());
        }

        try
        {
            final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String buildNumberWithLabel = Integer.toString(pkgInfo.versionCode);
            // The version name and build number are joined with a dash, so version name 2.3 and
            // code 41 show as "2.3-41".
            labelsAndValues.put(versionLabel, pkgInfo.versionName + "-" + buildNumberWithLabel);
            // lastUpdateTime is in epoch milliseconds, which is what Date expects.
            labelsAndValues.put(lastUpdatedLabel, dateFormat.format(new Date(pkgInfo.lastUpdateTime)));
        } catch (PackageManager.NameNotFoundException e)
        { /* Skip */ }

        listView.setAdapter(new AboutListAdapter(context, labelsAndValues));

        // The fragment itself handles the click, and onClick filters by view so that only this
        // button opens the dialog.
        actionSupportAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v == actionSupportAction)
        {
            showActionDlg();
        }
    }

    private void showActionDlg()
    {
        final Activity activity = getActivity();

        // Layout to hold all controls
        LinearLayout layout = UI.Layout
                .linearLayout(activity, LinearLayout.VERTICAL, MATCH_PARENT, WRAP_CONTENT);
        layout.setFocusableInTouchMode(true);

        TextInputField hiddenCodeInputField = new TextInputField(
                activity,
                activity.getString(R.string.about_action_code),
                null,
                false,
                null);
        hiddenCodeInputField.getEditText().setId(UI.Ids.SupportActionInputId);
        // Limits input to a numeric keyboard that also allows a decimal point.
        hiddenCodeInputField.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(hiddenCodeInputField,
                UI.Layout.linearParams(
                        MATCH_PARENT,
                        WRAP_CONTENT,
                        UI.Margin.M, UI.Margin.M,
                        UI.Margin.M, UI.Margin.M));

        final AlertDialog.Builder supportActionDlgBuilder = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.about_action_support))
                .setView(layout);

        supportActionDlgBuilder.setPositiveButton(getString(R.string.common_submit), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();

                // A null result means the code is unknown, so a snackbar is shown instead of the
                // confirmation dialog.
                final String message = SupportActionTask.lookupCode(activity, hiddenCodeInputField.getValue());
                if (message == null)
                {
                    showSnackBar(getString(R.string.about_message_unknown));
                }
                else
                {
                    // The entered code is read again and passed with its looked-up message, so the
                    // confirm step runs exactly the code the user typed.
                    showConfirmDlg(hiddenCodeInputField.getValue(), message);
                }
            }
        });

        supportActionDlgBuilder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        });

        supportActionDlgBuilder.create().show();
    }

    private void showConfirmDlg(final String actionCode, final String message)
    {
        // The second dialog shows the looked-up message, and the action runs only if the user taps
        // Confirm; Cancel just closes it.
        final AlertDialog.Builder supportActionDlgBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.about_action_support))
                .setMessage(message);

        supportActionDlgBuilder.setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();

                performAction(actionCode);
            }
        });

        supportActionDlgBuilder.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        });

        supportActionDlgBuilder.create().show();
    }

    private void performAction(final String actionCode)
    {
        final TaskResultHandler taskHandler = new TaskResultHandler()
        {
            @Override
            public void onSuccess()
            {
                showSnackBar(getString(R.string.about_message_complete));
            }

            @Override
            public void onError(Throwable t)
            {
                // A null throwable gets the generic unknown message; any real error is handed to
                // ReportErrorAction together with the cached application.
                if (t == null)
                {
                    showSnackBar(getString(R.string.about_message_unknown));
                }
                else
                {
                    ReportErrorAction.fromServiceThrowable(t, app).execute();
                }
            }
        };

        final Context context = getContext();
        // Depends on app having been set in onActivityCreated to supply the API service.
        final SupportActionTask task = new SupportActionTask(app.getApiService(), taskHandler, context);

        // The log injector is applied before execute, so the task is fully set up before it starts
        // running.
        IdOwnerGlobal.getInstance().makeLogInjector(task.getClass()).inject(task);
        task.execute(actionCode);
    }

    private void showSnackBar(final String message)
    {
        // Anchored to the activity's content view, so the fragment must still be attached when a
        // task callback calls this.
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
