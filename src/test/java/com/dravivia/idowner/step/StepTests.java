package com.dravivia.idowner.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravivia.idowner.IdOwnerGlobal;
import com.dravivia.idowner.RequestDetailActivity;
import com.dravivia.idowner.SignedInApp;
import com.dravivia.idowner.model.DataEntryStep;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ApiServer;

/** Opens a step of the example data's crew-certificates request the way the user does, and reads what the server ends with. */
final class StepTests {
    static final String REQUEST = "req-crew-certificates";

    private StepTests() {
    }

    /** Signs in, opens the request's detail screen and taps the row of the step (NextStepAction.jumpToStep); returns the step's Activity. */
    static <T extends Activity> T openStep(Class<T> stepClass) {
        SignedInApp.start();
        IdOwnerGlobal.getInstance().setSelectedRequestId(REQUEST);
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class).setup().get();
        List<DataEntryStep> steps = IdOwnerGlobal.getInstance().getDataEntryPlan().getSteps();
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getStepClass() == stepClass) {
                detail.onStepClicked(i);
            }
        }
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(stepClass.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(stepClass, intent).setup().get();
    }

    /** The button that shows the string resource's text, in the Activity's views. */
    static Button button(Activity activity, int textRes) {
        return find(activity.getWindow().getDecorView(), activity.getString(textRes));
    }

    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Waits until the server holds a datum of the type (SubmitDataTask runs on the app's data executor) and returns its value. */
    static JsonElement submitted(ApiServer server, String type) {
        SignedInApp.waitFor(() -> server.submittedValue(type) != null);
        return server.submittedValue(type);
    }
}
