/*
 * Checks the four menu toggles at x 65 (y 60 sound, 140 music, 220 CRT, 300 pad mode): each tap
 * shows its message, the values hold in a newly built activity, music and jump effects follow
 * them, and a paused activity runs no ticks. Every test starts from a fresh Partida and waits 40
 * frames for the menu.
 */
package com.cyderel.masterofkungfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
	@Test
	public void cadaAjusteDelMenuCambiaYSobreviveAUnReinicio() {
		Partida partida = new Partida().frames(40).toque(65, 60);
		assertEquals("Sound Settings OFF", game.mensajeError);
		partida.toque(65, 140);
		assertEquals("Music Settings OFF", game.mensajeError);
		partida.toque(65, 220);
		assertEquals("CRT+ Monitor ON", game.mensajeError);
		partida.toque(65, 300);
		assertEquals("PAD MODE Changed", game.mensajeError);
		// The new activity runs onCreate and initGame again, and the asserts check that the
		// toggled values are still in force.
		partida.control.pause().stop().destroy();
		new Partida().frames(2);
		assertFalse(game.sonidoFX);
		assertFalse(game.musicaFX);
		// One tap from the default moves the CRT mode to 2, the CRT+ setting.
		assertEquals(2, game.crtFXint);
		assertEquals(1, game.controlFXint);
	}

	@Test
	public void elRecordGuardadoSoloSube() {
		engine e = new Partida().actividad;
		e.guardarRecord_seguro(0, 500);
		e.guardarRecord_seguro(0, 300);
		assertEquals(500, e.leerRecord_seguro(0));
		e.guardarRecord_seguro(0, 900);
		assertEquals(900, e.leerRecord_seguro(0));
	}

	@Test
	public void laMusicaSigueAlAjusteYLosEfectosAlSonido() {
		Partida partida = new Partida().frames(40);
		assertTrue(partida.actividad.musica[1].isPlaying());
		partida.toque(65, 140);
		assertFalse(partida.actividad.musica[1].isPlaying());
		partida.toque(65, 140);
		assertTrue(partida.actividad.musica[1].isPlaying());
		// salto: sonidoSalto es el efecto 11, con dos reproductores (22 y 23)
		partida.toque(400, 450).frames(70).toque(150, 320).frames(2);
		assertTrue(game.mpSonido[22] != null && game.mpSonido[22].isPlaying() || game.mpSonido[23] != null && game.mpSonido[23].isPlaying());

		// Sound is toggled off at y 60 before the jump; Partida clears every effect player, so
		// both jump players staying null shows that no effect was started.
		partida = new Partida().frames(40).toque(65, 60).toque(400, 450).frames(70).toque(150, 320).frames(2);
		// Confirms that the jump happened, so the null players can only mean silence.
		assertTrue(game.yHeroe < game.ALTURA_SUELO);
		assertTrue(game.mpSonido[22] == null && game.mpSonido[23] == null);
	}

	@Test
	public void enPausaNoAvanzaNingunTickYSeGuardanLosAjustes() {
		Partida partida = new Partida().frames(40).toque(65, 220);
		int ciclos = game.contadorCiclos;
		// While paused no frame advances a tick: ten drawn frames leave contadorCiclos unchanged.
		partida.control.pause();
		partida.frames(10);
		assertEquals(ciclos, game.contadorCiclos);
		assertFalse(partida.actividad.musica[1].isPlaying());
		// The CRT tap has stored 2 under "ajuste3" by the time of the pause.
		assertEquals(2, partida.actividad.getSharedPreferences("ajustes", Context.MODE_PRIVATE).getInt("ajuste3", -1));
		partida.control.resume();
		partida.frames(1);
		// One frame after resuming gives exactly one tick, so the time spent paused is not caught
		// up.
		assertEquals(ciclos + 1, game.contadorCiclos);
		assertTrue(partida.actividad.musica[1].isPlaying());
	}
}
