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
    }
