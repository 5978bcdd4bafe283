// Stand-in for the Play Games client of Google Play services, which no registry reached here
// serves. Sign-in is not rebuilt: connect() signs in at once, with no account and no network.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean conectado;

	public void connect() {
		conectado = true;
	}

	public void disconnect() {
		conectado = false;
	}

	/**
	 * True at once, unlike asynchronous Play services.
	 */
	public boolean isConnected() {
		return conectado;
	}
}
