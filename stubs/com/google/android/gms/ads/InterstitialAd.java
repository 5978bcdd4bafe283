// Stand-in for the AdMob interstitial ad, which no registry reached here serves. No ad network
// is reached: loadAd() has an ad ready at once, and show() only counts the ads shown.
package com.google.android.gms.ads;

public class InterstitialAd {
	private boolean cargado;
	public int shown;

	public void loadAd() {
		cargado = true;
	}

	public boolean isLoaded() {
		return cargado;
	}

	/**
	 * Displays nothing, unlike AdMob.
	 */
	public void show() {
		if (cargado) shown++;
		cargado = false;
	}
}
