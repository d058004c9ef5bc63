/*
 * Builds the dispute-information screen in code: a fixed action bar with a back button, above a
 * scrolling column that holds two headed sections. Each section's body comes from a string
 * resource split on "<li>" into bullet rows, and the first section's text before the first "<li>"
 * is shown as an HTML intro. When the activity is opened with extras carrying a notification data
 * map, it stores that map's requestId as the selected request in IdOwnerGlobal. The home button
 * navigates up to the parent activity.
 */
package com.dravivia.idowner;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.service.FireBaseNotificationService;
import com.dravivia.idowner.ui.AppActionBar;
import com.dravivia.idowner.ui.HTMLText;
import com.dravivia.idowner.ui.Label;
import com.dravivia.idowner.ui.UI;

import java.util.HashMap;

public class DisputeInformationActivity extends AppCompatActivity {
  /**
   * Counter for bullet view ids, starting at 534 and increased once per bullet so each row's
   * RIGHT_OF rule points at its own bullet. Because it is static, it keeps counting across
   * activity instances.
   */
  static int textId = 534;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getIntent() != null) {
      // checks if activity launched by clicking notification otherwise ignore.
      Bundle bundle = getIntent().getExtras();
      if(bundle != null) {
        // The notification extra is expected to be a String-to-String map holding a "requestId"
        // entry.
        HashMap<String, String> data = (HashMap<String, String>) bundle.getSerializable(
            FireBaseNotificationService.NotificationIntentFactory.EXTRA_DATA_NAME);
        final String requestId = data.get("requestId");
        IdOwnerGlobal.getInstance().setSelectedRequestId(requestId);
      }
    }

    // App title, Back button
    AppActionBar actionBar = new AppActionBar(this,
        getResources().getString(R.string.dispute_title),
        AppActionBar.HomeMode.BACK);

    // The scroll view wraps only the content container; mainView stacks the action bar above it,
    // so the bar stays in place while the content scrolls.
    ScrollView scrollView = new ScrollView(this);
    LinearLayout container;

    int bg = ContextCompat.getColor(this, R.color.appBkgd);
    scrollView.setBackgroundColor(bg);

    container = UI.Layout.linearLayout(this, LinearLayout.VERTICAL,
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT);
    scrollView.addView(container);

    LinearLayout mainView = UI.Layout.linearLayout(this, LinearLayout.VERTICAL,
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT);
    mainView.addView(actionBar);
    mainView.addView(scrollView);
    mainView.setBackgroundColor(bg);

    setContentView(mainView);
    Resources res = this.getResources();
    Label disputeHeader1 = new Label(this,
        res.getString(R.string.dispute_process_title), R.color.textMedium, UI.FontSize.XL, true);
    container.addView(disputeHeader1, UI.Layout.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT,
        UI.Margin.XL, UI.Margin.XL, UI.Margin.XL, 0));

    String processBody = res.getString(R.string.dispute_process_body);
    // The process body must contain "<li>". Everything before the first one becomes the HTML
    // intro, and the remainder, which starts with "<li>", becomes bullet rows.
    int beginList = processBody.indexOf("<li>");
    String bulletItems = processBody.substring(beginList);
    String beginIntro = processBody.substring(0, beginList);

    HTMLText processText = new HTMLText(  this,
      beginIntro,
      R.color.primaryBlue, UI.FontSize.M);
    container.addView(processText, UI.Layout.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT,
        UI.Margin.XL, 0, UI.Margin.XL, 0));

    // Because bulletItems begins with "<li>", the split produces a leading empty string, which the
    // isEmpty check skips. For example, "<li>A<li>B" splits into "", "A" and "B", giving two rows.
    String[] listParts = bulletItems.split("<li>");

    for (String item : listParts) {
      if (!item.isEmpty()) {
        container.addView(liItem(item));
      }
    }

    Label disputeHeader2 = new Label(this,
        res.getString(R.string.dispute_fcra_notif_title), R.color.textMedium, UI.FontSize.XL, true);
    container.addView(disputeHeader2, UI.Layout.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT,
        UI.Margin.XL, UI.Margin.XL, UI.Margin.XL, 0));

    String notificationText = res.getString(R.string.dispute_fcra_notif_body);
    // This body is split as a whole with no intro, so any text before its first "<li>" also
    // becomes a bullet row when it is non-empty.
    String[] notificationItems = notificationText.split("<li>");
    for (String item : notificationItems) {
      if (!item.isEmpty()) {
        container.addView(liItem(item));
      }
    }
  }

  /**
   * Builds one row: a bold bullet at the top left, indented by twice the XL margin, and the item
   * text laid out to the right of that bullet.
   */
  public View liItem(String listItemText) {
    RelativeLayout relParentLayout;
    Label liLabelFull;
    TextView bullet;

    relParentLayout = new RelativeLayout(this);
    UI.Layout.RelativeLayoutParamsBuilder layoutParameter = new
      UI.Layout.RelativeLayoutParamsBuilder(RelativeLayout.LayoutParams.WRAP_CONTENT,
      RelativeLayout.LayoutParams.WRAP_CONTENT);

    layoutParameter.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    layoutParameter.setMargins(UI.Margin.XL * 2, 0,0,0);

    bullet = new HTMLText(this,
      "&#149;", R.color.textMedium, UI.FontSize.M);
    bullet.setTypeface(bullet.getTypeface(), Typeface.BOLD);
    // The bullet's id must be set before the label's RIGHT_OF rule can refer to it.
    bullet.setId(textId);
    relParentLayout.addView(bullet, layoutParameter.build());

    liLabelFull = new Label(this,
      listItemText, R.color.textMedium, UI.FontSize.M, false);

    // The post-increment passes the id just given to this row's bullet and only then advances the
    // counter, so the next row's bullet gets a new id.
    layoutParameter.addRule(RelativeLayout.RIGHT_OF, textId++);
    relParentLayout.addView(liLabelFull, layoutParameter.build());

    return relParentLayout;
  }

  /**
   * Only the action bar's home button is handled here; it returns to the parent activity, and
   * every other item is passed to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
