/*
 * Compares two URLs part by part using Android's Uri parsing, and rebuilds a Uri with one query
 * parameter's value replaced. getEmptyStringState sorts each pair of parts as both empty, one
 * empty or neither empty, where null counts as empty. That sorting decides whether a part matches,
 * mismatches or needs a string comparison.
 */
package com.cydalor.viggle.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UrlUtils {

    /**
     * Method compares whether two URLs are same. Host, path segments, query and fragment are taken into consideration to tell whether same or not.
     * The query is compared as a whole string. If both URLs are empty they are the same; if either is empty while other is not then false is returned.
     *
     * @return flag specifying whether two URLs are same or not
     */
    public static boolean areSameUrl(String url1, String url2) {

        switch (getEmptyStringState(url1, url2)) {

            case ALL_EMPTY:
                return true;

            case SOME_EMPTY:
                return false;

            default:
                break;
        }

        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);

        String authority1 = uri1.getHost();
        String authority2 = uri2.getHost();

        // When both hosts are missing, the pair counts as matching and the comparison goes on.
        switch (getEmptyStringState(authority1, authority2)) {

            case SOME_EMPTY:
                return false;

            case NONE_EMPTY:

                if (!authority1.equals(authority2)) {
                    return false;
                }

                break;
            default:
                break;
        }

        List<String> pathSegments1 = uri1.getPathSegments();
        List<String> pathSegments2 = uri2.getPathSegments();

        if ((pathSegments1 != null) || (pathSegments2 != null)) {

            /** Either of them is not null */
            if ((pathSegments1 == null) || (pathSegments2 == null) || (pathSegments1.size() != pathSegments2.size())) {
                return false;
            } else {

                /** Both are not null and have same size */
                for (int i = 0; i < pathSegments1.size(); ++i) {
                    // Segments are compared in order, so /a/b and /b/a differ.
                    if (!TextUtils.equals(pathSegments1.get(i), pathSegments2.get(i))) {
                        return false;
                    }
                }
            }
        }

        String query1 = uri1.getQuery();
        String query2 = uri2.getQuery();

        switch (getEmptyStringState(query1, query2)) {

            case SOME_EMPTY:
                return false;

            case NONE_EMPTY:

                // The query is compared as a raw string, so ?a=1&b=2 and ?b=2&a=1 differ.
                if (!query1.equals(query2)) {
                    return false;
                }

                break;
            default:
                break;
        }

        String fragment1 = uri1.getFragment();
        String fragment2 = uri2.getFragment();

        switch (getEmptyStringState(fragment1, fragment2)) {

            case ALL_EMPTY:
                return true;

            case NONE_EMPTY:
                return fragment1.equals(fragment2);

            case SOME_EMPTY:
                return false;

            default:
                return true;
        }
    }

    /**
     * Returns the same Uri when the parameter is absent. Otherwise it rebuilds the query with
     * every other name's values kept, and the target appears once, carrying the new value.
     */
    public static Uri replaceQueryParameter(Uri uri, String parameterName, String parameterValue) {

        Set<String> parameterNames = uri.getQueryParameterNames();

        if ((parameterNames == null) || !parameterNames.contains(parameterName)) {
            return uri;
        }

        Set<String> parametersAdded = new HashSet<>();
        Uri.Builder uriBuilder = uri.buildUpon().clearQuery();

        for (String name : parameterNames) {

            if (TextUtils.equals(parameterName, name)) {
                // All values of the target collapse into one. For example, replacing a with 9 in
                // ?a=1&a=2&b=3 gives ?a=9&b=3.
                uriBuilder.appendQueryParameter(parameterName, parameterValue);
            } else {
                if (!parametersAdded.contains(name)) {
                    parametersAdded.add(name);

                    List<String> parameterValues = uri.getQueryParameters(name);

                    for (String value : parameterValues) {
                        uriBuilder.appendQueryParameter(name, value);
                    }
                }
            }
        }

        return uriBuilder.build();
    }

    /**
     * Null and "" both count as empty, so null and "" give ALL_EMPTY.
     */
    private static EmptyState getEmptyStringState(String string1, String string2) {
        boolean isEmpty1 = TextUtils.isEmpty(string1);
        boolean isEmpty2 = TextUtils.isEmpty(string2);

        if (isEmpty1 && isEmpty2) {
            return EmptyState.ALL_EMPTY;
        }

        if (isEmpty1 || isEmpty2) {
            return EmptyState.SOME_EMPTY;
        }

        return EmptyState.NONE_EMPTY;
    }

    private enum EmptyState {
        ALL_EMPTY,
        SOME_EMPTY,
        NONE_EMPTY
    }
}
