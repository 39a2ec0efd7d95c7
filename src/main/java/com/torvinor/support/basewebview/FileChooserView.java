/*
 * Shows a full-screen chooser offering camera, photo library or cancel, and reports the choice
 * through FileChooserClickListener. The constructor runs init, which builds the tree once: a
 * transparent full-size layer holding a vertical column anchored to the bottom center. The column
 * holds a rounded white card (title, camera row, divider, photos row) and a separate rounded
 * cancel button below it. Each of the three click handlers calls the listener if one is set, then
 * hides the whole view with GONE, so it stays hidden until a caller makes it visible again. All
 * sizes go through getPx, which scales values from a 750-unit design width.
 */
package com.torvinor.support.basewebview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class FileChooserView extends RelativeLayout {
    /**
     * Set through setFileChooserClickListener; while null, taps only hide the view.
     */
    public FileChooserClickListener listener;

    /**
     * Static, so one director is shared by every instance; each anonymous click listener below has
     * its own separate m__m.
     */
    public static RuntimeDirector m__m;

    public FileChooserView(Context context) {
        super(context);
        init();
    }

    private void init() {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        } else {
            Context context = getContext();
            // 0xffffff has a zero alpha byte, so the backdrop is fully transparent, not white.
            setBackgroundColor(0xffffff);
            // The view sizes itself to fill its parent, so a caller using addView without params
            // keeps the full-screen size.
            setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            LinearLayout linearLayout = new LinearLayout(context);
            // The column is 720 design units wide, 30 short of the 750 design width, leaving 15
            // units each side on a portrait screen whose width is the shorter side.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPx(720), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The 20-unit bottom margin lifts the column off the screen edge.
            layoutParams.bottomMargin = getPx(20);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // The card is added before the cancel button, so it sits above it in the vertical
            // column.
            LinearLayout topLayout = createTopLayout(context);
            linearLayout.addView(topLayout);
            Button buttonView = createBottomLayout(context);
            linearLayout.addView(buttonView);

            addView(linearLayout);
        }
    }


    /**
     * Builds the card; rows stack top to bottom in the order added, and their click handlers are
     * attached here rather than in the row builders.
     */
    private LinearLayout createTopLayout(Context context) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            return (LinearLayout) m.invocationDispatch(1, this, new Object[]{context});
        } else {
            GradientDrawable topBackground = new GradientDrawable();
            topBackground.setShape(GradientDrawable.RECTANGLE);
            // Card and cancel button share the same 14-unit corner radius and white fill, drawn as
            // separate GradientDrawables.
            topBackground.setCornerRadius(getPx(14));
            topBackground.setColor(0xffffffff);

            LinearLayout topLayout = new LinearLayout(context);
            // Fixed 334-unit height; the rows below the title take 43 + 10 + 124 + 1 + 128 = 306
            // of those units, leaving 28 for the title.
            topLayout.setLayoutParams(new LinearLayout.LayoutParams(getPx(720), getPx(334)));
            topLayout.setBackground(topBackground);
            topLayout.setOrientation(LinearLayout.VERTICAL);
            // Only left and top padding, so the MATCH_PARENT rows and the divider run to the
            // card's right edge.
            topLayout.setPadding(getPx(39), getPx(43), 0, 0);

            TextView titleText = createTitle(context);
            topLayout.addView(titleText);

            RelativeLayout cameraLayout = createChooseCameraLayout(context);
            topLayout.addView(cameraLayout);

            View divider = createDivider(context);
            topLayout.addView(divider);

            RelativeLayout photosLayout = createChoosePhotosLayout(context);
            topLayout.addView(photosLayout);

            // The whole row is the tap target, not just its icon or text.
            cameraLayout.setOnClickListener(new OnClickListener() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(View v) {
                    RuntimeDirector m = m__m;
                    if (m != null && m.isRedirect(0)) {
                        m.invocationDispatch(0, this, new Object[]{v});
                    } else {
                        if (listener!=null)
                            listener.onCameraClick();
                        // Hides this FileChooserView, not the row, because setVisibility resolves
                        // to the outer instance.
                        setVisibility(GONE);
                    }
                }
            });

            photosLayout.setOnClickListener(new OnClickListener() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(View v) {
                    RuntimeDirector m = m__m;
                    if (m != null && m.isRedirect(0)) {
                        m.invocationDispatch(0, this, new Object[]{v});
                    } else {
                        if (listener!=null)
                            listener.onPhotosClick();
                        setVisibility(GONE);
                    }
                }
            });

            return topLayout;
        }
    }

    /**
     * Builds the cancel control as a lone Button placed 20 units below the card, with no layout
     * wrapping it.
     */
    private Button createBottomLayout(Context context) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            return (Button) m.invocationDispatch(2, this, new Object[]{context});
        } else {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroundDrawable.setCornerRadius(getPx(14));
            backgroundDrawable.setColor(0xffffffff);

            Button button = new Button(context);
            button.setBackground(backgroundDrawable);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getPx(720), getPx(88));
            layoutParams.topMargin = getPx(20);
            button.setLayoutParams(layoutParams);
            button.setText(Tools.getString("choose_file_upload_cancel"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
            button.setTextColor(0xff00C3FF);

            button.setOnClickListener(new OnClickListener() {
                public static RuntimeDirector m__m;

                @Override
                public void onClick(View v) {
                    RuntimeDirector m = m__m;
                    if (m != null && m.isRedirect(0)) {
                        m.invocationDispatch(0, this, new Object[]{v});
                    } else {
                        if (listener!=null)
                            listener.onCancelClick();
                        // Cancel also hides the view after notifying, the same as a choice.
                        setVisibility(GONE);
                    }
                }
            });
            return button;
        }
    }

    private RelativeLayout createChooseCameraLayout(Context context) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(3)) {
            return (RelativeLayout) m.invocationDispatch(3, this, new Object[]{context});
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // The camera row is 124 units tall with a 10-unit gap above it, while the photos row
            // is 128 units with no gap.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(124));
            linearParams.topMargin = getPx(10);
            relativeLayout.setLayoutParams(linearParams);

            ImageView cameraIcon = new ImageView(context);
            cameraIcon.setImageResource(R.drawable.camera_chooser);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(getPx(54), getPx(54));
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            cameraIcon.setLayoutParams(imageParams);
            // The id only has to be unique within this row's RelativeLayout so RIGHT_OF can find
            // the icon; the photos row uses 101 the same way.
            int cameraIconId = 100;
            cameraIcon.setId(cameraIconId);
            cameraIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            relativeLayout.addView(cameraIcon);

            TextView cameraText = new TextView(context);
            cameraText.setText(Tools.getString("choose_file_upload_camera"));
            cameraText.setTextColor(0xff333333);
            cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the label 28 units to the right of the icon, both centered vertically in the
            // row.
            textParams.addRule(RelativeLayout.RIGHT_OF, cameraIconId);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.leftMargin = getPx(28);
            cameraText.setLayoutParams(textParams);
            relativeLayout.addView(cameraText);
            return relativeLayout;
        }
    }

    private View createDivider(Context context) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(4)) {
            return (View) m.invocationDispatch(4, this, new Object[]{context});
        } else {
            View divider = new View(context);
            divider.setBackgroundColor(0xfff5f5f5);
            // One design unit tall: for a 1080-pixel short side getPx(1) is 1 / 750 * 1080 = 1.44,
            // truncated to 1 pixel, and on a short side under 750 pixels it truncates to 0.
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(1)));
            return divider;
        }

    }

    private RelativeLayout createChoosePhotosLayout(Context context) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(5)) {
            return (RelativeLayout) m.invocationDispatch(5, this, new Object[]{context});
        } else {
            RelativeLayout photosLayout = new RelativeLayout(context);
            // No top margin here, so the divider sits directly between the two rows.
            photosLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(128)));

            ImageView photosIconView = new ImageView(context);
            photosIconView.setImageResource(R.drawable.photos_chooser);

            RelativeLayout.LayoutParams photosIconLayoutParams = new RelativeLayout.LayoutParams(getPx(54), getPx(54));
            photosIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            photosIconView.setLayoutParams(photosIconLayoutParams);
            photosIconView.setScaleType(ImageView.ScaleType.FIT_XY);
            int photosIconViewId = 101;
            photosIconView.setId(photosIconViewId);

            photosLayout.addView(photosIconView);

            TextView photosTextView = new TextView(context);
            photosTextView.setText(Tools.getString("choose_file_upload_photos"));
            photosTextView.setTextColor(0xff333333);
            photosTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
            RelativeLayout.LayoutParams photosTextlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            photosTextlayoutParams.addRule(RelativeLayout.RIGHT_OF, photosIconViewId);
            photosTextlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            photosTextlayoutParams.leftMargin = getPx(28);
            photosTextView.setLayoutParams(photosTextlayoutParams);

            photosLayout.addView(photosTextView);

            return photosLayout;
        }

    }

    private TextView createTitle(Context context) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(6)) {
            return (TextView) m.invocationDispatch(6, this, new Object[]{context});
        } else {
            TextView title = new TextView(context);
            // Text comes from Tools.getString by key, like the other labels.
            title.setText(Tools.getString("choose_file_upload_way"));
            title.setTextColor(0xff666666);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(layoutParams);
            return title;
        }
    }


    /**
     * Maps a value on a 750-unit design scale to pixels against the shorter side of the real
     * display, so the layout keeps its proportions in either orientation. Example: on a 1080 x
     * 2340 screen, getPx(720) = 720 / 750 * 1080 = 1036.8, cast down to 1036. The cast truncates
     * and never rounds, and the display is queried on every call.
     */
    private int getPx(int dp) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(7)) {
            return (int) m.invocationDispatch(7, this, new Object[]{dp});
        } else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the system bar areas, so the scale uses the full physical
            // screen size.
            display.getRealMetrics(metrics);
            return (int) (dp / 750f * Math.min(metrics.widthPixels, metrics.heightPixels));
        }
    }

    /**
     * Replaces any previous listener; passing null makes taps only hide the view.
     */
    public void setFileChooserClickListener(FileChooserClickListener listener) {
        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(8)) {
            m.invocationDispatch(8, this, new Object[]{listener});
        } else {
            this.listener = listener;
        }
    }

    /**
     * Each callback fires before the view hides itself.
     */
    public interface FileChooserClickListener {
        void onCameraClick();
        void onPhotosClick();
        void onCancelClick();
    }


}
