/*
 * Graph API field and parameter names, sent lowercased; for example FIRST_NAME becomes first_name.
 */
package com.cydalor.viggle.controller.social.facebook;

/*package*/ enum GraphObjectKey {
    EMAIL,
    BIRTHDAY,
    DATA,
    FIELDS,
    FIRST_NAME,
    GENDER,
    HEIGHT,
    LAST_NAME,
    MESSAGE,
    PICTURE,
    REDIRECT,
    TYPE,
    URL,
    WIDTH
}
