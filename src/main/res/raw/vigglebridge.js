javascript:(function () {
    var token = '%s';
    if (window.VAPP && window.VAPP.token === token) {
        return;
    }
    var callbacks = {};
    var nextCallbackId = 0;
    var VAPP = {
        token: token,
        call: function (request, parameters, callback) {
            var callbackName = '';
            if (typeof callback === 'function') {
                nextCallbackId = nextCallbackId + 1;
                callbackName = 'vappCallback' + nextCallbackId;
                callbacks[callbackName] = callback;
            } else if (typeof callback === 'string') {
                callbackName = callback;
            }
            var allParameters = [callbackName].concat(parameters || []);
            if (!window.JSInterface || typeof window.JSInterface[request] !== 'function') {
                VAPP.handleMessageFromVApp({request: request, parameters: allParameters, status: 'error', error: 'Request is not supported: ' + request});
                return;
            }
            window.JSInterface[request](JSON.stringify({request: request, token: token, parameters: allParameters}));
        },
        handleMessageFromVApp: function (response) {
            var message = (typeof response === 'string') ? JSON.parse(response) : response;
            var parameters = message.parameters || [];
            var callbackName = (parameters.length > 0) ? parameters[0] : null;
            var callback = callbackName ? (callbacks[callbackName] || window[callbackName]) : null;
            if (typeof callback === 'function') {
                callback(message);
            }
            if (typeof VAPP.onMessage === 'function') {
                VAPP.onMessage(message);
            }
        }
    };
    window.VAPP = VAPP;
VAPP.backPressHandler = null;
    VAPP.setBackPressHandler = function (handler) {
        VAPP.backPressHandler = handler;
    };
    VAPP.onBackPressed = function () {
        var handled = (typeof VAPP.backPressHandler === 'function') && (VAPP.backPressHandler() === true);
        if (window.JSInterface && typeof window.JSInterface.onBackPressEventResult === 'function') {
            window.JSInterface.onBackPressEventResult(handled);
        }
        return handled;
    };
    if (typeof window.onVAPPReady === 'function') {
        window.onVAPPReady(VAPP);
    }
})()
