/*
 * Builds the search bar. onFinishInflate binds the child views, wires the directed-type chip,
 * decides whether the image-search entry and its red dot show, and applies the theme. The theme
 * replaces the drawer layout's background with a gradient border and resets the search icon, and
 * resetState runs it again. updateHint writes hints through the CarouselHint rather than the
 * input's own hint. updateAiState switches the icon and the AI entry view.
 */
package com.mi.appfinder.ui.globalsearch.searchBar;

import app.dispatch2.MultiTypeDispatcher;

import app.accessibility.KindAccessibilityDelegate;

import app.search.config2.SearchPrefs;

import app.memory.ActionClickListener;

import report.AppReportHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.mi.appfinder.ui.globalsearch.searchBar.hint.CarouselHint;

import app.search9.GradientBorderDrawable;

import app.config2.SystemUtil;

import logging.Logger;

public class SearchBar extends FrameLayout {

    public SearchBarDrawerLayout drawerLayout;
    public ExtendedEditText input;
    public CarouselHint carouselHint;
    public AppCompatImageView searchIcon;
    public DirectedSearchTypeView directedType;
    public LinearLayout aiButton;
    public View imageSearch;
    public View imageSearchRedDot;
    public View aiEntryView;

    /** Told when the directed-type chip is tapped; by default the chip toggles itself. */
    public interface DirectedSearchListener {
        void onDirectedSearchClick();
    }

    /**
     * Reads directedType only when invoked, so the default works once onFinishInflate has bound
     * the chip.
     */
    public DirectedSearchListener directedSearchListener = () -> directedType.toggle();

    public DirectedSearchTypeView getDirectedTypeView() {
        return directedType;
    }

    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public final void applyTheme() {
        input.setTextColor(getContext().getColor(R.color.global_search_input_text_color));
        input.setHintTextColor(getContext().getColor(R.color.global_search_input_hint_text_color));

        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp scaled by density; at density 2.75 the corner radius is 74.25 px and the
        // stroke 2.2 px.
        float cornerRadius = 27f * density;
        float strokeWidth = 0.8f * density;

        // White at alpha 0x4D, 0x1A and 0x33, about 30%, 10% and 20% opacity, paired with
        // positions 0, 0.5 and 1.
        int[] colors = {
                Color.parseColor("#4DFFFFFF"),
                Color.parseColor("#1AFFFFFF"),
                Color.parseColor("#33FFFFFF")
        };

        float[] positions = {0f, 0.5f, 1f};

        GradientBorderDrawable background = new GradientBorderDrawable(cornerRadius, strokeWidth, Color.parseColor("#40FFFFFF"), colors, positions);
        // Runs after SearchBarDrawerLayout.onFinishInflate, so this replaces the background that
        // layout set.
        drawerLayout.setBackground(background);

        // Always restores the AI icon, so a later resetState undoes an icon set by
        // updateAiState(false).
        searchIcon.setImageResource(R.drawable.search_bar_ai);
    }

    public final boolean isDirectedTypeVisible() {
        return directedType != null && directedType.getVisibility() == View.VISIBLE;
    }

    public final void updateHint(String newHint, boolean animated) {

        // Blanks the input's own hint so only the carousel's hint text shows.
        getInput().setHint("");
        if (animated) {
            CarouselHint hint = this.carouselHint;
            // The animated path does nothing when the carousel hint is hidden, the new hint is
            // empty, or it equals the current hint.
            if (hint.hintVisible && !TextUtils.isEmpty(newHint)) {
                TextView hintText = hint.inputHintText;
                if (!TextUtils.equals(newHint, hintText.getHint())) {
                    // An empty current hint is replaced at once. Otherwise the new one waits in
                    // pendingHint while hintOutAnim plays on the old text.
                    if (TextUtils.isEmpty(hintText.getHint())) {
                        hint.updateHint(newHint);
                    } else {
                        hint.pendingHint = newHint;
                        hintText.clearAnimation();
                        Logger.verbose("CarouselHint", "updateHint startAnimation mHintOutAnim");
                        hintText.startAnimation(hint.hintOutAnim);
                    }
                }
            }
        } else {
            // Unlike the animated path, this sets the hint even when it is empty or unchanged.
            carouselHint.updateHint(newHint);
        }
    }

    public final void updateAiState(boolean isShow) {
        // Showing makes the AI entry visible only when the survey red dot is due; hiding always
        // leaves it gone.
        if (isShow) {
            aiEntryView.setVisibility(
                    SearchPrefs.shouldShowSurveyRedDot()
                            ? View.VISIBLE
                            : View.GONE
            );
        } else {
            if (aiEntryView.getVisibility() == View.VISIBLE) {
                aiEntryView.setVisibility(View.GONE);
            }
        }
        searchIcon.setImageResource(
                isShow
                        ? R.drawable.search_bar_ai
                        : R.drawable.search_icon_no_animation);
    }

    public LinearLayout getAiButton() {
        return aiButton;
    }

    public CarouselHint getCarouselHint() {
        return carouselHint;
    }

    public AppCompatImageView getClear() {
        return drawerLayout.getClear();
    }

    public TextView getCompleteTextView() {
        return drawerLayout.getCompleteTextView();
    }

    public DirectedSearchTypeView getDirectedType() {
        return directedType;
    }

    public CharSequence getHintText() {
        return carouselHint.getInputHintText().getHint();
    }

    public View getImageSearch() {
        return imageSearch;
    }

    public View getImageSearchRedDot() {
        return imageSearchRedDot;
    }

    public ExtendedEditText getInput() {
        return drawerLayout.getInput();
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        drawerLayout = (SearchBarDrawerLayout) findViewById(R.id.drawer_layout);
        input = (ExtendedEditText) findViewById(R.id.text_input);
        carouselHint = (CarouselHint) findViewById(R.id.carousel_hint_root);
        searchIcon = (AppCompatImageView) findViewById(R.id.search_icon);
        directedType = (DirectedSearchTypeView) findViewById(R.id.directed_type);
        aiButton = (LinearLayout) findViewById(R.id.aiButton);
        imageSearch = findViewById(R.id.img_search);
        imageSearchRedDot = findViewById(R.id.image_search_red_dot_new);
        aiEntryView = findViewById(R.id.ai_entry_view);

        AppCompatImageView img = (AppCompatImageView) findViewById(R.id.img);
        AppCompatImageView directedTypeIcon = (AppCompatImageView) findViewById(R.id.directed_type_icon);
        AppCompatTextView directedTypeLabel = (AppCompatTextView) findViewById(R.id.directed_type_label);

        directedType.icon = directedTypeIcon;
        directedType.label = directedTypeLabel;
        directedType.setOnClickListener(directedType);
        // toggle casts this dispatcher's owner to SearchBar, so it is built with this bar.
        directedType.setOnFocusChangeListener(new MultiTypeDispatcher(this, 11));
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageResource(R.drawable.search_bar_ai);
        searchIcon.setContentDescription(getContext().getString(R.string.app_finder_ai_str));

        // Style value 2 picks the alternate picture-search background; any other value, including
        // a missing key read as 0, uses the default.
        if (((SharedPreferences) SearchPrefs.getPrefs().payload).getInt("picture_search_entry_style", 0) == 2) {
            img.setBackgroundResource(R.drawable.group_img_search_apt);
        } else {
            img.setBackgroundResource(R.drawable.group_img_search);
        }

        // Read once and cached in a static field, so later bars reuse it.
        if (AppReportHelper.region == null) {
            AppReportHelper.region = SystemUtil.getSystemProperty("ro.miui.build.region", "");
        }
        // Image search shows only outside the ru region, with picture search enabled and switched
        // on, and while the directed-type chip is not visible at inflate time.
        boolean isImagesSearchEnable = !"ru".equalsIgnoreCase(AppReportHelper.region)
                && SearchPrefs.isPictureSearchEnabled()
                && !isDirectedTypeVisible()
                && SearchPrefs.isImageSearchSwitchOn();

        if (isImagesSearchEnable) {
            imageSearch.setVisibility(View.VISIBLE);

            SharedPreferences prefs = (SharedPreferences) SearchPrefs.getPrefs().payload;
            // The red dot shows on first display, then until either image-search click flag is set
            // or a week passes. If it was first shown at T, it still shows at T plus 6 days and is
            // gone at T plus 8 days.
            if (!prefs.contains("image_search_dot_first_show_time")) {
                // 首次显示
                SearchPrefs.getPrefs().putLong(System.currentTimeMillis(), "image_search_dot_first_show_time");
                imageSearchRedDot.setVisibility(View.VISIBLE);
            } else {
                // 检查点击状态
                boolean imageSearchClicked = prefs.getBoolean("image_search_function_clicked", false);
                boolean bottomFunctionImageSearchClicked = prefs.getBoolean("bottom_function_image_search_function_clicked", false);
                if (!imageSearchClicked && !bottomFunctionImageSearchClicked) {
                    // 检查是否在一周内
                    long firstShowTime = prefs.getLong("image_search_dot_first_show_time", 0);
                    // The comparison is inclusive, so exactly one week (604,800,000 ms) after the
                    // first show the dot still appears.
                    if (System.currentTimeMillis() - firstShowTime <= DateUtils.WEEK_IN_MILLIS) {
                        imageSearchRedDot.setVisibility(View.VISIBLE);
                    } else {
                        imageSearchRedDot.setVisibility(View.GONE);
                    }
                } else {
                    imageSearchRedDot.setVisibility(View.GONE);
                }
            }
        } else {
            imageSearch.setVisibility(View.GONE);
        }


        applyTheme();

        directedType.setOnClickListener(new ActionClickListener(this, 2));


        // Only ever turns the AI entry on here; otherwise it keeps the visibility from the layout.
        if (SearchPrefs.shouldShowSurveyRedDot()) {
            aiEntryView.setVisibility(View.VISIBLE);
        }

        img.setAccessibilityDelegate(new KindAccessibilityDelegate(0));
    }

    /** Shows or hides the input's cursor; the overlay hides it while results show across a configuration change. */
    public final void setInputEnabled(boolean enabled) {
        input.setCursorVisible(enabled);
    }

    /** Re-applies the bar's theme after a configuration change. */
    public final void resetState() {
        applyTheme();
    }

    public void setHintVisible(boolean isHintVisible) {
        carouselHint.setVisibility(isHintVisible ? View.VISIBLE : View.GONE);
    }
}
