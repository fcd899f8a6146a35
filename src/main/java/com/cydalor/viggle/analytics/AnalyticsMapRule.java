package com.cydalor.viggle.analytics;

import java.util.List;

/**
 * One mapping of an automated event key to a tracking name, read from the analytics map. A rule
 * with comparisons applies only when the event parameters match them, combined as its
 * comparisonType says; a rule without comparisons always applies.
 */
class AnalyticsMapRule {

    /**
     * How the comparisons of a rule are combined: all must match (AND), one must match (OR), or
     * none are checked (NONE).
     */
    enum ComparisonType {
        AND,
        OR,
        NONE
    }

    /**
     * A parameter key and the value it must have.
     */
    static class Entry<K, V> {
        final K key;
        final V value;

        Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    String trackName = null;

    ComparisonType comparisonType = ComparisonType.NONE;

    List<Entry<String, String>> comparisions = null;

    /**
     * True when the rule has comparisons to check against the event parameters.
     */
    boolean shouldCompareTrackingParameters() {
        return comparisonType != null && comparisions != null && !comparisions.isEmpty();
    }
}
