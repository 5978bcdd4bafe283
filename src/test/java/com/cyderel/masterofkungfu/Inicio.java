package com.cyderel.masterofkungfu;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * La salida del programa, con Robolectric como anfitrión (se corre solo cuando se nombra):
 *   mvn -B test -Dtest=Inicio -Dtoques="400,450,1000;700,300,2000"
 * Cada toque es x,y (coordenadas del juego, 800x480) y los ms que el dedo sigue en la pantalla;
 * después se suelta y se guarda el frame en target/inicio-N.png. Sin toques muestra el menú.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {
	@Test
	public void jugar() throws Exception {
		Partida partida = new Partida().frames(60);
		partida.guardar("target/inicio-0.png");
		System.out.println("0: " + partida.estado());
		String toques = System.getProperty("toques", "");
		int n = 0;
		for (String toque : toques.split(";")) {
			// An empty property splits into one blank item, so only the menu frame is saved.
			if (toque.isBlank()) continue;
			String[] v = toque.trim().split(",");
			// A malformed entry throws and ends the run.
			int x = Integer.parseInt(v[0].trim()), y = Integer.parseInt(v[1].trim());
			// Hold time becomes 17 ms frames, at least one: 1000 ms gives 58 frames and 10 ms
			// gives 1.
			partida.tocar(MotionEvent.ACTION_DOWN, x, y).frames(Math.max(1, Integer.parseInt(v[2].trim()) / 17));
			partida.tocar(MotionEvent.ACTION_UP, x, y).frames(1);
			partida.guardar("target/inicio-" + (++n) + ".png");
			System.out.println(n + ": " + partida.estado());
		}
	}
}
