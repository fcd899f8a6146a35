package com.cydalor.viggle.model;

import android.content.Context;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents the reminders response object payload.
 */
public class Reminders extends AModel {

    /**
     * Payload for the reminders response. It can hold both legacy and current reminder lists.
     */
    private static final long serialVersionUID = 6797160007614334130L;

    @SerializedName("reminders")
    private List<BroadcastData> reminders;

    @SerializedName("new_reminders")
    private List<BroadcastDetails> newReminders;

    /**
     *  Method that returns a list of broadcasts that have been
     *  marked by the user for reminding purposes. Legacy reminders are
     *  converted and the result is stored in the preferences.
     *
     *  @param context  The context of the caller.
     *  @return  Returns a list of broadcasts.
     */
    public List<BroadcastDetails> getReminders(Context context) {
        // Legacy entries are converted only when present. Afterwards the legacy list is cleared
        // and the result is saved, so the conversion runs once per stored payload.
        if(this.reminders != null && !this.reminders.isEmpty()) {
            if(this.newReminders == null) {
                // Converted entries are appended after any current reminders already present.
                this.newReminders = new ArrayList<>(this.reminders.size());
            }

            for(BroadcastData broadcast : this.reminders) {
                // Null legacy entries are skipped, not converted.
                if(broadcast == null) {
                    continue;
                }

                // Each getter here may derive and cache its value. Start and end times are parsed
                // from the raw strings, and the end time can come from start plus duration.
                Network network = new Network(broadcast.getNetworkName(), broadcast.getChannel());
                BroadcastDetails newBroadcast
                        = new BroadcastDetails(broadcast.getConnectorId(),
                                               broadcast.getProgramTitle(),
                                               broadcast.getShowImageUrl(),
                                               broadcast.getStartTime(),
                                               broadcast.getEndTime(),
                                               broadcast.getDuration(),
                                               network);
                this.newReminders.add(newBroadcast);
            }
            // Cleared before serializing so the saved JSON holds only "new_reminders". The next
            // load then skips this branch.
            this.reminders = null;

            Gson gson = new Gson();
            String remindersJson = gson.toJson(this);
            // Writes the whole object, current reminders included, over the stored preference.
            PreferencesController.UserStringPreferences.TV_SHOW_REMINDERS.setValue(context, remindersJson);
        }
        // Null when neither list was supplied.
        return this.newReminders;
    }

    public Reminders() { }

    public Reminders(List<BroadcastDetails> reminders) {
        this.newReminders = reminders;
    }
}
