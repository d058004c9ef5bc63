package com.dravivia.idowner;

import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalTmpCloseTest {
    @Test
    public void close() throws Exception {
        TestServers.start().addRequest(AnswersTest.PROFILE_REQUEST);
        SignedInApp app = SignedInApp.start();
        AnswersTest.makeReady(app);
        IdOwnerGlobal.getInstance().setSelectedRequestId(AnswersTest.READY);
        AnswersActivity a = Robolectric.buildActivity(AnswersActivity.class).setup().get();
        Toolbar t = a.findViewById(R.id.request_answers_toolbar);
        for (int i = 0; i < t.getChildCount(); i++) if (t.getChildAt(i) instanceof android.widget.ImageButton) t.getChildAt(i).performClick();
        System.out.println("CLOSE finishing=" + a.isFinishing() + " next=" + shadowOf(a).getNextStartedActivity());
    }
}
