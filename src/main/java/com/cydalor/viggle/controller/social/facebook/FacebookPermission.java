package com.cydalor.viggle.controller.social.facebook;

/**
 * This class defines the Facebook permissions that the app may require from users.
 */
enum FacebookPermission {
    /**
     * Lowercased names are used as Facebook permission strings, for example EMAIL becomes "email".
     */
    EMAIL
}
