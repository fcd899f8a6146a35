/*
 * Formats a message with MessageFormat after escaping its apostrophes so they appear literally. It
 * returns the original message when the message is empty, has no placeholders or cannot be parsed
 * or formatted. It returns null when the number of arguments does not match the number of
 * placeholders.
 */
package com.cydalor.viggle.util;

import android.text.TextUtils;

import java.text.MessageFormat;

public class StringUtils {

    public static String getFormattedMessage(String message, Object... arguments) {

        if (TextUtils.isEmpty(message)) {
            ViggleLog.logError("StringUtils", "Invalid string is passed for creating a formatted message.");
            return message;
        }

        String formattedMessage = null;

        /**
         * Already doubled single quotes are collapsed first, then every single quote is doubled,
         * so that MessageFormat treats each apostrophe as a literal character.
         */
        String singleQuotesReplacedString = message.replace("''", "'").replace("'", "''");

        try {

            // For example, "Don't {0}" becomes the pattern "Don''t {0}", and formatting it with
            // "x" gives "Don't x".
            MessageFormat messageFormat = new MessageFormat(singleQuotesReplacedString);

            // Counts format elements, not distinct indexes. For example, "{0} and {0}" has two
            // elements, so it needs two arguments.
            int numberOfElements = messageFormat.getFormats().length;

            if (numberOfElements > 0) {

                // Empty varargs arrive as an empty array, which fails this check whenever the
                // pattern has placeholders.
                if ((arguments == null) || (arguments.length != numberOfElements)) {
                    ViggleLog.logError("StringUtils", "Invalid arguments are passed for formatted message.");
                    return null;
                }

                for (int i = 0; i < numberOfElements; ++i) {
                    if (arguments[i] == null) {
                        // Writes into the caller's array when one was passed in, and only at
                        // indexes below the element count.
                        arguments[i] = "null";
                    }
                }

                formattedMessage = messageFormat.format(arguments);

            } else {
                // Returns the original text, not the version with escaped quotes.
                return message;
            }

        } catch (IllegalArgumentException e) {
            // Raised for unparsable patterns, such as an unmatched brace, or for an argument of
            // the wrong type, such as text for {0,number}.
            ViggleLog.logErrorWithCause("StringUtils", "Message cannot be created because of illegal arguments.", e);
            return message;
        }

        return formattedMessage;
    }

}
