package com.cyderel.masterofkungfu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CorreccionesTest {
	@Test
	public void soloUnRecordNuevoMuestraHighScoreYSeGuarda() {
		Partida p = new Partida().jugar().morir();
		game.score = 2500;
		p.toque(400, 450).frames(2);
		assertEquals("High Score!", game.mensajeError);
		assertTrue(game.mensajeErrorTiempo > 0);
		assertEquals(2500, p.actividad.leerRecord_seguro(0));

		// A lower score shows no message and leaves highscore alone.
		p.jugar().morir();
		game.score = 1000;
		p.toque(400, 450).frames(2);
		assertEquals(0, game.mensajeErrorTiempo);
		assertEquals(2500, game.highscore);

		// Atrás a media partida y volver a abrir: la actividad nueva sale de la partida al menú
		p.jugar();
		game.score = 4000;
		p.control.pause().stop().destroy();
		// The new activity reports and stores the score of the game left mid-play.
		Robolectric.buildActivity(engine.class).setup();
		assertEquals("High Score!", game.mensajeError);
		assertTrue(game.mensajeErrorTiempo > 0);
		assertEquals(4000, p.actividad.leerRecord_seguro(0));
	}

	// La fila 432 lleva línea de barrido (cada 3 filas) y la 431 no; el botón PLAY ocupa las dos
	private static int oscurecido(Partida p, int y) {
		return Color.green(p.frame.getPixel(270, y - 1)) - Color.green(p.frame.getPixel(270, y));
	}

	@Test
	public void elCrtPasaPorOnCrtPlusYOffYSuCapaSigueAlAjuste() {
		Partida p = new Partida().frames(40).toque(65, 220).toque(65, 220);
		assertEquals("CRT Monitor OFF", game.mensajeError);
		// With CRT off the two rows are the same.
		assertEquals(0, oscurecido(p, 432));
		p.toque(65, 220);
		assertEquals("CRT Monitor ON", game.mensajeError);
		assertTrue(oscurecido(p, 432) > 20);
		// In plain CRT mode (400,301) is black; CRT+ puts red there.
		assertEquals(Color.BLACK, p.frame.getPixel(400, 301));
		p.toque(65, 220);
		assertEquals("CRT+ Monitor ON", game.mensajeError);
		assertTrue(Color.red(p.frame.getPixel(400, 301)) > 0);
		p.toque(65, 220);
		assertEquals("CRT Monitor OFF", game.mensajeError);
		assertEquals(0, game.crtFXint);

		// en juego, las líneas cubren la zona de juego (suelo en y 308..331) y no el panel de control
		p.toque(65, 220).toque(400, 450).frames(5);
		// Row 309 has a scan line and 310 does not; rows 345 and 346 in the panel must match.
		int suelo = p.frame.getPixel(600, 310), sueloConLinea = p.frame.getPixel(600, 309);
		assertTrue(Color.red(suelo) > Color.red(sueloConLinea) + 20);
		assertEquals(p.frame.getPixel(400, 346), p.frame.getPixel(400, 345));
	}

	@Test
	public void unJefeVivoAlPerderNoPasaSuBarraALaPartidaSiguiente() throws Exception {
		Partida p = new Partida().jugar().completarPlanta().toque(400, 450).ticks(60).tocar(MotionEvent.ACTION_DOWN, 215, 385);
		// Waits up to 1500 ticks, 12 at a time, for the boss to appear.
		for (int i = 0; i < 1500 && !game.bossCreado; i += 12) p.ticks(12);
		p.tocar(MotionEvent.ACTION_UP, 215, 385).morir();
		assertTrue(game.bossVida > 0);
		p.toque(400, 450).jugar().tocar(MotionEvent.ACTION_DOWN, 85, 385);
		// Immunity lets the hero reach the floor-1 boss of the new game.
		game.inmunidadHeroe = 100000;
		for (int i = 0; i < 1500 && !game.bossCreado; i += 12) p.ticks(12);
		p.frames(1);
		// A bossVida left over from the lost game would show up here and as a green bar at
		// (720,35).
		assertEquals(0, game.bossVida);
		int barra = p.frame.getPixel(720, 35);
		assertFalse(Color.green(barra) > 150 && Color.red(barra) < 60);
	}

	@Test
	public void reglasDelBucle() throws Exception {
		Partida p = new Partida().jugar();
		// tras una pausa larga solo se recuperan 200 ms: 12 ticks de 17 ms
		int ciclos = game.contadorCiclos;
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		p.actividad.miVista.draw(new Canvas(p.frame));
		assertEquals(ciclos + 12, game.contadorCiclos);
		// la reserva de 100 elementos deja caer las peticiones que no caben
		for (int i = 0; i < 150; i++) game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 21, 1000, 5000, 0, 0, 0, 0, 0, 0, true);
		assertEquals(100, Partida.enemigos(21).size());
		// A frame with the pool full must draw without throwing.
		p.frames(1);
	}
}
