/*
 * Checks startup and the step from menu to play: sprites, font and menu music are loaded, the menu
 * buttons are drawn in their colours, each frame advances one tick, and a tap below the menu
 * starts floor 1 with the pad side chosen in the menu.
 */
package com.cyderel.masterofkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {
	@Test
	public void elArranqueCargaTodoYMuestraElMenu() {
		Partida partida = new Partida().frames(60);
		engine e = partida.actividad;
		for (int i = 0; i <= 242; i++) {
			// Indices 136 to 138, 219 and 238 to 241 are not required to be loaded.
			if ((i < 136 || i > 138) && i != 219 && (i < 238 || i > 241)) assertNotNull("sprite " + i, e.sprites[i]);
		}
		assertNotNull(engine.MiColor.getTypeface());
		assertTrue(e.musica[1].isPlaying());
		assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
		int play = partida.frame.getPixel(270, 431);
		assertTrue(Color.green(play) > Color.red(play) + 50 && Color.green(play) > Color.blue(play) + 50);
		int entrar = partida.frame.getPixel(680, 142);
		assertTrue(Color.blue(entrar) > Color.red(entrar) + 80);
		int ciclos = game.contadorCiclos;
		partida.frames(3);
		assertEquals(ciclos + 3, game.contadorCiclos);
	}

	@Test
	public void unToqueBajoElMenuEmpiezaLaPlanta1ConElPadElegido() {
		Partida partida = new Partida().frames(40).toque(65, 300).toque(400, 450);
		assertEquals(game.EstadoJuegoJugando, game.estadoJuego);
		assertEquals(0, game.nivelg);
		assertEquals(0, game.subNivelg);
		assertEquals(100, game.vida);
		assertEquals(0, game.score);
		assertEquals(650, game.PADX);
		assertEquals(250, game.PADX2);
		// 585 is 650 minus 65, the left arrow of the pad when PADX is 650.
		partida.tocar(android.view.MotionEvent.ACTION_DOWN, 585, 385).frames(5);
		assertTrue(game.irIzq);
	}
}
