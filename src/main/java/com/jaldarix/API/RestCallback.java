/*
 * Base for Retrofit callbacks that converts every RetrofitError into a RestError before passing it
 * to the subclass's failure(RestError).
 */
package com.jaldarix.API;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class RestCallback<T> implements Callback<T> {

	@Override
	public void failure(RetrofitError retrofitError) {

		// Network errors get a fixed message, in French when the device's country is FR.
		if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
			String message = "";
			if (Locale.getDefault().getCountry().equals("FR"))
				message = "Cette application a besoin d'une connexion internet pour fonctionner, veuillez vous connecter à internet.";
			else
				message = "Please connect to network and retry";
			failure(new RestError(message));
		} else {
			// Other errors parse the response body as a RestError; a null result falls back to the
			// exception's message.
			RestError restError = (RestError) retrofitError.getBodyAs(RestError.class);
	        if (restError != null) {
	            failure(restError);
	        }
	        else {
	            failure(new RestError(retrofitError.getMessage()));
	        }
		}
	}

	public abstract void failure(RestError error);

}
