/*
 * Maps each game type to the points-type key string it carries in pointsType. Callers read the
 * public final field directly; the value is fixed per constant when the enum is initialised.
 */
package com.cydalor.viggle.vapp;

/**
 * All of the VAPP game types with their associated points.
 */
public enum VAPPGameType {
    VIGGLE_LIVE("VIGGLE_LIVE_PLAY"),
    VIGGLE_TRIVIA("VIGGLE_TRIVIA_PLAY"),
    BACHELORETTE("BACHELORETTE_PLAY"),
    STREAK("STREAK_PLAY"),
    WORD_SCRAMBLE("WORD_SCRAMBLE_PLAY"),
    POLL("POLL_PLAY"),
    QUIZ("QUIZ_PLAY"),
    PICKEM("PICKEM_PLAY"),
    QUEST_GREEN("QUEST_GREEN_PLAY"),
    QUEST_BLUE("QUEST_BLUE_PLAY"),
    QUEST_ORANGE("QUEST_ORANGE_PLAY"),
    QUEST_PEACH("QUEST_PEACH_PLAY"),
    QUEST_RED("QUEST_RED_PLAY");

    /**
     * Points-type key for this game, formed as the constant's name followed by "_PLAY", e.g. QUIZ
     * holds "QUIZ_PLAY".
     */
    public final String pointsType;

    private VAPPGameType(String pointsType)
    {
        this.pointsType = pointsType;
    }
}
