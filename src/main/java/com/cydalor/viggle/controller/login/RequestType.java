/*
 * Names the two request kinds, login and registration.
 */
package com.cydalor.viggle.controller.login;

enum RequestType {
    LOGIN,
    REGISTRATION
}
