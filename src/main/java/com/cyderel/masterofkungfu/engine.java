/*
 * Hosts the game on Android. onCreate reads the screen size, opens the "ajustes" preferences,
 * builds the Play Games client when game.googleGames is set, initialises the game and installs a
 * view. Each onDraw of that view runs processGame and then invalidates, so one frame follows
 * another. The drawing helpers use engineCanvas, which only onDraw assigns, so when processGame
 * calls them they draw on the frame in progress. Text and shapes share the static MiColor paint
 * and sprites share pinturaSprites, so colour, alpha, filtering and colour filters stay in force
 * until set again.
 */
package com.cyderel.masterofkungfu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Leaderboards;

/**
 * Actividad de arranque: crea el juego, lo dibuja en cada frame y le pasa la entrada, los
 * ajustes, la música y los servicios de Play Games y de anuncios.
 */
public class engine extends Activity {
	static int AnchoDevice, AltoDevice;
	/**
	 * trValue maps a value on this 480-unit scale to device pixels, multiplying before dividing so
	 * integer division drops only the final fraction: on a 1080-pixel-high screen trValue(240) is
	 * 240*1080/480 = 540, and trValue(1) is 2.25 truncated to 2.
	 */
	static int AltoVirtualScreenDefined = 480;
	static boolean AplicacionVisible;
	static Paint MiColor;

	/**
	 * Valid indices run from 0 to 242, and loadSpritesHorizontal fills i through i+n-1, so that
	 * range must fit.
	 */
	static final int MAXSPRITES = 243;
	static final String LEADERBOARD = "highscores";

	game miGame;
	vista miVista;
	Canvas engineCanvas;
	Bitmap sprites[] = new Bitmap[MAXSPRITES];
	Paint pinturaSprites = new Paint();
	Matrix matriz = new Matrix();
	MediaPlayer musica[] = new MediaPlayer[4];
	SharedPreferences ajustes;

	GoogleApiClient mGoogleApiClient;
	InterstitialAd anuncio = new InterstitialAd();
	boolean anuncioCargado;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnchoDevice = getResources().getDisplayMetrics().widthPixels;
		AltoDevice = getResources().getDisplayMetrics().heightPixels;
		MiColor = new Paint();
		ajustes = getSharedPreferences("ajustes", MODE_PRIVATE);
		// When googleGames is false the client stays null, and the Play Games methods below use it
		// without a check, so calling them needs that flag set.
		if (game.googleGames) mGoogleApiClient = new GoogleApiClient();
		// The game is created and initialised before the view is installed, so the first onDraw
		// already finds miGame ready.
		miGame = new game(this);
		miGame.initGame();
		miVista = new vista(this);
		setContentView(miVista);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AplicacionVisible = true;
		miGame.controlMusica();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AplicacionVisible = false;
		miGame.finishGame();
		miGame.despuesDeFinishGame();
		stopMusic();
	}

	/**
	 * Cada dibujado avanza el juego hasta el reloj actual, pinta el frame y pide el siguiente.
	 */
	class vista extends View {
		vista(Context contexto) {
			super(contexto);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The canvas is stored before processGame so every drawing helper it calls targets
			// this frame's canvas; invalidate then asks for the next draw, which makes onDraw the
			// game loop.
			engineCanvas = canvas;
			miGame.processGame();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent evento) {
			return miGame.onTouch(evento);
		}

		@Override
		public boolean onTrackballEvent(MotionEvent evento) {
			return miGame.onTrackball(evento);
		}
	}

	long currentTime() {
		return SystemClock.uptimeMillis();
	}

	int trValue(int v) {
		return v*AltoDevice/AltoVirtualScreenDefined;
	}

	void setColor(int argb) {
		MiColor.setColor(argb);
	}

	void setColor(int a, int r, int g, int b) {
		MiColor.setARGB(a, r, g, b);
	}

	void setAlpha(int alpha) {
		pinturaSprites.setAlpha(alpha);
	}

	void setAntialias(boolean activo) {
		MiColor.setAntiAlias(activo);
	}

	void setBilinear(boolean activo) {
		pinturaSprites.setFilterBitmap(activo);
	}

	void setText(int tamano) {
		MiColor.setTextSize(tamano);
	}

	// 0 alinea a la izquierda y 5 centra
	void setTextAlign(int alineacion) {
		MiColor.setTextAlign(alineacion==5 ? Paint.Align.CENTER : Paint.Align.LEFT);
	}

	void drawText(String texto, int x, int y) {
		engineCanvas.drawText(texto, x, y, MiColor);
	}

	void drawShadowedText(String texto, int x, int y, int desplazamiento, int colorSombra) {
		// The shadow is drawn first, in colorSombra and moved down and right by desplazamiento;
		// the original colour is then restored and the text drawn on top, so MiColor ends as it
		// started.
		int color = MiColor.getColor();
		MiColor.setColor(colorSombra);
		drawText(texto, x+desplazamiento, y+desplazamiento);
		MiColor.setColor(color);
		drawText(texto, x, y);
	}

	int getTextWidth(String texto) {
		return (int) MiColor.measureText(texto);
	}

	void fillArea(int x1, int y1, int x2, int y2) {
		engineCanvas.drawRect(x1, y1, x2, y2, MiColor);
	}

	void circle(float x, float y, float r) {
		engineCanvas.drawCircle(x, y, r, MiColor);
	}

	void setClip(int x1, int y1, int x2, int y2) {
		engineCanvas.clipRect(x1, y1, x2, y2);
	}

	void setColorFilterMulAdd(int mulR, int mulG, int mulB, int addR, int addG, int addB) {
		setColorFilterMulAdd(Color.rgb(mulR, mulG, mulB), Color.rgb(addR, addG, addB));
	}

	void setColorFilterMulAdd(int mul, int add) {
		// LightingColorFilter scales each channel by mul/255 and adds add, clamping at 255: with
		// mul rgb(255,128,128) and add 0, a pixel (200,200,200) is drawn as (200,100,100).
		pinturaSprites.setColorFilter(new LightingColorFilter(mul, add));
	}

	void resetColorFilterMulAdd() {
		pinturaSprites.setColorFilter(null);
	}

	// Las imágenes están en drawable-nodpi: sus píxeles son unidades del juego, sin escalar
	void loadSprite(int i, int recurso) {
		sprites[i] = BitmapFactory.decodeResource(getResources(), recurso);
	}

	void loadSprite4444(int i, int recurso) {
		BitmapFactory.Options opciones = new BitmapFactory.Options();
		opciones.inPreferredConfig = Bitmap.Config.ARGB_4444;
		sprites[i] = BitmapFactory.decodeResource(getResources(), recurso, opciones);
	}

	// La imagen se corta en n frames iguales, uno al lado del otro
	void loadSpritesHorizontal(int i, int n, int recurso) {
		Bitmap tira = BitmapFactory.decodeResource(getResources(), recurso);
		// Integer division: a 250-pixel strip cut in 4 gives 62-pixel frames, and the last 2
		// columns are never used.
		int ancho = tira.getWidth()/n;
		for (int k=0;k<n;k++) {
			sprites[i+k] = Bitmap.createBitmap(tira, k*ancho, 0, ancho, tira.getHeight());
		}
	}

	void draw3DSpriteFast(int i, int x, int y, float sx, float sy, float ax, float ay) {
		draw3DSpriteComplex(i, x, y, 0, 0, 0, sx, sy, ax, ay);
	}

	/**
	 * El punto (ax,ay) del sprite, en fracciones de su tamaño, queda en (x,y). Un giro sobre el
	 * eje y (x) visto de frente acorta el ancho (alto) por su coseno: 180 grados lo refleja.
	 */
	void draw3DSpriteComplex(int i, int x, int y, float rx, float ry, float rz, float sx, float sy, float ax, float ay) {
		Bitmap sprite = sprites[i];
		// The reused matrix is rebuilt on every call: move the anchor to the origin, rotate rz
		// degrees about it, scale along the screen axes, then place the anchor at (x,y). A 64x32
		// sprite with anchor 0.5,0.5, sx 1 and ry 60 is drawn 64*cos 60° = 32 wide, centred on x.
		matriz.setTranslate(-ax*sprite.getWidth(), -ay*sprite.getHeight());
		matriz.postRotate(rz);
		matriz.postScale(sx*(float) Math.cos(Math.toRadians(ry)), sy*(float) Math.cos(Math.toRadians(rx)));
		matriz.postTranslate(x, y);
		engineCanvas.drawBitmap(sprite, matriz, pinturaSprites);
	}

	void guardarAjuste(int clave, boolean valor) {
		ajustes.edit().putBoolean("ajuste"+clave, valor).apply();
	}

	boolean leerAjuste(int clave, boolean porDefecto) {
		return ajustes.getBoolean("ajuste"+clave, porDefecto);
	}

	void guardarAjusteInt(int clave, int valor) {
		ajustes.edit().putInt("ajuste"+clave, valor).apply();
	}

	int leerAjusteInt(int clave, int porDefecto) {
		return ajustes.getInt("ajuste"+clave, porDefecto);
	}

	// El récord guardado solo sube
	void guardarRecord_seguro(int hueco, int puntos) {
		// The test is strictly greater: an equal score writes nothing. A missing entry reads 0, so
		// a score of zero or less is never stored.
		if (puntos>leerRecord_seguro(hueco)) ajustes.edit().putInt("record"+hueco, puntos).apply();
	}

	int leerRecord_seguro(int hueco) {
		return ajustes.getInt("record"+hueco, 0);
	}

	void loadMusic(int i, int recurso) {
		musica[i] = MediaPlayer.create(this, recurso);
	}

	void playMusic(int i, boolean bucle, float volumen) {
		musica[i].setLooping(bucle);
		musica[i].setVolume(volumen, volumen);
		musica[i].start();
	}

	void stopMusic() {
		for (MediaPlayer m : musica) {
			if ((m!=null)&&(m.isPlaying())) {
				// Each playing player is paused and rewound rather than stopped, so a later start
				// plays from the beginning; players already paused keep their position.
				m.pause();
				m.seekTo(0);
			}
		}
	}

	void signInClicked() {
		mGoogleApiClient.connect();
	}

	void signOutclicked() {
		mGoogleApiClient.disconnect();
	}

	void recordsGoogleGames() {
		if (mGoogleApiClient.isConnected()) startActivity(Leaderboards.getLeaderboardIntent(LEADERBOARD));
	}

	void subirRecord(int record) {
		if (mGoogleApiClient.isConnected()) Leaderboards.submitScore(LEADERBOARD, record);
	}

	void cargarAnuncio() {
		if (game.tienePublicidad && game.aAdmob) {
			anuncio.loadAd();
			// The flag is read right after loadAd, so it is true only if the load has finished by
			// then.
			anuncioCargado = anuncio.isLoaded();
		}
	}

	void mostrarAnuncio() {
		// The ad is shown without checking anuncioCargado; clearing the flag means it reads true
		// again only after a new load.
		anuncio.show();
		anuncioCargado = false;
	}
}
