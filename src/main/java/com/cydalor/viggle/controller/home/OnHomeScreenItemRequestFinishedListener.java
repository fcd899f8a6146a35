/*
 * Holds the ResultBuilder that every home-screen request listener subclass reports to.
 */
package com.cydalor.viggle.controller.home;

abstract class OnHomeScreenItemRequestFinishedListener {

    final ResultBuilder resultBuilder;

    OnHomeScreenItemRequestFinishedListener(ResultBuilder resultBuilder) {
        this.resultBuilder = resultBuilder;
    }
}
