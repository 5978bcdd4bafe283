package com.cyderel.masterofkungfu;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Ayuda de las pruebas y de Inicio: hace de anfitrión de engine como lo haría el dispositivo.
 * Registra los sonidos de res/raw como medios (Robolectric no decodifica audio), crea y reanuda la
 * actividad, mueve el reloj y dibuja cada frame, y toca la pantalla en coordenadas del juego
 * (la pantalla es de 800x480, así que coinciden con las del dispositivo).
 */
class Partida {
	ActivityController<engine> control;
	engine actividad;
	Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

	Partida() {
		// El juego guarda su estado en campos estáticos, que siguen vivos de una prueba a otra
		game.score = 0;
		game.ordenIrMenu1 = false;
		game.ordenIrJugando = false;
		game.ordenIrSubNivel = false;
		game.contadorAnuncios = 5400;
		// Sound players from an earlier test would make the mpSonido checks pass or fail wrongly.
		Arrays.fill(game.mpSonido, null);
		for (Field f : R.raw.class.getFields()) {
			try {
				// ShadowMediaPlayer looks media up by data source, so each raw resource is
				// registered under its resource URI.
				String fuente = "android.resource://com.cyderel.masterofkungfu/" + f.getInt(null);
				// Diez minutos: en ShadowMediaPlayer cada vuelta de la música en bucle deja mensajes que se acumulan
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fuente), new ShadowMediaPlayer.MediaInfo(600000, 0));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// Sin pausa, cada invalidate() de la vista adelanta el reloj un frame de Choreographer
		ShadowChoreographer.setPaused(true);
		// setup() runs create, start and resume, so the game has already had onResume.
		control = Robolectric.buildActivity(engine.class).setup();
		actividad = control.get();
	}

	/** Dibuja n frames, 17 ms cada uno: un tick por frame. */
	Partida frames(int n) {
		for (int i = 0; i < n; i++) {
			// The clock moves and pending tasks run before drawing, so processGame sees 17 ms
			// pass.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
			dibujar();
		}
		return this;
	}

	/** Deja correr unos ticks: 12 por frame, el máximo que processGame recupera de una vez. */
	Partida ticks(int n) {
		for (int i = 0; i < n; i += 12) {
			// 204 = 12*17. n rounds up to a multiple of 12: ticks(60) is 5 draws and ticks(13) is
			// 2.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(204));
			dibujar();
		}
		return this;
	}

	private void dibujar() {
		// Drawing into the test's own bitmap lets tests read pixels.
		actividad.miVista.draw(new Canvas(frame));
	}

	Partida tocar(int accion, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// The screen is 800x480, so game coordinates pass unchanged.
		MotionEvent e = MotionEvent.obtain(t, t, accion, x, y, 0);
		actividad.miVista.dispatchTouchEvent(e);
		e.recycle();
		return this;
	}

	/** Un segundo dedo (índice 1) que baja o sube en (x,y) mientras el primero sigue en (x0,y0). */
	Partida segundoDedo(boolean baja, int x0, int y0, int x, int y) {
		MotionEvent.PointerProperties[] dedos = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		dedos[1].id = 1;
		MotionEvent.PointerCoords[] puntos = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		puntos[0].x = x0;
		puntos[0].y = y0;
		puntos[1].x = x;
		puntos[1].y = y;
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT; index 1 is the second finger.
		int accion = (baja ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		long t = SystemClock.uptimeMillis();
		// Two pointers, with x and y precision 1.
		MotionEvent e = MotionEvent.obtain(t, t, accion, 2, dedos, puntos, 0, 0, 1, 1, 0, 0, 0, 0);
		actividad.miVista.dispatchTouchEvent(e);
		e.recycle();
		return this;
	}

	/** Un toque corto: dedo abajo, un frame, dedo arriba y otro frame. */
	Partida toque(int x, int y) {
		tocar(MotionEvent.ACTION_DOWN, x, y).frames(1);
		return tocar(MotionEvent.ACTION_UP, x, y).frames(1);
	}

	/** Del menú a la partida: el toque bajo el menú empieza la planta 1; el héroe entra andando 60 ticks. */
	Partida jugar() {
		return frames(40).toque(400, 450).ticks(60);
	}

	/** Los enemigos vivos del tipo dado, como {x, y} (el juego guarda la reserva en una clase privada). */
	static java.util.List<float[]> enemigos(int tipo) throws Exception {
		java.util.List<float[]> lista = new java.util.ArrayList<>();
		for (Object p : game.elemento) {
			if (campo(p, "creado").getBoolean(p) && campo(p, "supertipo").getInt(p) == game.SUPERTIPO_ENEMIGO
					&& campo(p, "tipo").getInt(p) == tipo) lista.add(new float[] { campo(p, "x").getFloat(p), campo(p, "y").getFloat(p) });
		}
		return lista;
	}

	static Field campo(Object p, String nombre) throws Exception {
		Field f = p.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f;
	}

	/** Sigue con el dedo en la flecha izquierda hasta que los enemigos acaban con el héroe y sale el fin de partida. */
	Partida morir() {
		tocar(MotionEvent.ACTION_DOWN, 85, 385);
		// Up to 30000 ticks, ending once finDePartida passes 100.
		for (int i = 0; i < 30000 && game.finDePartida <= 100; i += 12) ticks(12);
		return tocar(MotionEvent.ACTION_UP, 85, 385);
	}

	/**
	 * Camina hasta el fondo de la planta, donde sale su jefe, retirando a los enemigos cada 12 ticks
	 * como si el héroe ganara cada pelea (las de verdad las prueba JuegoTest), hasta que el fin de
	 * planta deja pasar un toque.
	 */
	Partida completarPlanta() throws Exception {
		// Even floors are walked left, odd floors right.
		int flecha = game.subNivelg % 2 == 0 ? 85 : 215;
		tocar(MotionEvent.ACTION_DOWN, flecha, 385);
		for (int i = 0; i < 6000 && game.finDeNivel <= 100; i += 12) {
			// Once the boss exists the arrow is lifted again every round.
			if (game.bossCreado) tocar(MotionEvent.ACTION_UP, flecha, 385);
			for (Object p : game.elemento) {
				if (campo(p, "supertipo").getInt(p) == game.SUPERTIPO_ENEMIGO) campo(p, "creado").setBoolean(p, false);
			}
			ticks(12);
		}
		return this;
	}

	void guardar(String nombre) throws Exception {
		try (FileOutputStream salida = new FileOutputStream(nombre)) {
			// PNG ignores the quality value.
			frame.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}

	String estado() {
		// Any state other than the menu reads as "playing".
		String pantalla = game.estadoJuego == game.EstadoJuegoMenu1 ? "menu" : "playing";
		return "screen=" + pantalla + " stage=" + (game.nivelg + 1) + " floor=" + (game.subNivelg + 1)
				+ " score=" + game.score + " health=" + game.vida + " highscore=" + game.highscore;
	}
}
