/*
 * Holds shared UI sizing state and helpers for building views in code. configureForDisplayMetrics
 * must run before any sizing, because it stores the display density that dpToPx uses and scales
 * the margin values to the screen. The Layout helpers turn dp sizes into pixels through dpToPx but
 * pass the match-parent and wrap-content markers through unchanged. RelativeLayoutParamsBuilder
 * collects rules and dp margins and converts them only when build is called.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UI {
  /**
   * This is zero until configureForDisplayMetrics runs, so until then dpToPx returns 0 for any dp.
   */
  private static float displayDensity;

  /**
   * @param dp - device independent pixels to be converted into pixels
   * @return screen pixels for the device independent pixels
   */
  public static int dpToPx(float dp) {
    // Adding 0.5 and truncating rounds the result: 15dp at density 2.75 gives 41.25 + 0.5 = 41.75,
    // so 41px. Negative results truncate toward zero instead.
    return (int) (dp * displayDensity + 0.5f);
  }

  public static int generateUniqueId() {
    return View.generateViewId();
  }

  /**
   * Ids - a set of fixed view identifiers
   */
  public static class Ids {
    public static int MenuItemID = 1235;
    public static int SupportActionId = 1236;
    public static int SupportActionInputId = 1237;
    public static int CurrentCard = 1238;
    public static int RequestReviewCurrentCard = 1239;
    public static int StepID = 1240;
    public static int ScrollRefresh = 1241;
    public static int RequestDetail = 1242;
  }

  //Margin Values, set by configureForDisplayMetrics
  public static class Margin {
    //Extra Small
    public static int XS;
    //Small
    public static int S;
    //Medium
    public static int M;
    //Large
    public static int L;
    //Extra Large
    public static int XL;
  }

  private static final float SCREEN_SIZE_SMALL = 1000F;
  public static void configureForDisplayMetrics(DisplayMetrics metrics) {
    displayDensity = metrics.density;
    // Uses the longer side of the screen in dp, whatever the orientation: 1920 by 1080px at
    // density 3 gives 640.
    int screenWidthDP = (int) Math.floor(Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    // Screens shorter than 1000dp scale the margins down in proportion: 640dp gives 0.64, so XS
    // becomes (int) 3.84 = 3 and XL becomes (int) 15.36 = 15. At 1000dp or more the base values
    // are kept.
    double multiplier = screenWidthDP < SCREEN_SIZE_SMALL ? screenWidthDP / SCREEN_SIZE_SMALL : 1;

    //Update Margins wrt Display
    UI.Margin.XS = (int) (6.0 * multiplier);
    UI.Margin.S = (int) (9.0 * multiplier);
    UI.Margin.M = (int) (12.0 * multiplier);
    UI.Margin.L = (int) (18.0 * multiplier);
    UI.Margin.XL = (int) (24.0 * multiplier);
  }

  /**
   * These are fixed values; unlike Margin, configureForDisplayMetrics does not adjust them.
   */
  public static class FontSize {
    public static int XS = 12;
    public static int S = 14;
    public static int MS = 16;
    public static int M = 17;
    public static int ML = 18;
    public static int L = 20;
    public static int XL = 22;
    public static int XXL = 24;
  }

  public static class Layout {
    /**
     * These are -1 and -2. convertDimension passes them through unchanged and treats every other
     * value as dp, so -1dp and -2dp cannot be requested.
     */
    public final static int FILL = ViewGroup.LayoutParams.MATCH_PARENT;
    public final static int CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * These equal LinearLayout's HORIZONTAL and VERTICAL, for the orientation argument of
     * linearLayout.
     */
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL = 1;

    public static ViewGroup.LayoutParams layoutParams(int width, int height) {
      return new ViewGroup.LayoutParams(convertDimension(width), convertDimension(height));
    }

    public static LinearLayout.LayoutParams linearParams(int width, int height) {
      return new LinearLayout.LayoutParams(convertDimension(width), convertDimension(height));
    }

    /**
     * Margins are given in dp and each is converted with dpToPx; width and height go through
     * convertDimension.
     */
    public static LinearLayout.LayoutParams linearParams(int width, int height, int left, int top, int right, int bottom) {
      LinearLayout.LayoutParams params = linearParams(width, height);
      params.setMargins(UI.dpToPx(left), UI.dpToPx(top), UI.dpToPx(right), UI.dpToPx(bottom));
      return params;
    }

    public static LinearLayout.LayoutParams linearParams(int width, int height, int left, int top, int right, int bottom, int gravity) {
      LinearLayout.LayoutParams params = linearParams(width, height, left, top, right, bottom);
      params.gravity = gravity;
      return params;
    }

    /**
     * Weight is taken as an int here, so fractional weights cannot be passed.
     */
    public static LinearLayout.LayoutParams linearParams(int width, int height, int left, int top, int right, int bottom, int gravity, int weight) {
      LinearLayout.LayoutParams params = linearParams(width, height, left, top, right, bottom, gravity);
      params.weight = weight;
      return params;
    }

    public static LinearLayout linearLayout(Context context, int orientation, int width, int height) {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(orientation);
      layout.setLayoutParams(new LinearLayout.LayoutParams(convertDimension(width), convertDimension(height)));
      return layout;
    }

    private static int convertDimension(int dimension) {
      switch (dimension) {
        case UI.Layout.FILL:
          return UI.Layout.FILL;
        case UI.Layout.CONTENT:
          return UI.Layout.CONTENT;
        default:
          return UI.dpToPx(dimension);
      }
    }

    public static class RelativeLayoutParamsBuilder {
      /**
       * Margins are stored as dp and default to 0; width and height are stored raw and converted
       * in build.
       */
      private int left = 0, top = 0, right = 0, bottom = 0;
      private final int width, height;
      private List<Rule> ruleList;

      public RelativeLayoutParamsBuilder(int width, int height) {
        this.height = height;
        this.width = width;
        ruleList = new ArrayList<>();
      }

      public RelativeLayoutParamsBuilder addRule(int verb) {
        return addRule(new Rule(verb));
      }

      public RelativeLayoutParamsBuilder addRule(int verb, Integer subject) {
        return addRule(new Rule(verb, subject));
      }

      /**
       * The package-private addRule overloads can be used only inside this package.
       */
      RelativeLayoutParamsBuilder addRule(Rules rule) {
        return addRule(rule.value);
      }
      public RelativeLayoutParamsBuilder addRule(Rules rule, Integer subject) {
        return addRule(rule.value, subject);
      }

      RelativeLayoutParamsBuilder addRule(Rules rule, View subject) {
        // A view without an id is given a freshly generated one, which changes the view itself, so
        // the rule has an id to point at.
        if (subject.getId() == View.NO_ID) {
          subject.setId(UI.generateUniqueId());
        }
        return addRule(rule.value, subject.getId());
      }

      RelativeLayoutParamsBuilder addRule(Rule... rules) {
        // Rules are kept in call order and build applies them in that order; a repeated verb is
        // added again, not merged.
        ruleList.addAll(Arrays.asList(rules));
        return this;
      }

      public RelativeLayoutParamsBuilder setMargins(int leftRight) {
        return setMargins(leftRight, 0);
      }

      /**
       * Each shorter setMargins overload passes 0 for the trailing margins it leaves out, chaining
       * down to the four-value form.
       */
      public RelativeLayoutParamsBuilder setMargins(int leftRight, int top) {
        return setMargins(leftRight, top, 0);
      }

      public RelativeLayoutParamsBuilder setMargins(int left, int top, int right) {
        return setMargins(left, top, right, 0);
      }

      /**
       * Replaces all four margins, so only the last setMargins call counts.
       */
      public RelativeLayoutParamsBuilder setMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
      }

      public RelativeLayout.LayoutParams build() {
        // Each build makes fresh params from the builder's current state, so a builder can be
        // built again after more rules or margins are added.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(convertDimension(width), convertDimension(height));
        for (Rule rule : ruleList) {
          // A rule without a subject uses the one-argument RelativeLayout addRule, which marks the
          // verb as true; a rule with a subject anchors the verb to that view id.
          if (rule.subject == null) {
            layout.addRule(rule.verb);
          } else {
            layout.addRule(rule.verb, rule.subject);
          }
        }

        layout.setMargins(UI.dpToPx(left), UI.dpToPx(top), UI.dpToPx(right), UI.dpToPx(bottom));
        return layout;
      }

      public static class Rule {
        private final int verb;
        private final Integer subject;

        public Rule(int verb) {
          this(verb, null);
        }

        public Rule(int verb, Integer subject) {
          this.verb = verb;
          this.subject = subject;
        }
      }

      /**
       * Maps readable names onto RelativeLayout's rule constants; value is what goes into
       * Rule.verb.
       */
      enum Rules {

        LEFT_OF(RelativeLayout.LEFT_OF),
        RIGHT_OF(RelativeLayout.RIGHT_OF),
        ABOVE(RelativeLayout.ABOVE),
        BELOW(RelativeLayout.BELOW),
        ALIGN_BASELINE(RelativeLayout.ALIGN_BASELINE),
        ALIGN_BOTTOM(RelativeLayout.ALIGN_BOTTOM),
        ALIGN_LEFT(RelativeLayout.ALIGN_LEFT),
        ALIGN_RIGHT(RelativeLayout.ALIGN_RIGHT),
        ALIGN_TOP(RelativeLayout.ALIGN_TOP),
        ALIGN_PARENT_BOTTOM(RelativeLayout.ALIGN_PARENT_BOTTOM),
        ALIGN_PARENT_LEFT(RelativeLayout.ALIGN_PARENT_LEFT),
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT),
        ALIGN_PARENT_TOP(RelativeLayout.ALIGN_PARENT_TOP),
        CENTER_HORIZONTAL(RelativeLayout.CENTER_HORIZONTAL),
        CENTER_IN_PARENT(RelativeLayout.CENTER_IN_PARENT),
        CENTER_VERTICAL(RelativeLayout.CENTER_VERTICAL),
        START_OF(RelativeLayout.START_OF),
        END_OF(RelativeLayout.END_OF),
        ALIGN_START(RelativeLayout.ALIGN_START),
        ALIGN_END(RelativeLayout.ALIGN_END),
        ALIGN_PARENT_START(RelativeLayout.ALIGN_PARENT_START),
        ALIGN_PARENT_END(RelativeLayout.ALIGN_PARENT_END),
        TRUE(RelativeLayout.TRUE);

        public final int value;

        Rules(int value) {
          this.value = value;
        }
      }
    }
  }
}
