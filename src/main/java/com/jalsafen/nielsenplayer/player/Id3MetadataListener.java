/*
 * Scans each metadata batch from the player for ID3 PRIV frames whose owner begins with the
 * Nielsen domain, and passes that owner string to NielsenManager.sendId3. Null entries, other
 * frame types and other owners are ignored.
 */
package com.jalsafen.nielsenplayer.player;

import android.text.TextUtils;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.util.PerkLogger;

class Id3MetadataListener implements MetadataRenderer.Output {

    private static final String TAG = "NielsenPlayer_" + Id3MetadataListener.class.getSimpleName();

    private void handleId3Frame(PrivFrame frame) {
        final String OWNER = frame.owner;
        PerkLogger.d(TAG, "ID3 tag received: " + OWNER);

        // TextUtils.isEmpty is also true for null, so frames without an owner stop here.
        if (TextUtils.isEmpty(OWNER)) {
            return;
        }

        if (!OWNER.startsWith("www.nielsen.com")) {
            return;
        }

        // Dropped with only a log line if the SDK has not yet reported that it is initialized.
        NielsenManager.INSTANCE.sendId3(OWNER);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        PerkLogger.d(TAG, "Metadata received: " + metadata);

        if (metadata == null || metadata.length() == 0) {
            return;
        }

        final int STAT_INDEX = 0;
        for (int index = STAT_INDEX; index < metadata.length(); index++) {
            final Metadata.Entry ENTRY = metadata.get(index);

            if (ENTRY == null) {
                continue;
            }

            if (ENTRY instanceof PrivFrame) {
                handleId3Frame((PrivFrame) ENTRY);
            }
        }
    }
}
