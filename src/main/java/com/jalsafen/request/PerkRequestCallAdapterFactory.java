/*
 * Retrofit call adapter factory that claims service methods returning PerkRequest<X> and wraps
 * each Retrofit Call in a PerkRequestImpl. It tells Retrofit to parse the body as PerkResponse<X>
 * by building that parameterized type on the fly. It also hands the raw class of X and Retrofit's
 * callback executor to the wrapper.
 */
package com.jalsafen.request;

import com.jalsafen.request.model.Data;
import com.jalsafen.util.PerkLogger;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

class PerkRequestCallAdapterFactory extends CallAdapter.Factory {

    private static final String TAG = PerkRequestCallAdapterFactory.class.getSimpleName();

    @Override
    public CallAdapter<PerkResponse<?>, PerkRequest<?>> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {

        // Any return type other than PerkRequest makes this method return null, so Retrofit tries
        // the next factory.
        Class<?> rawType = getRawType(returnType);
        if (PerkRequest.class != rawType) {
            // Return null so that other factories in the list can be used to handle
            // the type that we don't handle.
            return null;
        }

        // Make sure the type is passed to the Retrofit call.
        if (!(returnType instanceof ParameterizedType)) {
            // A raw PerkRequest with no type argument is rejected while the service method is
            // being set up, not when it is called.
            throw new IllegalStateException("PerkRequest must have generic type (e.g., PerkRequest<PerkResponse<AuthorisedSession>>)");
        }

        // Wrap the generic type of PerkRequest inside the PerkResponse type.
        Type type = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Raw class of X; for PerkRequest<List<String>> this is List, which passes the check
        // below.
        final Class perkResponseClass = getRawType(type);
        if (!List.class.isAssignableFrom(perkResponseClass) && !Data.class.isAssignableFrom(perkResponseClass)) {
            throw new IllegalStateException("Perk Request generic type should be an instance of java.util.List or com.jalsafen.request.model.Data");
        }
        // Retrofit deserializes the body with this type, so X is read inside a PerkResponse
        // wrapper, e.g. PerkRequest<List<String>> is parsed as PerkResponse<List<String>>.
        final Type perkResponseType = new ParameterizedType() {
            @Override
            public Type getRawType() {
                return PerkResponse.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return new Type[] { type };
            }
        };

        // Callback executor used to deliver results to the request listeners.
        final Executor callbackExecutor = retrofit.callbackExecutor();
        // The executor captured above may be null; the wrapper then delivers results on the main
        // thread.
        return new CallAdapter<PerkResponse<?>, PerkRequest<?>>() {
            @Override
            public Type responseType() {
                return perkResponseType;
            }

            @Override
            public PerkRequest<?> adapt(Call<PerkResponse<?>> call) {
                return wrapCall(call);
            }

            public PerkRequest<?> wrapCall(Call<PerkResponse<?>> call) {
                // A null call is logged and gives a null PerkRequest instead of an exception.
                if (call == null) {
                    PerkLogger.e(TAG, "Call returned in the call ada");
                    return null;
                }
                // The raw response class lets the wrapper build the error-body type and check the
                // NullableData annotation.
                return new PerkRequestImpl<>(call, callbackExecutor, perkResponseClass);
            }
        };
    }
}
