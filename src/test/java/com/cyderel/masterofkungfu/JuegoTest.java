/*
 * Plays the game by touch: the pad walks, crouches and jumps, kicks and punches work standing,
 * crouched and in the air, enemies of several floors appear and move, hits score and hurt, bosses
 * end floors until the stage rises, and losing all health returns to the menu with the record
 * kept. The arrows sit 65 to either side of the pad centre, at x 85 and 215.
 */
package com.cyderel.masterofkungfu;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JuegoTest {
	// Pad a la izquierda (PADX 150, PADY 385), patada en x 550 y puño en x 700
	@Test
	public void elPadYLosBotonesMuevenAlHeroeDePieAgachadoYEnElAire() {
		Partida p = new Partida().jugar();
		float x = game.xHeroe;
		p.tocar(ACTION_DOWN, 215, 385).frames(10);
		// Ten ticks holding the right arrow move the hero 40, which is 4 units per tick.
		assertEquals(x + 40, game.xHeroe, 0.01);
		p.tocar(ACTION_UP, 215, 385);
		assertFalse(game.irDer);
		p.toque(550, 404);
		// The kick gives action 1; the 20 frames that follow let it end before the punch gives
		// action 2.
		assertEquals(1, game.tipoAccionHeroe);
		p.frames(20).toque(700, 404);
		assertEquals(2, game.tipoAccionHeroe);

		p.frames(10).tocar(ACTION_DOWN, 150, 450).frames(2);
		// Holding the pad below its centre crouches the hero, which shows as frame 8.
		assertEquals(8, game.frameHeroe);
		p.segundoDedo(true, 150, 450, 550, 404).frames(1);
		// A second finger on kick or punch while crouched gives actions 3 and 4.
		assertEquals(3, game.tipoAccionHeroe);
		p.segundoDedo(false, 150, 450, 550, 404).frames(20);
		assertTrue(game.irAba);
		p.segundoDedo(true, 150, 450, 700, 404).frames(1);
		assertEquals(4, game.tipoAccionHeroe);
		p.segundoDedo(false, 150, 450, 700, 404).frames(12).tocar(ACTION_UP, 150, 450);
		assertFalse(game.irAba);

		p.toque(150, 320);
		// Tapping above the pad centre jumps; kick and punch in the air give actions 5 and 6, and
		// 60 frames later the hero is back on the ground.
		assertTrue(game.yHeroe < game.ALTURA_SUELO);
		p.toque(550, 404);
		assertEquals(5, game.tipoAccionHeroe);
		p.frames(60).toque(150, 320).toque(700, 404);
		assertEquals(6, game.tipoAccionHeroe);
		p.frames(60);
		assertEquals(game.ALTURA_SUELO, game.yHeroe, 0.01);
	}

	@Test
	public void alAvanzarSalenLosEnemigosDeCadaPlantaYSeMueven() throws Exception {
		Partida p = new Partida().jugar().tocar(ACTION_DOWN, 85, 385);
		// Waits at most 1500 ticks, 12 at a time, for the first type 1 enemy.
		for (int i = 0; i < 1500 && Partida.enemigos(1).isEmpty(); i += 12) p.ticks(12);
		float x = Partida.enemigos(1).get(0)[0];
		p.frames(2);
		assertTrue(Partida.enemigos(1).get(0)[0] != x);

		p.tocar(ACTION_UP, 85, 385).completarPlanta().toque(400, 450).ticks(60).tocar(ACTION_DOWN, 215, 385);
		for (int i = 0; i < 1500 && Partida.enemigos(5).isEmpty() && Partida.enemigos(6).isEmpty(); i++) p.frames(1);
		float[] jarron = Partida.enemigos(5).isEmpty() ? Partida.enemigos(6).get(0) : Partida.enemigos(5).get(0);
		p.frames(2);
		float[] luego = Partida.enemigos(5).isEmpty() ? Partida.enemigos(6).get(0) : Partida.enemigos(5).get(0);
		// On floor 2 a type 5 or 6 enemy appears, and its y grows over two frames.
		assertTrue(luego[1] > jarron[1]);

		p.tocar(ACTION_UP, 215, 385).completarPlanta().toque(400, 450).ticks(60).completarPlanta().toque(400, 450);
		assertEquals(3, game.subNivelg);
		p.ticks(60).tocar(ACTION_DOWN, 215, 385);
		// On floor 4, 21 frames after the first type 21 enemy, there is exactly one enemy of type
		// 21 and one of type 22.
		for (int i = 0; i < 1500 && Partida.enemigos(21).isEmpty(); i++) p.frames(1);
		p.tocar(ACTION_UP, 215, 385).frames(21);
		assertEquals(1, Partida.enemigos(21).size());
		assertEquals(1, Partida.enemigos(22).size());
	}

	@Test
	public void losGolpesMatanYPuntuanYLosDelEnemigoQuitanVida() throws Exception {
		Partida p = new Partida().jugar();
		// quieto (vx 0) y sin atacar (d2 100) a 80 delante del héroe, que mira a la izquierda
		game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 1, 1000, (int) game.xHeroe - 80, (int) game.ALTURA_SUELO, 0, 0, 0, 100, 0, true);
		// The kick kills the enemy placed 80 ahead, scoring 330 and costing no health.
		p.toque(550, 404).frames(20);
		assertTrue(Partida.enemigos(1).isEmpty());
		assertEquals(330, game.score);
		assertEquals(100, game.vida);
		game.creaElemento(0, game.SUPERTIPO_ENEMIGO, 4, 1000, (int) game.xHeroe - 150, (int) game.ALTURA_SUELO - 70, 7, 0, 0, 0, 0, true);
		p.frames(30);
		// The type 4 enemy placed 150 ahead and 70 above the ground takes 6 health within 30
		// frames.
		assertEquals(94, game.vida);
		p.frames(30);
		// At 94 health the bar is green at 90 past its start and red at 97.
		int barra = p.frame.getPixel(75 + 90, 36), fondo = p.frame.getPixel(75 + 97, 36);
		assertTrue(Color.green(barra) > Color.red(barra) && Color.red(fondo) > Color.green(fondo));
	}

	@Test
	public void alFondoSaleElJefeYSinEnemigosSeCompletaLaPlantaHastaSubirDeFase() throws Exception {
		Partida p = new Partida().jugar().tocar(ACTION_DOWN, 85, 385);
		// de camino al jefe los enemigos no le quitan vida: cada planta nueva vuelve a poner la inmunidad a 0
		game.inmunidadHeroe = 100000;
		for (int i = 0; i < 1500 && !game.bossCreado; i += 12) p.ticks(12);
		assertFalse(Partida.enemigos(3).isEmpty());
		game.vida = 30;
		p.tocar(ACTION_UP, 85, 385).completarPlanta();
		// Completing a floor with 30 health leaves the hero at 80, so 50 is restored.
		assertEquals(80, game.vida);
		p.toque(400, 450);
		assertEquals(1, game.subNivelg);
		assertEquals(0, game.finDeNivel);
		game.inmunidadHeroe = 100000;
		p.ticks(60).tocar(ACTION_DOWN, 215, 385);
		for (int i = 0; i < 1500 && !game.bossCreado; i += 12) p.ticks(12);
		// Floor 2 ends with exactly one type 10 boss.
		assertEquals(1, Partida.enemigos(10).size());
		for (int planta = 2; planta <= 9; planta++) p.tocar(ACTION_UP, 215, 385).completarPlanta().toque(400, 450).ticks(60);
		assertEquals(9, game.subNivelg);
		p.completarPlanta().ticks(120);
		// Completing the tenth floor starts the final animation; a tap then opens stage 2 at its
		// first floor.
		assertTrue(game.animacionFinal > 0);
		p.toque(400, 450);
		assertEquals(1, game.nivelg);
		assertEquals(0, game.subNivelg);
		Field tick = game.class.getDeclaredField("MILISEGUNDOS_POR_CICLO");
		tick.setAccessible(true);
		// Reads the private tick length of 16 ms, while Partida draws its frames 17 ms apart.
		assertEquals(16, tick.getInt(null));
	}

	@Test
	public void sinVidaSeAcabaLaPartidaYUnToqueVuelveAlMenuConElRecord() {
		Partida p = new Partida().jugar().morir();
		assertEquals(0, game.vida);
		game.score = 2500;
		// The tap on the game-over screen and 40 frames reach the menu with 2500 as both the shown
		// and the stored record; white pixels on row 262 show that text is drawn there.
		p.toque(400, 450).frames(40);
		assertEquals(game.EstadoJuegoMenu1, game.estadoJuego);
		assertEquals(2500, game.highscore);
		assertEquals(2500, p.actividad.leerRecord_seguro(0));
		int blancos = 0;
		for (int x = 320; x < 480; x++) if (p.frame.getPixel(x, 262) == Color.WHITE) blancos++;
		assertTrue(blancos > 0);
	}
}
