package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.modals.ActionModalPopup;
import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.util.ImageUtil;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.view.ViggleImageButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sub class of {@link ActionModalView} which defines the behaviour and look of promotion notification.
 */
public class PromotionModalView extends ActionModalView implements View.OnClickListener {

    /**
     * Will save the reference of Viggle.tv promotion's announcement item.
     */
    private final Announcement mPromotionAnnouncement;

    /**
     * The button to open the promotion url.
     */
    private ViggleButton mOpenButton = null;

    /**
     * Viggle.tv promotion image icon.
     */
    private AppCompatImageView mPromotionImageView = null;

    /**
     * Will set the defined values for promotion Title, promotion Message, promotion Button Text and promotion icon according to available values.
     *
     * @param promotionAnnouncement The promotion instance of type {@link Announcement}.
     */
    public PromotionModalView(Announcement promotionAnnouncement) {
        // Only the announcement is stored here. The views are created later, in getView().
        mPromotionAnnouncement = promotionAnnouncement;
    }

    @Override
    public ActionModalPopup.ActionType getActionType() {
        return ActionModalPopup.ActionType.PERK_PROMOTION;
    }


    @Override
    public View getView(Activity activity, ViewGroup parent) {
        // Load the layout for this modal.
        View promotionModalView = LayoutInflater.from(activity).inflate(R.layout.modal_promotion, parent, false);

        // The image view and open button are kept in fields so onClick() and onModalDismissed()
        // can reach them. Both stay null until getView() has run.
        mPromotionImageView = (AppCompatImageView) promotionModalView.findViewById(R.id.img_promotion);
        SelectableFontTextView promotionModalViewTitle = (SelectableFontTextView) promotionModalView.findViewById(R.id.txt_title);
        SelectableFontTextView giveawayPromotionTitle = (SelectableFontTextView) promotionModalView.findViewById(R.id.txt_title_giveaway);
        TextView promotionModalViewDescription = (TextView) promotionModalView.findViewById(R.id.txt_description);
        TextView giveawayDescription = (TextView) promotionModalView.findViewById(R.id.txt_description_giveaway);
        TextView giveawayDisclaimer = (TextView) promotionModalView.findViewById(R.id.txt_disclaimer);
        mOpenButton = (ViggleButton) promotionModalView.findViewById(R.id.button_positive);
        ViggleImageButton closeButton = (ViggleImageButton) promotionModalView.findViewById(R.id.btn_close);
        mOpenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Track the event for action taken.
        mOpenButton.setAdditionEventParametersCallback(this);
        closeButton.setAdditionEventParametersCallback(this);

        // With no description, the layout is returned with its default visibility and no title,
        // text, image or URL applied.
        if (TextUtils.isEmpty(mPromotionAnnouncement.getDescription())) {
            ViggleLog.logError("PromotionModalView", "Description is empty that's why cannot parse which type of Viggle.tv promotion.");
            return promotionModalView;
        }

        // The announcement description is expected to be JSON matching PromotionType. A
        // JsonSyntaxException skips everything after the parse, including the image load.
        try {
            // Extract the additional description of the promotion.
            PromotionType promotionType = new Gson().fromJson(mPromotionAnnouncement.getDescription(), PromotionType.class);

            // Open the promotional image. If not found, hide the image-view.
            if (TextUtils.isEmpty(mPromotionAnnouncement.getImageUrl())) {
                mPromotionImageView.setVisibility(View.GONE);
            } else {
                // The activity must be a FragmentActivity here, or the cast throws
                // ClassCastException.
                ImageUtil.INSTANCE.loadImage((FragmentActivity) activity, mPromotionImageView, mPromotionAnnouncement.getImageUrl(), new ImageUtil.Callback() {

                    @Override
                    public void onSuccess() {
                        // Do nothing.
                    }

                    @Override
                    public void onError() {
                        // A failed load hides the image view rather than leaving an empty space.
                        mPromotionImageView.setVisibility(View.GONE);
                    }
                });
            }

            // Giveaway promotions swap the standard title and description for the giveaway title,
            // description and disclaimer views. The texts are set below.
            if (promotionType.isGiveawayPromotion) {
                promotionModalViewTitle.setVisibility(View.GONE);
                promotionModalViewDescription.setVisibility(View.GONE);
                giveawayPromotionTitle.setVisibility(View.VISIBLE);
                giveawayDescription.setVisibility(View.VISIBLE);
                giveawayDisclaimer.setVisibility(View.VISIBLE);
            }

            // Read the title if not null then set it otherwise hide title text-view. Also, check whether the type promotion's title
            // is clarified then set to the required view.
            if (!TextUtils.isEmpty(mPromotionAnnouncement.getTitle())) {
                if (promotionType.isGiveawayPromotion) {
                    giveawayPromotionTitle.setText(mPromotionAnnouncement.getTitle());
                } else {
                    promotionModalViewTitle.setText(mPromotionAnnouncement.getTitle());
                }
            } else {
                promotionModalViewTitle.setVisibility(View.GONE);
                giveawayPromotionTitle.setVisibility(View.GONE);
            }

            // Read the description if not null then set it otherwise hide description text-view. Also, check whether the type promotion's description
            // is clarified then set to the required view.
            if (!TextUtils.isEmpty(promotionType.description)) {
                if (promotionType.isGiveawayPromotion) {
                    giveawayDescription.setText(promotionType.description);
                } else {
                    promotionModalViewDescription.setText(promotionType.description);
                }
            } else {
                promotionModalViewDescription.setVisibility(View.GONE);
                giveawayDescription.setVisibility(View.GONE);
            }

            // Set title of button for opening promotion otherwise hide button.
            if (!TextUtils.isEmpty(mPromotionAnnouncement.getButtonText())) {
                mOpenButton.setText(mPromotionAnnouncement.getButtonText());

                if (promotionType.isGiveawayPromotion) {
                    // Only giveaway promotions re-tint the open button. Others keep the tint from
                    // the layout.
                    ViewCompat.setBackgroundTintList(mOpenButton, AppCompatResources.getColorStateList(activity, R.color.colorButtonBackgroundTint));
                }
            } else {
                mOpenButton.setVisibility(View.GONE);
            }

            // If URL to open not present then hide button.
            if (TextUtils.isEmpty(mPromotionAnnouncement.getUrl())) {
                // This check runs after the text check. The button is hidden when either its text
                // or the URL is missing, even if it was given text above.
                mOpenButton.setVisibility(View.GONE);
            }

            // Set the disclaimer text for giveaway alert.
            if (!TextUtils.isEmpty(promotionType.disclaimer) && promotionType.isGiveawayPromotion) {
                giveawayDisclaimer.setText(promotionType.disclaimer);
            } else {
                giveawayDisclaimer.setVisibility(View.GONE);
            }
        } catch (JsonSyntaxException e) {
            // On a parse failure the partly filled view is still returned so the modal can show.
            ViggleLog.logErrorWithCause("PromotionModalView", "Error while parsing description of Viggle.tv promotion announcement", e);
        }

        return promotionModalView;
    }

    @Override
    public void onModalDismissed(boolean isCanceled) {
        // Cancel the image loading request if loading this image.
        if (mPromotionImageView != null) {
            // The image request is cancelled before the base class handles the dismissal, so a
            // late load does not target the dismissed view.
            ImageUtil.INSTANCE.cancelImageLoading(mPromotionImageView);
        }

        super.onModalDismissed(isCanceled);
    }

    @Override
    public void onClick(View v) {

        // First, dismiss the dialog.
        ActionModalPopup.INSTANCE.dismiss(true);

        // Both buttons dismiss the modal first. Only the open button goes on to open the URL.
        if (v == mOpenButton) {
            Context context = v.getContext();
            // The URL is checked again at click time, as the button may exist without one if
            // getView() returned early.
            if (context == null || TextUtils.isEmpty(mPromotionAnnouncement.getUrl())) {
                ViggleLog.logError("PromotionModalView", "Context is not valid or action URL is not valid, that's why cannot open promotion URL");
                return;
            }

            // Open the promotion URL after a short delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    IntentUtil.openUrl(context, mPromotionAnnouncement.getUrl());
                }
            }, 100);

            // The flag is stored at once, before the delayed URL open runs.
            PreferencesController.UserBooleanPreferences.HAS_USER_OPENED_VIGGLE_TV.setValue(context, true);
        }
    }

    /**
     * A class to map and store the promotion type from the JSON returned.
     */
    private class PromotionType implements Serializable {

        /**
         * The unique serial version ID for this class type.
         */
        private static final long serialVersionUID = 4506015905928698445L;

        /**
         * The flag to distinguish the type of promotion received.
         */
        @SerializedName("is_giveaway_promotion")
        public boolean isGiveawayPromotion;

        /**
         * The description of the promotion.
         */
        @SerializedName("description")
        public String description;

        /**
         * An optional disclaimer for giveaway promotions.
         */
        @SerializedName("disclaimer")
        public String disclaimer;
    }
}
