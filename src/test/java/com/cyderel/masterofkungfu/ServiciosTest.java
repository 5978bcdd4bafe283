/*
 * Checks the menu's service buttons at x 735: the privacy button opens a web page, Play Games
 * signs in and out, and its leaderboard opens only while signed in. Scores are submitted at game
 * over only while signed in, and an ad loaded during play is shown once between floors.
 */
package com.cyderel.masterofkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.google.android.gms.games.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiciosTest {
	@Test
	public void elBotonDePrivacidadAbreLaPolitica() {
		Partida partida = new Partida().frames(40).toque(735, 380);
		// The page opens as a VIEW intent with the policy address as its data.
		Intent abierta = shadowOf(partida.actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abierta.getAction());
		assertEquals("https://privacy.example/policy/", abierta.getDataString());
	}

	@Test
	public void playGamesEntraMuestraLaClasificacionYRecibeElRecord() {
		// Leaderboards.submitted is static and outlives other tests, so it is emptied first.
		Leaderboards.submitted.clear();
		Partida partida = new Partida().frames(40).toque(735, 220);
		// Before signing in, the leaderboard button starts nothing.
		assertNull(shadowOf(partida.actividad).getNextStartedActivity());
		partida.toque(735, 140);
		assertTrue(partida.actividad.mGoogleApiClient.isConnected());
		int salir = partida.frame.getPixel(680, 142), clasificacion = partida.frame.getPixel(680, 221);
		// Once signed in, the button at y 142 no longer leans blue and the one at y 221 leans red.
		assertTrue(Math.abs(Color.red(salir) - Color.blue(salir)) < 20);
		assertTrue(Color.red(clasificacion) > Color.blue(clasificacion) + 80);
		partida.toque(735, 220);
		assertEquals(Leaderboards.ACTION_SHOW, shadowOf(partida.actividad).getNextStartedActivity().getAction());

		partida.jugar().morir();
		game.score = 1234;
		partida.toque(400, 450).frames(2);
		assertEquals(Long.valueOf(1234), Leaderboards.submitted.get(Leaderboards.submitted.size() - 1));

		partida.toque(735, 140);
		assertFalse(partida.actividad.mGoogleApiClient.isConnected());
		int hechos = Leaderboards.submitted.size();
		partida.jugar().morir();
		game.score = 5000;
		partida.toque(400, 450).frames(2);
		assertEquals(5000, game.highscore);
		// After signing out, the new 5000 record is kept locally but nothing more is submitted.
		assertEquals(hechos, Leaderboards.submitted.size());
	}

	@Test
	public void elContadorCargaUnAnuncioQueSeMuestraEntrePlantas() throws Exception {
		Partida partida = new Partida().jugar();
		// Partida sets contadorAnuncios to 5400, so by the time play starts an ad is loaded but
		// not yet shown.
		assertTrue(partida.actividad.anuncioCargado);
		assertEquals(0, partida.actividad.anuncio.shown);
		partida.completarPlanta().toque(400, 450).frames(2);
		assertEquals(1, game.subNivelg);
		assertEquals(1, partida.actividad.anuncio.shown);
		// The showing between floors is counted once and clears anuncioCargado.
		assertFalse(partida.actividad.anuncioCargado);
	}
}
