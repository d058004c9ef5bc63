/*
 * Builds the portrait-locked camera screen for manual card capture on top of a base camera
 * activity, then hands each captured frame to a background cropping task. onCreate reads window
 * options from the intent extras before calling the base onCreate, then reads the capture options
 * and layers overlays into the inherited content view: brackets, an initial and a final message,
 * then optionally a watermark and a flashlight button. The message views come from the SDK
 * controller singleton, either as default texts, as texts and colours from its message maps, or as
 * a layout inflated from its descriptors. The flashlight button toggles torch mode on the
 * inherited repeating preview request.
 */
package com.norrilin.mobilesdk.detect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.AppContext;
import com.norrilin.mobilesdk.task.CroppingTaskManual;
import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Camera preview activity for manual card capture. The preview is covered with the card brackets,
 * the initial/final messages and, optionally, a watermark and a flashlight button.
 */
public class Camera2CardDetectManual extends Camera2CardDetectActivityBase {

    public enum Mode {
        MANUAL,
        AUTOMATIC
    }

    // Variable that will hold the phone origin, if it is a tablet or not
    private boolean isTablet = false;

    // Variable corresponding to the status bar enable
    private boolean showStatusBar = false;

    // Variables that will hold the state of the action bar
    private boolean showActionBar = false;

    // Type of the card being captured
    protected int cardType = -1;

    /**
     * Read from the "isBackSide" extra; imageCaptured passes its negation to the cropping task, so
     * a front-side capture sends true.
     */
    protected boolean isBackSide = false;

    // Variable that will control if there is a watermark to be added to the Preview
    private boolean showWatermark = false;

    /**
     * Consulted only on tablets: phones always get brackets, while tablets get them only when this
     * extra is true.
     */
    private boolean canShowBrackets = false;

    // Flashlight button state
    private Drawable flashOnDrawable;
    private Drawable flashOffDrawable;
    private ImageButton flashButton;
    /**
     * Starts false to match the off drawable set on the button; each click flips it, and a camera
     * access failure flips it back.
     */
    private boolean flashOn;
    /**
     * Taken from the "FLASHLIGHT" extra; even when true, the button is created only if the device
     * reports a camera flash.
     */
    private boolean flashlightEnabled;

    /**
     * Log tag used when a torch toggle fails.
     */
    private final static String TAG = Camera2CardDetectManual.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the window's content is set, so these two flags
        // are read ahead of super.onCreate, which is called further down.
        Bundle extras = getIntent().getExtras();
        int contentWidth = 0;
        int contentHeight = 0;

        if (extras != null) {
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar", false);
            showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
        }

        // With the status bar off, the title is dropped and the window goes fullscreen; the action
        // bar extra is not consulted in this branch.
        if (!showStatusBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // With the status bar kept, only the navigation layout flag is set and the action bar
            // is shown or hidden according to its extra.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            ActionBar actionBar = getActionBar();
            if (showActionBar) {
                actionBar.show();
            }else {
                actionBar.hide();
            }
        }

        super.onCreate(savedInstanceState);

        // Second read of the extras, done after the base setup. Missing keys default to 0 or
        // false, except showWatermark, which defaults to true here; when there are no extras at
        // all it stays false.
        if(getIntent().getExtras() != null){
            contentWidth = getIntent().getExtras().getInt("width");
            contentHeight = getIntent().getExtras().getInt("height");
            isTablet = getIntent().getExtras().getBoolean("tablet");
            cardType = getIntent().getExtras().getInt("cardType");
            showWatermark = getIntent().getExtras().getBoolean("showWatermark", true);
            flashlightEnabled = getIntent().getExtras().getBoolean("FLASHLIGHT", false);
            isBackSide = getIntent().getExtras().getBoolean("isBackSide", false);
            showStatusBar = getIntent().getExtras().getBoolean("showStatusBar",false);
            showActionBar = getIntent().getExtras().getBoolean("showActionBar", false);
            canShowBrackets = getIntent().getExtras().getBoolean("canShowBrackets", false);
        }

        //Lock orientation to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs only after the extras are read, because bracket and message choices depend on
        // isTablet, canShowBrackets and cardType.
        setupContentViews(contentWidth, contentHeight);

        // The watermark and flash button are added after the brackets and messages, so as later
        // children of the layout they draw on top of them.
        if(this.showWatermark){
            addWatermark();
        }

        if(this.flashlightEnabled){
            addFlashlightButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the hold-steady text stays hidden whenever the app context
        // has it disabled.
        if (!AppContext.getInstance().isHoldSteadyTextEnabled()) {
            super.setHoldSteadyTextVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void imageCaptured(Image image) {
        // Without a controller the frame is dropped and no listener or cropping task runs.
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return;

        // The listener hears about the capture before the pixels are copied and cropping starts.
        if(NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null){
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardImageCaptured();
        }

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // Copies the whole first plane into a new array so the cropping task works on its own
        // bytes rather than on the Image's buffer. For example, a buffer with capacity 500000
        // yields a 500000-byte array.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);

        // Both branches build the same task; on API 11 and later it runs on the thread-pool
        // executor instead of the default one used by execute().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            // Arguments are the controller's width, the frame size, the card type, the front-side
            // flag (the negated isBackSide) and a constant of 256.
            CroppingTaskManual task =
                    new CroppingTaskManual(this,
                            bytes,
                            NorrilinAndroidMobileSDKController.getInstance().getWidth(),
                            imageWidth, imageHeight,
                            cardType, !isBackSide, 256);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            CroppingTaskManual task =
                    new CroppingTaskManual(this,
                            bytes,
                            NorrilinAndroidMobileSDKController.getInstance().getWidth(),
                            imageWidth, imageHeight,
                            cardType, !isBackSide, 256);
            task.execute();
        }
    }

    @Override
    public void capture() {
        // Passes straight to the base capture; imageCaptured above receives the resulting frame.
        super.capture();
    }

    /**
     * Create the Camera Content Views where the Guide Lines and Initial/Final Texts will be added
     * @param contentWidth Content Width
     * @param contentHeight Content Height
     */
    private void setupContentViews(int contentWidth, int contentHeight) {
        // Layout params
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Equivalent to !isTablet || canShowBrackets.
        if ((isTablet && canShowBrackets) || !isTablet){
            ViewBracketsView brackets;
            // Card type 0 gets one bracket constant; every other value, including the default -1,
            // gets the other.
            if (cardType == 0){
                brackets = new ViewBracketsView(this, null, 0.637f);
            }else{
                brackets = new ViewBracketsView(this, null, 0.677f);
            }


            brackets.setLayoutParams(params);

            mContentView.addView(brackets, params);
        }

        // The messages are added after the brackets so they draw above them; cardType is passed as
        // isPassport, so card type 2 gets an unrotated initial text.
        initialMessageView = addInitialTextView(this, mContentView, cardType);
        finalMessageView = addFinalTextView(this, mContentView);
    }

    /**
     * Add the WaterMark Text set at the Controller at the bottom right of the View.
     */
    private void addWatermark() {
        // Without a controller there is no watermark text or margins, so nothing is added.
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return;

        // Layout Params
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Create the Watermark
        TextView watermarkTextView = new TextView(this);
        watermarkTextView.setText(NorrilinAndroidMobileSDKController.getInstance().getWatermarkText());
        watermarkTextView.setTextColor(Color.WHITE);

        // Set the parameters
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Because the view is aligned to the parent's right and bottom, the right and bottom
        // margins set its inset from that corner.
        params.setMargins(
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginLeft(),
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginTop(),
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginRight(),
                NorrilinAndroidMobileSDKController.getInstance().getWatermarkMarginBottom());
        watermarkTextView.setLayoutParams(params);

        // Add to layout
        mContentView.addView(watermarkTextView);
    }

    /**
     * Create the Flashlight Button only if the device has the Flashlight Functionality. Turn it off
     * on the initial state.
     */
    private void addFlashlightButton() {
        // Create here Flashlight button
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // The first drawable is shown while the torch is on, the second while it is off.
            flashOnDrawable = Utils.getSecondDrawable();
            flashOffDrawable = Utils.getThirdDrawable();

            flashButton = new ImageButton(this);
            // The initial image is the off drawable, matching flashOn's default of false.
            flashButton.setImageDrawable(flashOffDrawable);

            // Create layout params for the ImageButton
            RelativeLayout.LayoutParams flashButtonLayout =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            flashButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            flashButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Set the parameters
            flashButtonLayout.setMargins(
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginLeft(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginTop(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginRight(),
                    NorrilinAndroidMobileSDKController.getInstance().getFlashlightMarginBottom());
            flashButton.setLayoutParams(flashButtonLayout);
            flashButton.bringToFront();
            // Removing the default button background leaves only the drawable visible.
            flashButton.setBackground(null);
            mContentView.addView(flashButton);

            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first, then the torch mode is written into the repeating
                    // preview request so it persists across preview frames; the icon changes only
                    // after the request succeeds.
                    flashOn = !flashOn;
                    try {
                        if (flashOn) {
                            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, null);
                            flashButton.setImageDrawable(flashOnDrawable);
                        } else {
                            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, null);
                            flashButton.setImageDrawable(flashOffDrawable);
                        }
                    } catch (CameraAccessException e) {
                        // On failure the flag is flipped back and the builder's flash mode is
                        // reset to that value, so the flag, the builder and the icon all stay on
                        // the previous state.
                        flashOn = !flashOn;
                        mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                                flashOn ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
                        Utils.log(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Add the initial message indicating to the user to tap the card to initiate the cropping process.
     * This function can be modified with the use of the {@link InitialDescriptor} at the Controller
     * @param activity Activity where the initial text will be added
     * @param presenter RelativeLayout where the initial text will be added
     * @param isPassport When 2, the default text is "ALIGN AND TAP" and is not rotated
     */
    public static View addInitialTextView(Activity activity, RelativeLayout presenter, int isPassport) {
        // Static, so it takes the activity and layout as parameters; returns null, adding nothing,
        // when there is no controller.
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return null;

        View initialMessageView;

        InitialDescriptor initialDescriptor =
                NorrilinAndroidMobileSDKController.getInstance().getInitialDescriptor();

        Map<String, Object> initialMessageMap =
                NorrilinAndroidMobileSDKController.getInstance().getInitialMessage();

        // Three outcomes: no descriptor and no message map gives a default text; no descriptor
        // with a map gives the map's text and colour; a descriptor inflates its layout.
        if (initialDescriptor == null) {
            // Create and inflate the text layout
            initialMessageView = new TextView(activity);

            RelativeLayout.LayoutParams initialMessageViewLayout =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            initialMessageViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Trace: isPassport 2 gives "ALIGN AND TAP" upright; any other value, such as 0, gives
            // "TAP TO FOCUS" rotated 90 degrees on the portrait-locked screen.
            if (initialMessageMap == null || initialMessageMap.isEmpty()) {
                // Default text when no initial message has been set on the Controller
                if (isPassport == 2) {
                    ((TextView) initialMessageView).setText("ALIGN AND TAP");
                    ((TextView) initialMessageView).setTextSize(33);
                    ((TextView) initialMessageView).setTextColor(Color.WHITE);
                    ((TextView) initialMessageView).setPadding(60, 15, 60, 15);
                    ((TextView) initialMessageView).setGravity(Gravity.CENTER);

                    initialMessageView.setLayoutParams(initialMessageViewLayout);
                    presenter.addView(initialMessageView, initialMessageViewLayout);
                } else {
                    ((TextView) initialMessageView).setText("TAP TO FOCUS");
                    ((TextView) initialMessageView).setTextSize(33);
                    ((TextView) initialMessageView).setTextColor(Color.WHITE);
                    ((TextView) initialMessageView).setPadding(60, 15, 60, 15);
                    ((TextView) initialMessageView).setGravity(Gravity.CENTER);

                    ((TextView) initialMessageView).setRotation(90);

                    initialMessageView.setLayoutParams(initialMessageViewLayout);
                    presenter.addView(initialMessageView, initialMessageViewLayout);
                }
            } else {
                // Set the text and view based on the setups on the NorrilinAndroidMobileSdkController
                ((TextView) initialMessageView).setText((String) initialMessageMap.get("initialMessage"));
                ((TextView) initialMessageView).setTextSize(33);
                ((TextView) initialMessageView).setTextColor(Color.WHITE);
                ((TextView) initialMessageView).setPadding(60, 15, 60, 15);
                ((TextView) initialMessageView).setGravity(Gravity.CENTER);

                // As in the default case, only isPassport 2 leaves the text upright.
                if (isPassport != 2){
                    ((TextView) initialMessageView).setRotation(90);
                }

                // Add layout
                initialMessageView.setLayoutParams(initialMessageViewLayout);
                presenter.addView(initialMessageView, initialMessageViewLayout);

                // Set the background color from the Controller
                int backgroundColorRed = (int) initialMessageMap.get("backgroundColorRed");
                int backgroundColorGreen = (int) initialMessageMap.get("backgroundColorGreen");
                int backgroundColorBlue = (int) initialMessageMap.get("backgroundColorBlue");
                int backgroundColorAlpha = (int) initialMessageMap.get("backgroundColorAlpha");

                Color convertedColor = new Color();

                // argb packs the four 0–255 components, for example alpha 128 with red, green and
                // blue 0 gives 0x80000000, a half-transparent black.
                initialMessageView.setBackgroundColor(convertedColor.argb(
                        backgroundColorAlpha,
                        backgroundColorRed,
                        backgroundColorGreen,
                        backgroundColorBlue));
            }
        } else {
            // A descriptor without a layout id is rejected here, before any view is inflated.
            if (initialDescriptor.getIndex() == null)
                throw new IllegalArgumentException("'alignAndTapDescriptor.idLayout' can not be null.");

            // Inflate custom layout
            RelativeLayout.LayoutParams initialMessageViewLayout =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            initialMessageViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Inflate the custom layout and add it to the presenter layout
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with no parent, so its placement comes only from the centred params passed
            // to addView.
            initialMessageView = inflater.inflate(initialDescriptor.getIndex(), null);
            presenter.addView(initialMessageView, initialMessageViewLayout);
        }

        // Null is returned only on the early exit when there is no controller.
        return initialMessageView;
    }

    /**
     * Add the final message indicating to the user to stay still while the final cropping process
     * is in place. This function can be modified with the use of the {@link FinalDescriptor} at the Controller
     */
    public View addFinalTextView(Activity activity, RelativeLayout presenter) {
        // Same three-way choice as the initial text, but with no card-type parameter: the text is
        // always rotated 90 degrees and every variant is added invisible.
        if (NorrilinAndroidMobileSDKController.getInstance() == null) return null;

        View finalMessageView;

        FinalDescriptor finalDescriptor =
                NorrilinAndroidMobileSDKController.getInstance().getFinalDescriptor();

        Map<String, Object> finalMessageMap =
                NorrilinAndroidMobileSDKController.getInstance().getFinalMessage();

        if (finalDescriptor == null) {
            // Create and inflate the text layout
            finalMessageView = new TextView(activity);

            RelativeLayout.LayoutParams finalMessageViewLayout =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            finalMessageViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Without a final message map the default is "HOLD STEADY", styled like the initial
            // text.
            if (finalMessageMap == null || finalMessageMap.isEmpty()) {
                // Default hold steady text when no final message has been set on the Controller
                ((TextView) finalMessageView).setText("HOLD STEADY");
                ((TextView) finalMessageView).setTextSize(33);
                ((TextView) finalMessageView).setTextColor(Color.WHITE);
                ((TextView) finalMessageView).setPadding(60, 15, 60, 15);
                ((TextView) finalMessageView).setGravity(Gravity.CENTER);

                ((TextView) finalMessageView).setRotation(90);

                // Set the layout and add it to the presenter layout
                finalMessageView.setLayoutParams(finalMessageViewLayout);
                // Hidden from the start and added to the layout in that state.
                finalMessageView.setVisibility(View.INVISIBLE);
                presenter.addView(finalMessageView, finalMessageViewLayout);
            } else {
                // Set the text and view based on the setups on the NorrilinAndroidMobileSdkController
                ((TextView) finalMessageView).setText((String) finalMessageMap.get("finalMessage"));
                ((TextView) finalMessageView).setTextSize(33);
                ((TextView) finalMessageView).setTextColor(Color.WHITE);
                ((TextView) finalMessageView).setPadding(60, 15, 60, 15);
                ((TextView) finalMessageView).setGravity(Gravity.CENTER);

                ((TextView) finalMessageView).setRotation(90);

                // Add layout
                finalMessageView.setLayoutParams(finalMessageViewLayout);
                finalMessageView.setVisibility(View.INVISIBLE);
                presenter.addView(finalMessageView, finalMessageViewLayout);

                // Set the background color from the Controller
                int backgroundColorRed = (int) finalMessageMap.get("backgroundColorRed");
                int backgroundColorGreen = (int) finalMessageMap.get("backgroundColorGreen");
                int backgroundColorBlue = (int) finalMessageMap.get("backgroundColorBlue");
                int backgroundColorAlpha = (int) finalMessageMap.get("backgroundColorAlpha");

                Color convertedColor = new Color();

                finalMessageView.setBackgroundColor(convertedColor.argb(
                        backgroundColorAlpha,
                        backgroundColorRed,
                        backgroundColorGreen,
                        backgroundColorBlue));
            }
        } else {
            // A final descriptor without a layout id is rejected before inflation.
            if (finalDescriptor.getIndex() == null)
                throw new IllegalArgumentException("'holdSteadyDescriptor.idLayout' can not be null.");

            // Inflate custom layout
            RelativeLayout.LayoutParams finalMessageViewLayout =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            finalMessageViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Inflate the custom layout and add it to the presenter layout
            LayoutInflater inflater = activity.getLayoutInflater();
            finalMessageView = inflater.inflate(finalDescriptor.getIndex(), null);
            // The inflated custom view also starts hidden, matching the built-in variants.
            finalMessageView.setVisibility(View.INVISIBLE);
            presenter.addView(finalMessageView, finalMessageViewLayout);
        }

        // Stored by the caller in finalMessageView; null only when there is no controller.
        return finalMessageView;
    }
}
