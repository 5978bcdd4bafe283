/*
 * Runs a side-scrolling fighting game on a fixed 800x480 virtual screen that is scaled to the
 * device, with all play state held in static fields. The engine calls initGame once, then
 * processGame each frame, which runs one or more fisica ticks and then a single pintar pass.
 * onTouch only sets input and order flags; fisica reads the input flags and applies the orders at
 * the end of a tick. Enemies, projectiles and effects share one pool of 100 Particula slots that
 * creaElemento fills, mueveElementos and the two collision passes update, and
 * pintaElementosPorPrioridad draws.
 */
package com.cyderel.masterofkungfu;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Owns the game rules and drawing; every sprite, sound, timing, storage and ad call goes through
 * the engine passed to the constructor.
 */
public class game {
    /**
     * Engine used for asset loading, drawing, the clock, saved settings and records, music and
     * ads; set once by the constructor.
     */
    engine miEngine;

	game(engine e) {
		miEngine = e;
	}
	
	Typeface fuente1,fuente2;
	
	/**
	 * Builds two typefaces; only fuente2, loaded from the packaged font asset, is installed on
	 * engine.MiColor, so later drawText calls use it.
	 */
	public void cargarFuentes() {
		fuente1 = Typeface.create((String)null,Typeface.BOLD);
		fuente2 = Typeface.createFromAsset(miEngine.getAssets(), "joystix.ttf");
		engine.MiColor.setTypeface(fuente2);
	}
	
    /**
     * estadoJuego holds one of these two values and picks the branch taken in fisica, pintar and
     * onTouch.
     */
    public static final int EstadoJuegoMenu1 = 1;
    public static final int EstadoJuegoJugando = 10;
    public static int estadoJuego;
    
    public static final boolean tienePublicidad = true;
    public static boolean aAdmob = true;
    public static final boolean googleGames = true;
    /**
     * When true, pintarJugando and pintaElementosPorPrioridad draw the collision circles of the
     * hero and of every enemy in translucent red and green.
     */
    public static boolean pintaColisiones;
    /**
     * Gates the log line written by gestionAnuncios.
     */
    public static boolean muestraTags=true;
    
    /**
     * Counts down by one per menu tick from 36 to 0; the menu multiplies it by 15 game units to
     * slide its buttons in from the edges and by 8 to fade the title in.
     */
    private volatile static int animacionInicio = 36;
    
	/**
	 * Virtual resolution every position is written in; initGame sets the two ratios that map it
	 * onto device pixels.
	 */
	private static final int ANCHO_JUEGO = 800;
	private static final int ALTO_JUEGO = 480;
	private static float rANCHO_JUEGO=1.0f;
	private static float rALTO_JUEGO=1.0f;
	
	/**
	 * Scales a fraction of the screen to device pixels, e.g. rAncho(0.5f) on a 1280-wide device
	 * gives 640.
	 */
	float rAncho(float a) {
		return a*engine.AnchoDevice;
	}
	
	float rAlto(float a) {
		return a*engine.AltoDevice;
	}
	
	/**
	 * Converts game units to device pixels; with a 1600x960 device the ratio is 2, so juegoX(400)
	 * is 800. Width and height scale independently, so aspect ratio is not kept.
	 */
	float juegoX(float a) {
		return a*rANCHO_JUEGO;
	}
	
	float juegoY(float a) {
		return a*rALTO_JUEGO;
	}
	
	/**
	 * Reverse of juegoX, used by onTouch to turn a pixel offset from the pad centre back into game
	 * units.
	 */
	float invertJuegoX(float a) {
		return a/rANCHO_JUEGO;
	}
	
	float invertJuegoY(float a) {
		return a/rALTO_JUEGO;
	}
	
    /**
     * Length of one simulated tick in ms; 17 in the menu and 17*17/(nivelg+17) during play, so
     * later stages simulate more ticks per second.
     */
    private static int MILISEGUNDOS_POR_CICLO = 17;

    /**
     * Base slots of each sprite group in the engine; initGame loads the groups in this layout, and
     * mueveElementos and the FX calls use absolute slot numbers that depend on it (enemigo1 starts
     * at 16, right after the 15 hero frames).
     */
    private static final int Grafico_fondo = 0;
    private static final int Grafico_heroe = 1;
    private static final int Grafico_caras = 179;
    private static final int Grafico_enemigos = 16;
    private static final int Grafico_varios = 212;
    private static final int Grafico_control = 185;
    private static final int Grafico_decorado = 139;
    /**
     * Each of the 20 sound ids owns MAXMISMOSONIDO consecutive MediaPlayer slots, hence mpSonido
     * holds 40 players.
     */
    public static final int MAXSONIDOS = 20;
    public static final int MAXMISMOSONIDO = 2;

    /**
     * Also the pixel length of the full health bar in pintarJugando, which draws vida2 game units
     * of green from x 75.
     */
    public static final int MAXVIDA = 100;
    
    /**
     * vida is the real health; vida2 is the displayed value, which drops at once and rises one
     * unit every third frame in pintarJugando.
     */
    public static volatile int vida,vida2,score,enemigosEliminados,highscore;
    public static volatile int nivelg,subNivelg;
    
    public static final int ANCHO_TILE = 132;
    public static final int TOTAL_TILES = 20;
    /**
     * 20 tiles of 132 units make a 2640-unit floor; the camera can scroll from 0 to 2640-800 =
     * 1840.
     */
    public static final int ANCHO_MAPA = TOTAL_TILES*ANCHO_TILE;
    
    /**
     * xHeroeA, yHeroeA and dxHeroeA drive the scripted walk after a level is cleared; vxSaltoHeroe
     * is the horizontal speed fixed at take-off and applied every airborne tick.
     */
    public static volatile float xHeroe,yHeroe,vyHeroe,vxSaltoHeroe, xHeroeA,yHeroeA,dxHeroeA;
    /**
     * 1 while walking toward dxHeroeA, 2 after reaching it and heading for the exit.
     */
    public static volatile int estadoHeroeA;
    /**
     * Hero collision circles: xcHeroe/ycHeroe/scHeroe is the attack circle (parked at y -1000 when
     * not attacking), while yc1/sc1 and yc2/sc2 are two body circles centred on xHeroe.
     */
    public static volatile float scHeroe = 1.0f,xcHeroe,ycHeroe;
    public static volatile float sc1Heroe = 1.0f,yc1Heroe;
    public static volatile float sc2Heroe = 1.0f,yc2Heroe; 
    /**
     * Set by colisionHeroe when the hero is touched, tints the hero red in the next draw and is
     * then cleared by pintarJugando.
     */
    public static volatile boolean shapeHeroe;
    /**
     * Ticks since the last state change; reset by irMenu1 and irSubNivel and used for walk frames,
     * blinking and the start-of-floor banner.
     */
    public static int contadorCiclos;
    /**
     * direccionHeroe is 0 for left and 1 for right; while inmunidadHeroe is above 0, perderVida
     * ignores damage and it counts down by one per tick.
     */
    public static volatile int direccionHeroe,inmunidadHeroe;
    public static float VELOCIDAD_HEROE = 4.0f;

    private static volatile int contadorArrastrandoMenu, desplazamientoMenu,desplazamientoMenuAux;

    public static volatile int frameHeroe;
    /**
     * tipoAccionHeroe picks one of six attacks (1 and 2 standing, 3 and 4 crouching, 5 and 6
     * airborne); contadorAccionHeroe is the ticks left in it, and no new move or attack starts
     * until it reaches 0.
     */
    public static volatile int tipoAccionHeroe,contadorAccionHeroe;
    
    /**
     * Set to 6 when an attack starts; pintarJugando shows the matching button pressed while it
     * counts down once per drawn frame.
     */
    public static volatile int contadorDis1,contadorDis2;
    /**
     * Held-input flags written by onTouch and by the auto-walk at the start of each floor; irDis1
     * and irDis2 are cleared as soon as fisica starts their attack, so one press gives one attack.
     */
    public static volatile boolean irArr,irAba,irIzq,irDer,irDis1,irDis2;

    /**
     * 0 while playing; once set to 1 each counts up per tick: at 40 the sound plays, above 50 the
     * next button appears, and above 100 the message shows and a tap near the bottom continues.
     */
    public static volatile int finDeNivel;
    public static volatile int finDePartida;
    /**
     * 0 until the hero reaches the right end of the tenth floor; then it counts up and every 15th
     * tick spawns an effect particle.
     */
    public static volatile int animacionFinal;

    /**
     * controlFXint 0 puts the pad on the left and 1 mirrors it; crtFXint 0, 1, 2 selects no
     * overlay, scanlines, or scanlines plus the rolling bar.
     */
    public static volatile int controlFXint, crtFXint;
    public static volatile boolean sonidoFX = true, musicaFX = true; 
    
    /**
     * Floor line in game units; hero and most enemies are drawn with their feet at this y.
     */
    public static float ALTURA_SUELO = 354.0f;
    
    public static final int escalera = 350;
    
    /**
     * bossCreado becomes true the first tick the hero enters the boss zone and stops further
     * oleadas.generaNivel calls for the rest of the floor.
     */
    public static volatile boolean bossCreado,puedeContinue;
    /**
     * bossVida mirrors the living boss's vida each tick for the top-right bar; totalEnemigos is
     * rebuilt by every mueveElementos pass.
     */
    public static volatile int bossVida,totalEnemigos;
    /**
     * Message shown centred by pintar for mensajeErrorTiempo ticks; fisica lowers the time by one
     * per tick.
     */
    public static volatile String mensajeError = "";
    public static volatile int mensajeErrorTiempo;
    /**
     * Farthest scroll reached along the current floor's direction of travel, rebuilt in fisica.
     */
    public static volatile int avanceNivel,avanceNivel2;
    
    public static volatile float yScroll,xScroll;
    /**
     * Shared bobbing speed for tipo 22 and 23 elements; the acceleration of ±0.2 flips sign
     * whenever the speed passes ±4.5, giving a smooth up-down swing.
     */
    public static volatile float murcielagoVY,murcielagoAY;
    
    /**
     * Pad layout in game units: PADX is the direction pad centre, PADX2 and PADX3 the two attack
     * buttons, PADY and PADY2 their heights; irJugando sets the x values from controlFXint.
     */
    public static volatile int PADX,PADX2,PADX3,PADY;
    public static volatile int PADY2 = 400;
    
    /**
     * Position of the last handled touch, updated by onTouch.
     */
    static volatile int ultimoArrastreX,ultimoArrastreY;
	/**
	 * Set by onTouch and consumed at the end of fisica, so state changes run inside the game loop
	 * between ticks.
	 */
	public static volatile boolean ordenIrMenu1,ordenIrJugando,ordenIrSubNivel;
	
	/**
	 * Grows by one per tick; starting at 5400 lets the first gestionAnuncios call load an ad right
	 * away, and later loads need more than 4800 ticks (about 82 s at 17 ms).
	 */
	public static volatile int contadorAnuncios = 5400;
	
    /**
     * Clock time up to which ticks have been simulated; processGame keeps it within one tick of
     * the real clock.
     */
    public static long lastTime;
    
    /**
     * Pool size; creaElemento does nothing when all 100 slots are in use.
     */
    public static final int MAXIMO_ELEMENTOS = 100;
    
    public static final int SUPERTIPO_ENEMIGO = 1;
    public static final int SUPERTIPO_FX = 4;
    
    /**
     * Two players per sound id, created on first use by sonidoGenerico; mpSonidoIndice holds the
     * slot each id used last.
     */
    public static MediaPlayer mpSonido[] = new MediaPlayer[MAXSONIDOS*2];
    public static int mpSonidoIndice[] = new int[MAXSONIDOS];
    
    /**
     * Fills the first free pool slot from index 0, so no live element is ever overwritten; if the
     * pool is full the request is dropped. Boss types derive health from the stage, e.g. tipo 10
     * at nivelg 2 gets 2*20+80 = 120 and copies it into bossVida; all other enemies get 1, which
     * colisionEnemigos only removes when it drops below 0, so they take two hit ticks.
     */
    public static void creaElemento(int prioridad,int supertipo,int tipo,int maxtiempo,int x,int y,int vx,int vy,int d1,int d2,int d3,boolean giro) {
    	for (int x1=0;x1<game.MAXIMO_ELEMENTOS;x1++) {
    		if (!elemento[x1].creado) {
    			elemento[x1].prioridad = prioridad;
    			elemento[x1].supertipo = supertipo;
    			elemento[x1].tipo = tipo;
    			elemento[x1].maxtiempo = maxtiempo;
    			elemento[x1].giro = giro;
    			elemento[x1].shape = false;
    			elemento[x1].tiempo = 0;
    			elemento[x1].x = x;
    			elemento[x1].y = y;
    			elemento[x1].vx = vx;
    			elemento[x1].vy = vy;
    			elemento[x1].d1 = d1;
    			elemento[x1].d2 = d2;
    			elemento[x1].d3 = d3;
    			elemento[x1].sc = 1.0f;
    			elemento[x1].xc = 1.0f;
    			// yc of -1000 keeps the attack circle far from every body circle until the type's
    			// update places it.
    			elemento[x1].yc = -1000.0f;
    			elemento[x1].sc2 = 1.0f;
    			elemento[x1].yc2 = 1.0f;
    			elemento[x1].sc1 = 1.0f;
    			elemento[x1].yc1 = 1.0f;
    			// Picks the first sprite from the type; mueveElementos overwrites it every tick,
    			// so these values matter mostly for the first frame and for the countdown
    			// animations of tipo 7 and 8.
    			switch (elemento[x1].supertipo) {
    			case SUPERTIPO_ENEMIGO:
    				elemento[x1].vida = 1;
    				elemento[x1].grafico = Grafico_enemigos;
    				if (tipo==4) elemento[x1].grafico=Grafico_enemigos+119;
    				if (tipo==5) elemento[x1].grafico=Grafico_enemigos+111;
    				if (tipo==6) elemento[x1].grafico=Grafico_enemigos+115;
    				if (tipo==7) elemento[x1].grafico=Grafico_enemigos+110;
    				if (tipo==8) elemento[x1].grafico=Grafico_enemigos+102;
    				if (tipo==9) elemento[x1].grafico=Grafico_enemigos+44;
    				if (tipo==10) {
    					elemento[x1].vida = nivelg*20+80;
    					bossVida = elemento[x1].vida;
    					elemento[x1].grafico=Grafico_enemigos+26;
    				}
    				if (tipo==11) {
    					elemento[x1].vida = nivelg*20+80;
    					bossVida = elemento[x1].vida;
    					elemento[x1].grafico=Grafico_enemigos+35;
    				}
    				
    				if (tipo==12) {
    					elemento[x1].vida = nivelg*25+140;
    					bossVida = elemento[x1].vida;
    					elemento[x1].grafico=Grafico_enemigos+45;
    				}
    				
    				if (tipo==13) {
    					elemento[x1].vida = nivelg*20+100;
    					bossVida = elemento[x1].vida;
    					elemento[x1].grafico=Grafico_enemigos+57;
    				}
    				
    				if (tipo==14) {
    					elemento[x1].vida = nivelg*25+120;
    					bossVida = elemento[x1].vida;
    					elemento[x1].grafico=Grafico_enemigos+71;
    				}

    				if (tipo==21) elemento[x1].grafico=Grafico_enemigos+86;
    				if (tipo==22) elemento[x1].grafico=Grafico_enemigos+89;
    				if (tipo==23) elemento[x1].grafico=Grafico_enemigos+70;
    				break;
    			// Effects use d1 as their starting frame when tipo is 3;
    			// pintaElementosPorPrioridad then animates from d1 to d2.
    			case SUPERTIPO_FX:
    				elemento[x1].grafico = Grafico_heroe;
    				if (elemento[x1].tipo==3) {
    					elemento[x1].grafico = (int) elemento[x1].d1;
    				}
    				break;
    			}
    			
    			// Marking the slot as used last means the loop above still sees it as free until
    			// every field is set.
    			elemento[x1].creado = true;
    			break;
    		}
    	}
    }
    
    /**
     * Stores the score under record 0, then reloads highscore from the store rather than comparing
     * locally, and submits that stored value.
     */
    void calcularHighScore() {
    	miEngine.guardarRecord_seguro(0, score);
    	highscore = miEngine.leerRecord_seguro(0);
    	miEngine.subirRecord(highscore);
    }
    
    /**
     * Always stops first, so calling it while music plays restarts the track from the start when
     * music is on.
     */
    void controlMusica() {
    	miEngine.stopMusic();
    	
    	if (musicaFX) {
    		miEngine.playMusic(1,true,1.0f);
    	}
    }
    
    /**
     * With an ad ready and fuerza false the ad is shown and the counter reset; otherwise, once
     * more than 4800 ticks have passed, a new ad is only loaded. Passing true (as the boss trigger
     * does) can load but never show.
     */
    void gestionAnuncios(boolean fuerza) {
    	if (muestraTags) Log.w("tag","ADS GESTION ANUNCIOS ha entrado. contadorAnuncios="+contadorAnuncios);
    	
    	if ((miEngine.anuncioCargado==true)&&(fuerza==false)) {
    		contadorAnuncios=0;
    		miEngine.mostrarAnuncio();
    	} else {
    		if (contadorAnuncios>4800) {
    			contadorAnuncios=0;
    			miEngine.cargarAnuncio();
    		}
    	}
    }
    
    // Fixed-step loop: runs as many physics ticks as needed to catch up, then draws once.
    public void processGame() {
    	// Busy-waits while the clock is behind lastTime, which happens when the previous call ran
    	// ticks up to 17 ms ahead; this is what paces the loop to real time.
    	long tiempoActual;
    	
        do {
            tiempoActual = miEngine.currentTime();
        } while (tiempoActual<lastTime);
        
        // After a stall of more than 200 ms, skips the lost time so at most 12 ticks run in one
        // call (12*17 = 204 is the first multiple past 200).
        if (tiempoActual > lastTime + 200) {
        	lastTime = tiempoActual - 200;
        }
        // The do-while always simulates at least one tick and stops once lastTime reaches
        // tiempoActual, leaving lastTime up to one tick ahead of the clock.
        do {
        	lastTime+=MILISEGUNDOS_POR_CICLO;
            fisica(); 
        } while (tiempoActual > lastTime);
        // Draws once per call however many ticks ran, so drawing counters such as contadorDis1
        // move per frame, not per tick.
        pintar();
    }
    
    /**
     * Must run before the first processGame: it sets the scale ratios, loads every sprite slot,
     * allocates the element pool that creaElemento assumes is non-null, restores settings and
     * enters the menu.
     */
    public void initGame() {
    	// Per-axis scale, e.g. a 1280x720 device gives 1.6 and 1.5, so sprites are stretched
    	// rather than letterboxed.
    	rANCHO_JUEGO = ((float) engine.AnchoDevice)/ANCHO_JUEGO;
    	rALTO_JUEGO = ((float) engine.AltoDevice)/ALTO_JUEGO;
    	
    	Log.e("JUEGO","VALORES!:"+rANCHO_JUEGO+" "+rALTO_JUEGO+" "+engine.AnchoDevice+" "+engine.AltoDevice);
    	
    	// Fonts come first because the ratios above are already needed by later text sizing.
    	cargarFuentes();    	
    	
    	// Each loadSpritesHorizontal call fills consecutive slots from its first argument with
    	// that many frames, so the offsets here must add up exactly: the hero takes slots 1-15 and
    	// each later sheet starts where the previous one ended.
    	miEngine.loadSprite(Grafico_fondo,R.drawable.negro);
    	miEngine.loadSpritesHorizontal(Grafico_heroe,15,R.drawable.heroeallframesv2);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+15,10,R.drawable.enemigo1);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+25,6,R.drawable.enano);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+31,10,R.drawable.cuchillero);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+41,9,R.drawable.boss1porra);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+50,9,R.drawable.boss2boomerang);
    	miEngine.loadSprite(Grafico_heroe+59,R.drawable.boomerang);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+60,12,R.drawable.bossgordo);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+72,13,R.drawable.bossjorobado);
    	miEngine.loadSprite(Grafico_heroe+85,R.drawable.bolafuego);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+86,15,R.drawable.ninja);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+101,3,R.drawable.boquete);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+104,5,R.drawable.pajarraco);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+109,9,R.drawable.dragon);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+118,3,R.drawable.fuegodragon);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+121,5,R.drawable.serpiente);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+126,4,R.drawable.jarron);
    	miEngine.loadSpritesHorizontal(Grafico_heroe+130,4,R.drawable.jarron2);
    	miEngine.loadSprite(Grafico_heroe+134,R.drawable.cuchillo);
    	miEngine.loadSpritesHorizontal(Grafico_decorado,25,R.drawable.tilesdecoradofinal2x2);
    	miEngine.loadSpritesHorizontal(Grafico_decorado+25,4,R.drawable.trampillaizquierda);
    	miEngine.loadSpritesHorizontal(Grafico_decorado+29,3,R.drawable.trampilladerecha);
    	miEngine.loadSprite(Grafico_decorado+32,R.drawable.decoradotecho);
    	miEngine.loadSprite(Grafico_decorado+33,R.drawable.corazon);
    	miEngine.loadSpritesHorizontal(Grafico_decorado+34,4,R.drawable.finalgame);
    	miEngine.loadSpritesHorizontal(Grafico_decorado+38,2,R.drawable.impactos);
    	miEngine.loadSprite(Grafico_caras,R.drawable.heroecara);
    	miEngine.loadSprite(Grafico_caras+1,R.drawable.boss1cara);
    	miEngine.loadSprite(Grafico_caras+2,R.drawable.boss2cara);
    	miEngine.loadSprite(Grafico_caras+3,R.drawable.boss3cara);
    	miEngine.loadSprite(Grafico_caras+4,R.drawable.boss4cara);
    	miEngine.loadSprite(Grafico_caras+5,R.drawable.boss5cara);
    	
    	// Each control button has a released slot and the pressed slot right after it;
    	// pintarJugando adds 0 or 1 to select between them.
    	miEngine.loadSprite(Grafico_control,R.drawable.btarr);
    	miEngine.loadSprite(Grafico_control+1,R.drawable.btarrpul);
    	miEngine.loadSprite(Grafico_control+2,R.drawable.btaba);
    	miEngine.loadSprite(Grafico_control+3,R.drawable.btabapul);
    	miEngine.loadSprite(Grafico_control+4,R.drawable.btizq);
    	miEngine.loadSprite(Grafico_control+5,R.drawable.btizqpul);
    	miEngine.loadSprite(Grafico_control+6,R.drawable.btder);
    	miEngine.loadSprite(Grafico_control+7,R.drawable.btderpul);	
    	miEngine.loadSprite(Grafico_control+8,R.drawable.bpatadasinpulsar);
    	miEngine.loadSprite(Grafico_control+9,R.drawable.bpatadapulsada);
    	miEngine.loadSprite(Grafico_control+10,R.drawable.bpunosinpulsar);
    	miEngine.loadSprite(Grafico_control+11,R.drawable.bpunopulsado);
    	miEngine.loadSprite(Grafico_control+12,R.drawable.panelfondo);
    	
    	// Slots 198-211 sit between the control group (185-197) and Grafico_varios (212).
    	miEngine.loadSprite(198,R.drawable.f1amari);
    	miEngine.loadSprite(199,R.drawable.f1verde);
    	miEngine.loadSprite(200,R.drawable.f2rojo);
    	miEngine.loadSprite(201,R.drawable.f2amari);
    	miEngine.loadSprite(202,R.drawable.f2verde);
    	miEngine.loadSprite(203,R.drawable.f3rojo);
    	miEngine.loadSprite(204,R.drawable.f3amari);
    	miEngine.loadSprite(205,R.drawable.f3verde);
    	miEngine.loadSprite(206,R.drawable.f4rojo);
    	miEngine.loadSprite(207,R.drawable.f4amari);
    	miEngine.loadSprite(208,R.drawable.f4verde);
    	miEngine.loadSprite(209,R.drawable.f5rojo);
    	miEngine.loadSprite(210,R.drawable.f5amari);
    	miEngine.loadSprite(211,R.drawable.f5verde);
    	
    	miEngine.loadSprite4444(Grafico_varios,R.drawable.botonplay); 
    	miEngine.loadSprite4444(Grafico_varios+1,R.drawable.menu_reducido); 
    	miEngine.loadSprite4444(Grafico_varios+2,R.drawable.vacio); 
    	miEngine.loadSprite4444(Grafico_varios+3,R.drawable.requestemid); 
    	miEngine.loadSprite4444(Grafico_varios+4,R.drawable.requestepeq); 
    	
    	miEngine.loadSprite4444(Grafico_varios+5,R.drawable.fullinterlaced);
    	
    	miEngine.loadSprite4444(Grafico_varios+6,R.drawable.vacio);
    	miEngine.loadSprite(     Grafico_varios+8,R.drawable.crthorizontal);
    	miEngine.loadSprite(     Grafico_varios+9,R.drawable.rollbar);
    	
    	miEngine.loadSprite(     Grafico_varios+10,R.drawable.vacio);
    	miEngine.loadSprite(     Grafico_varios+11,R.drawable.vacio);
    	miEngine.loadSprite(     Grafico_varios+12,R.drawable.botonnext); 
    	
    	miEngine.loadSprite4444(Grafico_varios+13,R.drawable.btn_login);
    	miEngine.loadSprite4444(Grafico_varios+14,R.drawable.btn_logout);
    	miEngine.loadSprite4444(Grafico_varios+15,R.drawable.btn_leaderboard);
    	miEngine.loadSprite4444(Grafico_varios+16,R.drawable.btn_logros);
    	
    	miEngine.loadSprite4444(Grafico_varios+17,R.drawable.btn_sound_on);
    	miEngine.loadSprite4444(Grafico_varios+18,R.drawable.btn_sound_off);
    	miEngine.loadSprite4444(Grafico_varios+19,R.drawable.btn_music_on);
    	miEngine.loadSprite4444(Grafico_varios+20,R.drawable.btn_music_off);
    	miEngine.loadSprite4444(Grafico_varios+21,R.drawable.btn_crt_off);
    	miEngine.loadSprite4444(Grafico_varios+22,R.drawable.btn_crt_on);
    	miEngine.loadSprite4444(Grafico_varios+23,R.drawable.btn_crt_plus_on);
    	miEngine.loadSprite4444(Grafico_varios+24,R.drawable.btn_pad1);
    	miEngine.loadSprite4444(Grafico_varios+25,R.drawable.btn_pad2);
    	
    	miEngine.loadSprite(Grafico_varios+30,R.drawable.privacypolicy);
    	
        // Music track 1 is the only one loaded; controlMusica plays it looped.
        miEngine.loadMusic(1,R.raw.music);
        
        
        miEngine.setAntialias(true);
        miEngine.setText(miEngine.trValue(20));
        
        // The pool objects are created once here; irSubNivel only clears their creado flags, so
        // slots are reused rather than reallocated.
        for (int x=0;x<game.MAXIMO_ELEMENTOS;x++) {
        	elemento[x] = new Particula();
        	elemento[x].creado = false;
        }
        
        // Only reads the record: leaving a game left open, irMenu1 stores its score after the
        // High Score! check.
        highscore = miEngine.leerRecord_seguro(0);
        mensajeErrorTiempo = 0;
        
        // Settings ids 1-4 with their defaults; finishGame writes back under the same ids.
        sonidoFX = miEngine.leerAjuste(1, true);
        musicaFX = miEngine.leerAjuste(2, true);
        crtFXint = miEngine.leerAjusteInt(3, 1);
        controlFXint = miEngine.leerAjusteInt(4, 0);
        
        miEngine.setBilinear(false);
        
        contadorCiclos = 0;
        // Starting lastTime at the current clock means the first processGame runs a single tick
        // instead of catching up.
        lastTime = miEngine.currentTime();
        
       	irMenu1();
    }
    
    public void despuesDeFinishGame() {
    	
    }
    
    /**
     * Saves the four menu settings under the ids initGame reads them from.
     */
    public void finishGame() {
    	miEngine.guardarAjuste(1, sonidoFX);
    	miEngine.guardarAjuste(2, musicaFX);
    	miEngine.guardarAjusteInt(3, crtFXint);
    	miEngine.guardarAjusteInt(4, controlFXint);
    }
    
    /**
     * Static pool shared by creation, movement, collision and drawing; a slot is live only while
     * creado is true.
     */
    static Particula elemento[] = new Particula[MAXIMO_ELEMENTOS];
    
    /**
     * Inner non-static class, so each instance is bound to the game that created it, which is the
     * one initGame runs on.
     */
    private class Particula {
    	/**
    	 * supertipo splits enemies (1) from effects (4); tiempo counts ticks since creation and
    	 * maxtiempo is the lifetime checked for effects.
    	 */
    	int supertipo,tipo,tiempo,maxtiempo;
    	/**
    	 * d1, d2 and d3 are per-type state: timers and attack kinds for enemies, start and end
    	 * frames for effects.
    	 */
    	float x,y,vx,vy,d1,d2,d3;
    	/**
    	 * prioridad picks the draw layer: -1 is drawn behind the hero, 0 in front.
    	 */
    	int grafico,vida,prioridad;
    	/**
    	 * giro is the facing flag: true moves most types toward +x and draws them turned 180.
    	 */
    	boolean creado,giro;
    	boolean shape;
    	/**
    	 * Same three-circle layout as the hero: xc/yc/sc is the enemy's attack circle, yc1/sc1 and
    	 * yc2/sc2 are body circles centred on x.
    	 */
    	float xc,yc,sc;
    	float yc1,sc1;
    	float yc2,sc2;
    	
    	public Particula() {
    		creado = false;
    	}
    }
    
    /**
     * One simulation tick; nothing changes while the app is hidden, although processGame still
     * advances lastTime, so no backlog builds up for when it returns.
     */
    private void fisica() {
    	int x1;
    	
    	if (engine.AplicacionVisible == false) return;
    	
    	// Counters advance before the state switch, so every tick of either state counts toward
    	// contadorCiclos and the ad timer.
    	contadorCiclos++;
    	
    	contadorAnuncios++;
    	
    	switch (estadoJuego) {
    		case EstadoJuegoMenu1:
    			if (animacionInicio>0) animacionInicio--;
    			break;
    			
    		case EstadoJuegoJugando:
            	// Waves come from oleadas.generaNivel, called every tick with the current stage
            	// and floor until the boss appears or the floor ends.
            	if ((bossCreado==false)&&(finDeNivel==0)&&(finDePartida==0)) {
            		oleadas.generaNivel(nivelg, subNivelg);
            	}
    			
    			if (inmunidadHeroe>0) inmunidadHeroe--;
    			
    			// Starting from VY 0 and AY +0.2, VY passes 4.5 after 23 ticks, then AY turns
    			// negative, so bats and fireballs swing up and down together.
    			murcielagoVY+=murcielagoAY;
    			if ((murcielagoVY<-4.5f) || (murcielagoVY>4.5f)) murcielagoAY=-murcielagoAY;
    			
    			// Runs once death has set finDePartida to 1; at tick 40 (about 0.7 s) the
    			// game-over sound plays once.
    			if (finDePartida>0) {
    				finDePartida++;
    				if (finDePartida==40) {
    					sonidoGameOver();
    				}
    			}
    			
    			// A level end while the game-over counter is running is ignored; at tick 40 the
    			// hero gets 50 health back, capped at 100, e.g. 70 becomes 100.
    			if ((finDeNivel>0)&&(finDePartida==0)) {
    				finDeNivel++;
    				if (finDeNivel==40) {
    					sonidoLevelCompleted();
    					vida+=50;
    					if (vida>MAXVIDA) vida = MAXVIDA;
    				}
    			}
    			
    			// Scripted exit: the hero is drawn from xHeroeA/yHeroeA and walks 4 units per tick
    			// toward dxHeroeA, stopping inside a ±3 band so it does not jitter past the
    			// target.
    			if ((finDeNivel>0))
    			{
    				// On the tenth floor, after animacionFinal starts, every 15th tick launches a
    				// particle from x 2550 with vx from truncating a random value in [-4, 3.99)
    				// and vy of -2 or -3.
    				if (animacionFinal>0) {
    					animacionFinal++;
    					if ((animacionFinal % 15)==0) {
    						creaElemento(0,SUPERTIPO_FX,3,100,2550,(int) (ALTURA_SUELO-205),(int) ((Math.random()*7.99f)-4),(int) (-2-Math.random()*1.99f),172,172,0,true);
    						}
    					}
    				
    				frameHeroe = (contadorCiclos/6) % 5;
    				if (xHeroeA<(dxHeroeA-3)) {
    					xHeroeA+=4;
    					direccionHeroe = 1;
    				}
    				if (xHeroeA>(dxHeroeA+3)) {
    					xHeroeA-=4;
    					direccionHeroe = 0;
    				}
    			
    				// Once within 6 units of the first target, the hero heads for the floor's exit
    				// edge: x 0 on even floors and x 2640 on odd floors.
    				if ((estadoHeroeA==1)&&(Math.abs(xHeroeA-dxHeroeA)<6)) {
    					estadoHeroeA=2;
    					if((subNivelg % 2)==0) {
    						dxHeroeA=0;
    					} else {
    						dxHeroeA=ANCHO_MAPA;
    					}
    				}
    			
    				// On floors other than the tenth the hero rises 4 units per tick; on the tenth
    				// it keeps walking right until past x 2540, which starts the final animation.
    				if (estadoHeroeA==2) {
    					if ((subNivelg % 10)!=9) {
    						yHeroeA-=4;
    					} else {
    						if ((xHeroeA>(ANCHO_MAPA-100)) && (animacionFinal==0)) {
    							animacionFinal=1;
    						}
    					}
    				}
    			
    				// Copies the scripted position into the hero so the camera below follows it.
    				xHeroe = xHeroeA;
    				yHeroe = yHeroeA;
    			}
    			
	   			// Default hitboxes for a standing, non-attacking hero; the jump, crouch and attack
	   			// code below overwrites them in the same tick.
	   			xcHeroe = xHeroe;
	   			ycHeroe = -1000;
	   			scHeroe = 20;
	   			yc1Heroe = yHeroe - 162;
	   			sc1Heroe = 12;
	   			yc2Heroe = yHeroe - 35;
	   			sc2Heroe = 17;
      			
    			// Player control, the boss trigger and movement run only while neither ending has
    			// started.
    			if ((finDePartida==0)&&(finDeNivel==0)) {
    				
    				// Boss zone: even floors start at the right end and trigger below x 550, odd
    				// floors start at the left and trigger above x 2090.
    				if (
    					(finDeNivel==0) &&
    					(((subNivelg % 2)==0) && (xHeroe<550.0f)
    					||
    					((subNivelg % 2)==1) && (xHeroe>2090.0f))
    					) {
    					
    					// First tick in the zone spawns the floor's enemies; every later tick only
    					// checks whether all of them are gone.
    					if (bossCreado==false) {
    						bossCreado = true;
    						// Forced call can only preload an ad, so one is ready for the next
    						// floor start.
    						gestionAnuncios(true);
	    					
	    					// Even floors spawn tipo 3 fighters, one off-screen left at x -60 and
	    					// more as floors rise: floor 0 gets 1, floor 2 gets 2, floor 4 gets 3,
	    					// floors 6 and 8 get 4.
	    					if ((subNivelg % 2)==0) {
	    						creaElemento(0,SUPERTIPO_ENEMIGO,3,1000,-60,(int) ALTURA_SUELO,3,0,0,0,0,true);
		    					if (subNivelg>0) {
		    						creaElemento(0,SUPERTIPO_ENEMIGO,3,1000,960,(int) ALTURA_SUELO,3,0,0,0,0,true);
		    					}
		    					if (subNivelg>2) {
		    						creaElemento(0,SUPERTIPO_ENEMIGO,3,1000,960+200,(int) ALTURA_SUELO,3,0,0,0,0,true);
		    					}
		    					if (subNivelg>4) {
		    						creaElemento(0,SUPERTIPO_ENEMIGO,3,1000,960+400,(int) ALTURA_SUELO,3,0,0,0,0,true);
		    					}
	    					}
	    			
	    					// Odd floors 1, 3, 5, 7, 9 each spawn one boss, tipo 10 to 14, near
	    					// the right end of the map.
	    					if (subNivelg==1) creaElemento(0,SUPERTIPO_ENEMIGO,10,1000,2580,(int) ALTURA_SUELO,3,0,0,0,0,true);
	    					if (subNivelg==3) creaElemento(0,SUPERTIPO_ENEMIGO,11,1000,2580,(int) ALTURA_SUELO,3,0,0,0,0,false);
	    					if (subNivelg==5) creaElemento(0,SUPERTIPO_ENEMIGO,12,1000,2580,(int) ALTURA_SUELO,3,0,0,0,0,false);
	    					if (subNivelg==7) creaElemento(0,SUPERTIPO_ENEMIGO,13,1000,2580,(int) ALTURA_SUELO,2,0,0,0,0,false);
	    					if (subNivelg==9) creaElemento(0,SUPERTIPO_ENEMIGO,14,1000,2580,(int) ALTURA_SUELO,3,0,0,0,0,false);   				
    					} else {
    						// totalEnemigos comes from the previous tick's mueveElementos and
    						// counts every live enemy-type element, including thrown knives and
    						// fireballs, so the floor ends only after those are gone too.
    						if (totalEnemigos==0) {
    							finDeNivel = 1;
    						
    							// First walk target is 350 units in from the edge the hero arrived
    							// from, where the exit is.
    							if ((subNivelg % 2)==0) {
    								dxHeroeA = 350;
    							} else {
    								dxHeroeA = ANCHO_MAPA-350;
    							}
    						
    							xHeroeA = xHeroe;
    							yHeroeA = ALTURA_SUELO;
    							estadoHeroeA = 1;
    						}
    					}
    				}
	   			
    				// For the first 59 ticks the hero is driven toward the map centre, then both
    				// directions are released; this overrides any held direction from the pad.
    				if (contadorCiclos<60) {
    					if (xHeroe<(ANCHO_MAPA/2)) irDer=true; else irIzq=true; 
    					if (contadorCiclos==59) {
    						irDer=false;
    						irIzq=false;
    					}
    				}
    			
		    		// Standing frame by default; the branches below pick jump, crouch, walk or
		    		// attack frames.
		    		frameHeroe=5;
		    		
       				// Applying vertical speed first means a jump started on the previous tick
       				// lifts the hero above the floor now and takes the airborne branch.
       				yHeroe += vyHeroe;
		    		
		    		// Airborne: gravity is 0.4 per tick, so a take-off at -9 rises about 100 units
		    		// and lands after roughly 45 ticks.
		    		if (yHeroe<ALTURA_SUELO)
		    		{
		    			yc1Heroe = yHeroe - 162;
		    			sc1Heroe = 12;
		    			yc2Heroe = yHeroe - 60;
		    			sc2Heroe = 17;
	    				frameHeroe=11;
	    				vyHeroe += 0.4f;
	    				// Horizontal speed is the one fixed at take-off; the pad cannot steer in
	    				// the air.
	    				xHeroe += vxSaltoHeroe;
	    				// Air attacks start with a counter of 3 that the action block holds up
	    				// until landing.
	    				if (contadorAccionHeroe==0) {
	    					if (irDis1==true) {
		    					contadorDis1 = 6;
		    					irDis1 = false;
		   						tipoAccionHeroe = 5;
		   						contadorAccionHeroe=3;
		   						sonidoGolpe3();
		   					}
	    					else
		    				if (irDis2==true) {
		    					contadorDis2 = 6;
		    					irDis2 = false;
	    						tipoAccionHeroe = 6;
	    						contadorAccionHeroe=3;
	    						sonidoGolpe2();
		    				}
	    				}
		    		} else {
		    			// On the floor: snap to the floor line and stop falling.
		    			frameHeroe = 5;
		    			yHeroe = ALTURA_SUELO;
		    			vyHeroe = 0;
		    			// Up has priority over down, and down over the standing attacks; only one
		    			// of these starts per tick.
		    			if (contadorAccionHeroe==0) {
		    				if (irArr==true) {
		    					frameHeroe=11;
		    					// vyHeroe of -9 is applied on the next tick by the line that adds
		    					// vyHeroe to yHeroe.
		    					vyHeroe=-9.0f;
		    					sonidoSalto();
		    				}
		    				else
		    				if (irAba==true) {
		    					yc1Heroe = yHeroe - 115;
		    					sc1Heroe = 12;
		    					yc2Heroe = yHeroe - 45;
		    					sc2Heroe = 30;
		    					frameHeroe=8;
		    					if (irDis1==true) {
					    			contadorDis1 = 6;
					    			irDis1 = false;
					    			tipoAccionHeroe = 3;
					    			contadorAccionHeroe=16;
					    			sonidoGolpe1();
					    		} else if (irDis2==true) {
					    			contadorDis2 = 6;
					    			irDis2 = false;
		    						tipoAccionHeroe = 4;
		    						contadorAccionHeroe=10;
		    						sonidoGolpe2();
					    		}
		    				}
				    		else if (irDis1==true) {
				    			// Standing attacks: the first button lasts 18 ticks and the second
				    			// 9; the action block decides when each hit circle is active.
				    			contadorDis1 = 6;
				    			irDis1 = false;
				    			tipoAccionHeroe = 1;
				    			contadorAccionHeroe=18;
				    			sonidoGolpe1();
				    		} else if (irDis2==true) {
				    			contadorDis2 = 6;
				    			irDis2 = false;
	    						tipoAccionHeroe = 2;
	    						contadorAccionHeroe=9;
	    						sonidoGolpe2();
				    		}
		    				// Recorded even while crouching, so a jump taken next tick keeps the
		    				// direction last held.
		    				vxSaltoHeroe = 0;
				    		if (irDer==true) {
				    			direccionHeroe = 1;
				    			vxSaltoHeroe = VELOCIDAD_HEROE;
				    			// Walking only happens when not crouching; a crouch with a
				    			// direction just turns the hero.
				    			if (irAba==false) {
				    				frameHeroe = (contadorCiclos/6) % 5;
				    				xHeroe += VELOCIDAD_HEROE;	    				
				    			}
				    		}
				    		if (irIzq==true) {
				    			direccionHeroe=0;
				    			vxSaltoHeroe = -VELOCIDAD_HEROE;
				    			if (irAba==false) {
				    				frameHeroe = (contadorCiclos/6) % 5;
				    				xHeroe -= VELOCIDAD_HEROE;
				    			}
				    		}
		    			} 
		    		}
		    		
	    			// Runs for every active attack, on the floor or in the air, placing the attack
	    			// circle ahead of the hero.
	    			if (contadorAccionHeroe>0)
	    			{
	    				int xaux;
	    				// Maps direction 0 to -1 and 1 to +1 so offsets flip with facing.
	    				xaux=direccionHeroe*2-1; 
	    				// 18-tick attack whose circle is active only for the last 12; facing right
	    				// at x 1000 on the floor it sits at (1085, 204) with radius 25.
	    				if (tipoAccionHeroe==1)
	    				{
	    					if (contadorAccionHeroe>12) {
		    					frameHeroe=5;
		    				}
		    				else {
		    					frameHeroe = 6;
		    					xcHeroe = xHeroe + 85*xaux;
		    					ycHeroe = yHeroe - 150;
		    					scHeroe = 25;
		    				}
	    				}
	    				// 9-tick attack, active for the last 5 ticks, 60 units ahead and 130 up.
	    				if (tipoAccionHeroe==2)
	    				{
	    					if (contadorAccionHeroe>5) {
		    					frameHeroe=5;
		    				}
		    				else {
		    					frameHeroe = 7;
		    					xcHeroe = xHeroe + 60*xaux; 
		    					ycHeroe = yHeroe - 130;
		    					scHeroe = 25;
		    				}
	    				}

	    				// Crouched attacks keep the crouch hitboxes for their whole length, even
	    				// if down is released.
	    				if (tipoAccionHeroe==3) 
	    				{
	    					yc1Heroe = yHeroe - 115;
	    					sc1Heroe = 12;
	    					yc2Heroe = yHeroe - 45;
	    					sc2Heroe = 30;
	    					
	    					if (contadorAccionHeroe>12) 
	    					{
	    						frameHeroe = 8;
	    					}else 
	    					{
	    						frameHeroe = 9;
	    						xcHeroe = xHeroe + 88*xaux;
	    						ycHeroe = yHeroe - 34;
	    						scHeroe = 25;
	    					}
	    				}
	    				
	    				// 10-tick crouched attack, active for the last 5 ticks.
	    				if (tipoAccionHeroe==4) 
	    				{
	    					yc1Heroe = yHeroe - 115;
	    					sc1Heroe = 12;
	    					yc2Heroe = yHeroe - 45;
	    					sc2Heroe = 30;
	    				
	    					if (contadorAccionHeroe>5) 
	    					{
	    						frameHeroe = 8;
	    					}else 
	    					{
	    						frameHeroe = 10;
	    						xcHeroe = xHeroe + 50*xaux;
	    						ycHeroe = yHeroe - 35-50;
	    						scHeroe = 25;
	    					}
	    				}
	    				
	    				if (tipoAccionHeroe==5) 
	    				{
	    					// While airborne the counter is pushed back up to 3 before the
	    					// decrement below, so it sits at 2 until landing, then runs out in two
	    					// more ticks.
	    					if ((yHeroe<ALTURA_SUELO)&&(contadorAccionHeroe<3)) {
	    						contadorAccionHeroe++;
	    					}
	    					frameHeroe = 12;
	    					xcHeroe = xHeroe + 65*xaux;
	    					ycHeroe = yHeroe - 110;
	    					scHeroe = 42;
	    				}
	    				
	    				if (tipoAccionHeroe==6) 
	    				{
	    					// This air attack stops the horizontal drift for the rest of the jump.
	    					vxSaltoHeroe = 0;
	    					if ((yHeroe<ALTURA_SUELO)&&(contadorAccionHeroe<3)) {
	    						contadorAccionHeroe++;
	    					}
	    					frameHeroe = 13;
	    					xcHeroe = xHeroe + 43*xaux;
	    					ycHeroe = yHeroe - 80-40;
	    					scHeroe = 35;
	    				}
	    				
	    				// When this reaches 0 the grounded branch can start a new move on the next
	    				// tick.
	    				contadorAccionHeroe--;
	    			}
    			
	    			// Keeps the hero 60 units inside both map ends.
	    			if (xHeroe<60) xHeroe=60;
	    			if (xHeroe>(ANCHO_MAPA-60)) xHeroe=(ANCHO_MAPA-60);


    			}
    			
    			// Camera keeps the hero at the screen's horizontal centre (400 of 800).
    			xScroll = xHeroe-400;
    			// Vertical scroll follows height above y 254: on the floor (354) it computes 50
    			// and is clamped to 46, and it reaches 0 only near the top of a jump.
    			yScroll = ((yHeroe-(ALTURA_SUELO-100))/2);
    			
    			if (xScroll<0) xScroll=0;
    			if (xScroll>((ANCHO_MAPA-ANCHO_JUEGO))) xScroll=ANCHO_MAPA-ANCHO_JUEGO;
    			if (yScroll<0) yScroll=0;
    			if (yScroll>46) yScroll = 46;
    			
	    		// Progress in the direction of travel: odd floors move right so it is xScroll,
	    		// even floors move left so it is 1840 - xScroll.
	    		if (subNivelg % 2 == 1) x1 = (int) xScroll; else x1 = (int) (ANCHO_MAPA-ANCHO_JUEGO-xScroll);
	    		if (x1>avanceNivel) avanceNivel=x1;
    			
    			
    			// Elements keep moving during both endings; only the collision checks below stop.
    			mueveElementos();
	    		
	    		if ((finDePartida==0)&&(finDeNivel==0)) {
	    			// Hero attacks are resolved before enemy attacks in the same tick.
	    			colisionEnemigos();
	    			colisionHeroe();
	    		}
    			
    			break;
    	}
		
    	if (mensajeErrorTiempo>0) mensajeErrorTiempo--;
    	
    	// Orders from onTouch are applied here in this fixed order; they also run in the menu
    	// state.
    	if (ordenIrMenu1==true) {
    		ordenIrMenu1 = false;
    		irMenu1();
    	}
    	if (ordenIrJugando==true) {
    		ordenIrJugando = false;
    		irJugando();
    	}
    	if (ordenIrSubNivel==true) {
    		ordenIrSubNivel = false;
    		irSubNivel();
    	}
    }
    
    /**
     * Leaving play, the message compares against the stored record before calcularHighScore
     * replaces it.
     */
    void irMenu1() {
    	if (estadoJuego==EstadoJuegoJugando) {
    		if (score>highscore) mensajeError("High Score!", 120);
    		calcularHighScore();
    		
    	}
    	
    	contadorCiclos=0;
		estadoJuego = EstadoJuegoMenu1;
		// The menu always ticks at 17 ms, whatever stage speed was set during play.
		MILISEGUNDOS_POR_CICLO = 17;
    	
		controlMusica();
    }
    
    /**
     * Starts a new game from stage 0, floor 0 with full health; the pad positions are read from
     * controlFXint only here, so changing pad mode in the menu takes effect on the next game.
     */
    void irJugando() {
    	vida = MAXVIDA;
    	vida2 = vida;
    	nivelg = 0;
    	subNivelg = 0;
    	score = 0;
    	enemigosEliminados=0;
    	PADY=385;
    	if(controlFXint==0)  {
    	  	PADX = 150;
    	  	PADX2 = 550;
    	  	PADX3 = 700;
    	} else {
    		PADX = 650;
	  		PADX2 = 250;
	  		PADX3 = 100;
    	}
    	irSubNivel();
    }
    
    /**
     * Per-floor reset, called for a new game and after each cleared floor; the ad call comes first
     * so a loaded ad shows at the start of a floor.
     */
    void irSubNivel() {
    	gestionAnuncios(false);
    	
        contadorCiclos=0;
        estadoJuego = EstadoJuegoJugando;
        // Integer tick length: nivelg 0 gives 17 ms, 1 gives 289/18 = 16, 3 gives 14, 17 gives 8.
        MILISEGUNDOS_POR_CICLO = 17*17/(nivelg+17);
    	bossCreado=false;
    	bossVida=0;
    	shapeHeroe=false;
	    avanceNivel = 0;
	    avanceNivel2 = 0;
	    murcielagoVY = 0;
	    murcielagoAY = +0.2f;
    	yHeroe=ALTURA_SUELO;
    	vyHeroe = 0;
    	
	    // Hitboxes are reset to neutral values; fisica rebuilds them on the first tick.
	    xcHeroe = xHeroe;
	    ycHeroe = -1000;
	    scHeroe = 1;
	    yc1Heroe = yHeroe;
	    sc1Heroe = 1;
	    yc2Heroe = yHeroe;
	    sc2Heroe = 1;
    	
    	// Even floors start at the right end facing left, odd floors at the left end facing right,
    	// matching the boss zones in fisica.
    	if ((subNivelg % 2)==0) {
    		xHeroe = ANCHO_MAPA-90;
    		direccionHeroe = 0;
    	} else {
    		xHeroe = 50+40;
    		direccionHeroe = 1;
    	}
    	
    	contadorAccionHeroe=0;
		tipoAccionHeroe=0;
		
		inmunidadHeroe = 0;
		frameHeroe = 5;
		
		xScroll=0;
		yScroll=0;
		
		animacionFinal=0;
		finDePartida = 0;
		finDeNivel = 0;
		// Clears every held input so a press from the previous floor does not carry over.
		irIzq = false; irDer=false; irArr=false; irAba=false;irDis1=false;irDis2=false;
		
		// Empties the pool, removing leftover effects and projectiles from the previous floor.
		for (int x=0;x<game.MAXIMO_ELEMENTOS;x++) {
			elemento[x].creado = false;
		}
    }
    
    /**
     * Damage is skipped while immune; health is clamped to 0, and only the first death spawns the
     * falling-hero effect and starts the game-over counter.
     */
    void perderVida(int fuerza) {
    	if (inmunidadHeroe>0) return;
    	
    	vida -= fuerza;
    	if (vida<=0) {
    		vida=0;
    		if (finDePartida==0) {
    			// The death effect shows hero frame slot 15 moving down at 6 units per tick and
    			// flipped to match the hero's facing.
    			creaElemento(0,SUPERTIPO_FX,3,1000,(int) xHeroe,(int) yHeroe-100,0,6,15,15,0,direccionHeroe==1);
    			finDePartida = 1;
    			sonidoGolpeOuch();
    		}
    	}
    }
    
    void pintaInterlaced1() {
		if (crtFXint==0) return;
		// Scanline opacity steps through 85, 95 ... 195 and repeats every 12 ticks, giving a
		// flicker.
		miEngine.setAlpha(contadorCiclos%12*10+85);
		// Five copies stacked 800 device pixels apart cover tall screens; their y is in device
		// pixels, not game units.
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),0,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),800,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),1600,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),2400,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),3200,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
	
		// CRT+ adds a bar that rolls down the screen every 240 ticks (from game y -360 to 1074)
		// and a horizontal overlay.
		if (crtFXint==2) {
			miEngine.setAlpha(80);
			miEngine.draw3DSpriteFast(Grafico_varios+9,(int) juegoX(400),(int) juegoY((contadorCiclos%240-60)*6),rANCHO_JUEGO*2.02f,rALTO_JUEGO,0.5f,0.5f);
			miEngine.setAlpha(80+32);
			miEngine.draw3DSpriteFast(Grafico_varios+8,(int) juegoX(400),(int) juegoY(240),rANCHO_JUEGO*2.02f,rALTO_JUEGO*2.01f,0.5f,0.5f);
		}
	
		miEngine.setAlpha(255);
    }
	
    /**
     * Same overlay as pintaInterlaced1 but clipped to the top 330 game units, leaving the control
     * panel below it clear.
     */
    void pintaInterlaced2() {
		if (crtFXint==0) return;
		// The save is paired with the restore after drawing, which removes the clip again.
		miEngine.engineCanvas.save();
		miEngine.setClip((int) juegoX(0),(int) juegoY(0),(int) juegoX(ANCHO_JUEGO),(int) juegoY(330));
		miEngine.setAlpha(contadorCiclos%12*10+85);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),0,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),800,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),1600,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),2400,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
		miEngine.draw3DSpriteFast(Grafico_varios+5,(int) juegoX(400),3200,rANCHO_JUEGO*10.1f,1.0f,0.5f,0.0f);
	
		if (crtFXint==2) {
			miEngine.setAlpha(80);
			miEngine.draw3DSpriteFast(Grafico_varios+9,(int) juegoX(400),(int) juegoY((contadorCiclos%240-60)*6),rANCHO_JUEGO*2.02f,rALTO_JUEGO,0.5f,0.5f);
			miEngine.setAlpha(80+32);
			miEngine.draw3DSpriteFast(Grafico_varios+8,(int) juegoX(400),(int) juegoY(240),rANCHO_JUEGO*2.02f,rALTO_JUEGO*2.01f,0.5f,0.5f);
		}
		miEngine.engineCanvas.restore();
	
		miEngine.setAlpha(255);
    }    
    
    /**
     * Menu screen: black fill (2 extra pixels cover rounding at the edges), title, play button,
     * record, and the setting buttons that slide in from both sides.
     */
    private void pintarMenu1() {
	int f,s;

	miEngine.setColor(255,0,0,0);
	miEngine.fillArea(0, 0, engine.AnchoDevice+2,engine.AltoDevice+2);
	
	// Title fade: at animacionInicio 36 the alpha is 300-288 = 12, and from 5 down it is clamped
	// to 255.
	f = 300-animacionInicio*8;
	if (f<0) f=0; 
	if (f>255) f=255;
	miEngine.setAlpha(f);
	miEngine.draw3DSpriteFast(Grafico_varios+1,(int) juegoX(400),(int) juegoY(0), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.0f);
	miEngine.setAlpha(255);
	// Right-column items sit at game x 735 when the slide-in ends, matching the 670-800 touch band
	// in onTouch.
	miEngine.draw3DSpriteFast(Grafico_varios+30,(int) juegoX(400+animacionInicio*15+315+20),(int) juegoY(380), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	
	// The play button is brightened by a pulsing additive amount of 0 to 80.
	s=alphaCiclico2()/3;
	miEngine.setColorFilterMulAdd(255,255,255, s, s, s);
	
	// The play button slides up from y 940 to y 400; onTouch starts a game on taps below y 415.
	miEngine.draw3DSpriteFast(Grafico_varios,(int) juegoX(400),(int) juegoY(400+animacionInicio*15), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.0f);
	
	miEngine.resetColorFilterMulAdd();
	
	// Shown only once a record exists; each line is drawn twice, a translucent black copy offset
	// by 3 units as a shadow, then white on top.
	if (highscore>0) {
		miEngine.setText((int) juegoX(42));
		miEngine.setTextAlign(5);
		miEngine.setText((int) juegoX(24));
		miEngine.setColor(128, 0, 0, 0);
		miEngine.drawText("HIGHSCORE",(int) juegoX(400+3),(int) juegoY(230+40*1+3));
		miEngine.setColor(255, 255, 255, 255);
		miEngine.drawText("HIGHSCORE",(int) juegoX(400),(int) juegoY(230+40*1));
		
		miEngine.setText((int) juegoX(42));
		// Left-pads to 7 digits: 123 becomes 0000123; longer numbers keep their last 7 digits.
		String texto = "0000000"+String.valueOf(highscore);
		texto = texto.substring(texto.length()-7);
		miEngine.setColor(128, 0, 0, 0);
		miEngine.drawText(texto,(int) juegoX(400+3),(int) juegoY(230+100*1+3));
		miEngine.setColor(255, 255, 255, 255);
		miEngine.drawText(texto,(int) juegoX(400),(int) juegoY(230+100*1));
	}
	
	// The sign-in button shows sign-out and leaderboard buttons when connected, otherwise a
	// sign-in button, and nothing when there is no client.
	if (miEngine.mGoogleApiClient!=null) {
		if (miEngine.mGoogleApiClient.isConnected()) {
			miEngine.draw3DSpriteFast(Grafico_varios+14,(int) juegoX(400+animacionInicio*15+315+20),(int) juegoY(100+40*1), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
			miEngine.draw3DSpriteFast(Grafico_varios+15,(int) juegoX(400+animacionInicio*15+315+20),(int) juegoY(220), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
		} else
			miEngine.draw3DSpriteFast(Grafico_varios+13,(int) juegoX(400+animacionInicio*15+315+20),(int) juegoY(100+40*1), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	} 

	// Left column rows at y 60, 140, 220, 300 match the touch bands y 20-100, 100-180, 180-260,
	// 260-340 in onTouch, so moving one needs moving the other.
	if (sonidoFX)
		miEngine.draw3DSpriteFast(Grafico_varios+17,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*0), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	else
		miEngine.draw3DSpriteFast(Grafico_varios+18,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*0), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

	if (musicaFX)
		miEngine.draw3DSpriteFast(Grafico_varios+19,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*1), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	else
		miEngine.draw3DSpriteFast(Grafico_varios+20,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*1), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

	// Three icons for the three CRT modes.
	if (crtFXint==0)
		miEngine.draw3DSpriteFast(Grafico_varios+21,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*2), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	else
	if (crtFXint==1)
		miEngine.draw3DSpriteFast(Grafico_varios+22,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*2), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	else
		miEngine.draw3DSpriteFast(Grafico_varios+23,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*2), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

	if (controlFXint==0)
		miEngine.draw3DSpriteFast(Grafico_varios+24,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*3), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	else
		miEngine.draw3DSpriteFast(Grafico_varios+25,(int) juegoX(65-animacionInicio*15),(int) juegoY(60+80*3), rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);

	// The menu uses the unclipped overlay because it has no control panel.
	pintaInterlaced1();
    }
    
    /**
     * Draws back to front: tiles, doors and ending prop, back-layer elements, the hero,
     * front-layer elements, end caps, the HUD, the pad and the CRT overlay.
     */
    private void pintarJugando() {
	int alpha,sprite;
	
	miEngine.setAlpha(255);
	miEngine.setColor(0xff000000);
	miEngine.fillArea(0, 0, engine.AnchoDevice+2, engine.AltoDevice+2);
	
	// The floor number picks one of the ten tile rows.
	int nivelJuego = (subNivelg%10);
	
	// Tile layout of each of the ten floors
	int niveles[][] = {
			{8,9,10,17,12,24,25,13,11,17,24,23,12,22,25,19,20,13,16,3},
			{2,11,12,17,12,24,25,13,11,17,24,23,12,22,25,19,20,5,6,7},
			{8,9,10,17,12,24,25,13,11,17,24,23,12,22,25,19,20,12,11,4},
			{2,11,12,17,12,24,25,13,11,17,24,23,12,22,25,19,20,5,6,7},
			{8,9,10,17,12,24,25,13,11,17,24,23,12,22,25,19,20,12,11,4},
			{2,11,12,17,12,24,25,13,11,17,24,23,12,22,25,19,20,5,6,7},
			{8,9,10,17,12,24,25,13,11,17,24,23,12,22,25,19,20,12,11,4},
			{2,11,12,17,12,24,25,13,11,17,24,23,12,22,25,19,20,5,6,7},
			{8,9,10,17,12,24,25,13,11,17,24,23,12,22,25,19,20,12,11,4},
			{1,11,12,17,12,24,25,13,11,17,24,23,12,22,25,19,20,12,11,4}
	};
	
	// Each row lists 20 tile numbers counted from 1, hence the -1 when turning them into sprite
	// slots.
	int nivel[] = niveles[nivelJuego];
	
	for (int n=0;n<TOTAL_TILES;n++) {
		// Tile n sits at n*132 - xScroll; the 1.01 width scale overlaps neighbours slightly so no
		// gaps show between tiles.
		miEngine.draw3DSpriteComplex(nivel[n]+Grafico_decorado-1, (int) juegoX(n*ANCHO_TILE-xScroll), (int) juegoY(0-yScroll), 0.0f, 0.0f, 0.0f, rANCHO_JUEGO*1.01f, rALTO_JUEGO, 0.0f, 0.0f);
	}
	
	// Every floor but the first shows the door the hero came through; its frame advances every 20
	// ticks and stops at the last, frame 3 on the left door and frame 2 on the right one.
	if (subNivelg>0) {
		sprite = contadorCiclos/20;
		if (subNivelg % 2 == 1) {
			if (sprite>3) sprite=3;
			miEngine.draw3DSpriteFast(Grafico_decorado+25+sprite,(int) juegoX(60+2-xScroll),(int) juegoY(354-yScroll),rANCHO_JUEGO,rALTO_JUEGO,0.5f,1.0f);
		}
		if (subNivelg % 2 == 0) {
			if (sprite>2) sprite=2;
			miEngine.draw3DSpriteFast(Grafico_decorado+29+sprite,(int) juegoX(ANCHO_MAPA-85-xScroll),(int) juegoY(352-yScroll),rANCHO_JUEGO,rALTO_JUEGO,0.5f,1.0f);
		}
	}
	
	if (subNivelg == 9) {
		// Ending prop frame: 0 before the final animation, then 1 + animacionFinal/15 capped at 3,
		// so animacionFinal 1 gives 1, 15 gives 2 and 30 gives 3.
		sprite = (animacionFinal/15)+1;
		if (sprite>3) sprite=3;
		if (animacionFinal==0) sprite = 0;
		miEngine.draw3DSpriteFast(Grafico_decorado+34+sprite,(int) juegoX(ANCHO_MAPA-80 -xScroll),(int) juegoY(ALTURA_SUELO+10+5-yScroll),rANCHO_JUEGO,rALTO_JUEGO,0.5f,1.0f);
	}
	
	// Back layer; every element created in the shown code uses layer 0, which is drawn after the
	// hero.
	pintaElementosPorPrioridad(-1);
	
	// A hit from the last tick tints the hero red; with more than 10 immunity ticks left a pulsing
	// brightness is added.
	if (shapeHeroe) miEngine.setColorFilterMulAdd(0xffffffff,0xff600000);
	
	if (inmunidadHeroe>10) {
		alpha = alphaCiclico2();
		miEngine.setColorFilterMulAdd(255,255,255,alpha,alpha,alpha);
	}
	
	
	float giro;
	
	// Facing right draws with a 180 turn; facing left draws unturned.
	giro= (direccionHeroe==0 ? 0 : 180);
	// The live hero is hidden once an ending starts; during the level-end walk the scripted
	// position is drawn instead, and it disappears when the final animation begins.
	if ((finDePartida==0)&&(finDeNivel==0))
			miEngine.draw3DSpriteComplex(Grafico_heroe+frameHeroe,(int) juegoX(xHeroe-xScroll),(int) juegoY(yHeroe-yScroll), 0, giro, 0.0f, rANCHO_JUEGO, rALTO_JUEGO, 0.62f, 1.0f);
	
	if ((finDeNivel>0)&&(animacionFinal==0))
		miEngine.draw3DSpriteComplex(Grafico_heroe+frameHeroe,(int) juegoX(xHeroeA-xScroll),(int) juegoY(yHeroeA-yScroll), 0, giro, 0.0f, rANCHO_JUEGO, rALTO_JUEGO, 0.62f, 1.0f);
	
	miEngine.resetColorFilterMulAdd();
	
	// Clearing after the draw makes a hit flash last one frame unless the hero is hit again.
	shapeHeroe = false;
	
	if (pintaColisiones) {
		miEngine.setColor(0x50ff0000);
		miEngine.circle(juegoX(xcHeroe-xScroll),juegoY(ycHeroe-yScroll),juegoX(scHeroe));
		miEngine.setColor(0x5000ff00);
		miEngine.circle(juegoX(xHeroe-xScroll),juegoY(yc1Heroe-yScroll),juegoX(sc1Heroe));
		miEngine.circle(juegoX(xHeroe-xScroll),juegoY(yc2Heroe-yScroll),juegoX(sc2Heroe));
		// The three middle circles are blends of the two body circles at 1/4, 1/2 and 3/4, the
		// same ones colisionHeroe tests.
		miEngine.circle(juegoX(xHeroe-xScroll),juegoY((yc1Heroe*1+yc2Heroe*3)/4-yScroll),juegoX((sc1Heroe*1+sc2Heroe*3)/4));
		miEngine.circle(juegoX(xHeroe-xScroll),juegoY((yc1Heroe*2+yc2Heroe*2)/4-yScroll),juegoX((sc1Heroe*2+sc2Heroe*2)/4));
		miEngine.circle(juegoX(xHeroe-xScroll),juegoY((yc1Heroe*3+yc2Heroe*1)/4-yScroll),juegoX((sc1Heroe*3+sc2Heroe*1)/4));
	}
	
	pintaElementosPorPrioridad(0);
	
	// End caps drawn at both map edges; the second uses a right-edge pivot so it ends exactly at x
	// 2640.
	miEngine.draw3DSpriteFast(Grafico_decorado+32,(int) juegoX(0-xScroll),(int) juegoY(0-yScroll),rANCHO_JUEGO, rALTO_JUEGO, 0.0f,0.0f);
	miEngine.draw3DSpriteFast(Grafico_decorado+32,(int) juegoX(ANCHO_MAPA-xScroll),(int) juegoY(0-yScroll),rANCHO_JUEGO, rALTO_JUEGO, 1.0f,0.0f);

	miEngine.setAlpha(255);
	miEngine.setText((int) juegoX(30));
	miEngine.setTextAlign(0);
	
	String s[] = new String[10];
	
	// Same 7-digit left padding as the menu record.
	s[0] = "0000000"+String.valueOf(score);
	s[0] = s[0].substring(s[0].length()-7);
	
	miEngine.setColor(255,120,200,200);		
	miEngine.drawText(s[0],(int) juegoX(400+5),(int) juegoY(32));
	
	miEngine.setColor(255,120,200,200);
	miEngine.drawText(miEngine.getApplicationContext().getString(R.string.score),(int) juegoX(150+100),(int) juegoY(32));
	
    // Damage shows at once while healing climbs one unit on frames where contadorCiclos is a
    // multiple of 3, so a heal of 50 takes about 150 ticks to show.
    if (vida<vida2) vida2 = vida;
    if ((vida>vida2)&&((contadorCiclos%3)==0)) vida2++;
	
	// Health bar: a red back from x 75 to 174 and green from 75 to 75+vida2, so full health (100)
	// reaches x 175.
	miEngine.draw3DSpriteFast(Grafico_caras+0,(int) juegoX(40),(int) juegoY(35),rANCHO_JUEGO, rALTO_JUEGO, 0.5f,0.5f);
	miEngine.setColor(255, 150, 20, 20);
	miEngine.fillArea((int) juegoX(40+35),(int) juegoY(25),(int) juegoX(40+35+99),(int) juegoY(45));
	miEngine.setColor(255, 20, 200, 20);
	if (vida2>0) miEngine.fillArea((int) juegoX(40+35),(int) juegoY(25),(int) juegoX(40+35+vida2),(int) juegoY(45));
	
	// Boss bar grows left from x 725 by bossVida units, e.g. 120 health spans 605 to 725; the face
	// slot is 1 + subNivelg/2, giving faces 1-5 for floors 1, 3, 5, 7, 9.
	if ((bossCreado)&&(bossVida>0)) {
		miEngine.draw3DSpriteFast(Grafico_caras+1+(subNivelg/2),(int) juegoX(760),(int) juegoY(35),rANCHO_JUEGO, rALTO_JUEGO, 0.5f,0.5f);
		miEngine.setColor(255, 20, 200, 20);
	if (bossVida>0) miEngine.fillArea((int) juegoX(725-bossVida),(int) juegoY(25),(int) juegoX(725),(int) juegoY(45));
	}
	
	// Banner for the first 100 ticks, e.g. STAGE: 1 - FLOOR: 1 for nivelg 0, subNivelg 0.
	if (contadorCiclos<100) {
	    miEngine.setText((int) juegoX(34));
	    miEngine.setTextAlign(5);
	    miEngine.setColor(255, 255, 255, 255);
	    
	    String texto1;
	    texto1 = "STAGE: " + String.valueOf(nivelg+1)+"  -  FLOOR: "+String.valueOf(subNivelg+1);
	    
	    miEngine.drawText(texto1,(int) juegoX(400),(int) juegoY(180));
	}
	
	// End messages appear after 100 ticks, the same threshold onTouch uses to accept the continue
	// tap.
	if (finDePartida>100) {
	    miEngine.setText((int) juegoX(34));
	    miEngine.setTextAlign(5);
	    miEngine.setColor(255, 255, 255, 255);
	    s[0] = miEngine.getApplicationContext().getString(R.string.gameover);
	    miEngine.drawText(s[0],(int) juegoX(400),(int) juegoY(180));
	}
	
	if ((finDeNivel>100)) {
		miEngine.setColor(255, 255, 255, 255);
		miEngine.setTextAlign(5);
		miEngine.setText((int) juegoX(34));
		s[0] = miEngine.getApplicationContext().getString(R.string.levelcompleted1);
		miEngine.drawText(s[0],(int) juegoX(400),(int) juegoY(160));
		
		s[0] = miEngine.getApplicationContext().getString(R.string.levelcompleted2);
		miEngine.drawText(s[0],(int) juegoX(400),(int) juegoY(160+50));
		
	}
	
	// Pressed state of each on-screen button (0 = released, 1 = pressed)
	int pasoArr = irArr ? 1 : 0;
	int pasoAba = irAba ? 1 : 0;
	int pasoIzq = irIzq ? 1 : 0;
	int pasoDer = irDer ? 1 : 0;
	int pasoDis1 = 0;
	int pasoDis2 = 0;
	// Pressed look for attack buttons lasts 6 drawn frames after the attack started, counted down
	// here rather than in fisica.
	if (contadorDis1>0) {
		pasoDis1=1;
		contadorDis1--;
	}
	if (contadorDis2>0) {
		pasoDis2=1;
		contadorDis2--;
	}
	
	// Pad mode 1 draws the panel turned 180 to mirror the layout.
	if (controlFXint==0)
		miEngine.draw3DSpriteComplex(Grafico_control+12,(int) juegoX(400),(int) juegoY(332),0,0,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.0f);
	else
		miEngine.draw3DSpriteComplex(Grafico_control+12,(int) juegoX(400),(int) juegoY(332),0,180,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.0f);
	
	// Four direction buttons 65 units around (PADX, PADY); adding the 0 or 1 state selects the
	// released or pressed sprite.
	miEngine.draw3DSpriteFast(Grafico_control+pasoArr,(int) juegoX(PADX),(int) juegoY(PADY-65),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	miEngine.draw3DSpriteFast(Grafico_control+2+pasoAba,(int) juegoX(PADX),(int) juegoY(PADY+65),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	miEngine.draw3DSpriteFast(Grafico_control+4+pasoIzq,(int) juegoX(PADX-65),(int) juegoY(PADY),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	miEngine.draw3DSpriteFast(Grafico_control+6+pasoDer,(int) juegoX(PADX+65),(int) juegoY(PADY),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	miEngine.draw3DSpriteFast(Grafico_control+8+pasoDis1,(int) juegoX(PADX2),(int) juegoY(PADY2+4),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	miEngine.draw3DSpriteFast(Grafico_control+10+pasoDis2,(int) juegoX(PADX3),(int) juegoY(PADY2+4),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
	
	// The next button pulses from 50 ticks into either ending, although taps only count after 100.
	if ((finDePartida>50)||(finDeNivel>50)) {
		alpha = alphaCiclico2()/3;
		miEngine.setColorFilterMulAdd(255,255,255,alpha,alpha,alpha);
		miEngine.draw3DSpriteFast(Grafico_varios+12,(int) juegoX(400),(int) juegoY(400),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.0f);
		
		miEngine.resetColorFilterMulAdd();
	}
	
	// Gameplay uses the clipped overlay so the pad stays clear.
	pintaInterlaced2();
    }

    /**
     * Draws the current screen, then the message box on top of either one.
     */
    private void pintar() {
	miEngine.setAlpha(255);
	switch (estadoJuego) {
		case EstadoJuegoMenu1:
			pintarMenu1();
			break;
		case EstadoJuegoJugando:
			pintarJugando();
			break;
	}
    if (mensajeErrorTiempo>0) {
    	miEngine.draw3DSpriteFast(Grafico_varios+3,(int) juegoX(400),(int) juegoY(220),rANCHO_JUEGO, rALTO_JUEGO, 0.5f,0.5f);
    	// Each channel of the text colour is picked at random between 55 and 254 every frame,
    	// making it flicker.
    	miEngine.setColor(255,(int)(Math.random()*200+55),(int)(Math.random()*200+55),(int)(Math.random()*200+55));
    	miEngine.setText((int) juegoX(18));
    	miEngine.setTextAlign(5);
    	miEngine.drawText(mensajeError,(int) juegoX(400),(int) juegoY(220));
    }
    }
    
    /**
     * tiempo is in ticks: 80 ticks at 17 ms is about 1.4 s.
     */
    void mensajeError(String texto, int tiempo) {
    	mensajeError = texto;
    	mensajeErrorTiempo = tiempo;
    }
    
    /**
     * Plain Euclidean distance; collisions compare it with the sum of two radii.
     */
    double distancia(float x1, float y1, float x2, float y2) {
    	float dx = x1-x2;
    	float dy = y1-y2;
    	return Math.sqrt(Math.abs(dx)*Math.abs(dx)+Math.abs(dy)*Math.abs(dy));
    }
	
    /**
     * Triangle wave with a 60-tick period: contadorCiclos%60 of 0 gives 0, 15 gives 120, 29 gives
     * 232, 30 gives 240 and 45 gives 120.
     */
    private int alphaCiclico2() {
    	int alpha = contadorCiclos%60;
		if (alpha>=30) alpha=60-alpha;
		alpha=alpha*8;
		if (alpha<0) alpha=0;
		if (alpha>255) alpha=255;
		return alpha;
    }
    
    /**
     * Triangle wave with a 70-tick period, floored at 80 and capped at 255: 5 gives 80, 10 gives
     * 100, 30 gives 255.
     */
    private int alphaCiclico() {
    	int alpha;
    	
    	alpha = contadorCiclos%70;
			if (alpha>=35) alpha=70-alpha;
			alpha=alpha*10;
			if (alpha<80) alpha=80;
			if (alpha>255) alpha=255;
			return alpha;
    }
    
    // Draws text wrapped at anchura2; '*' forces a line break. Returns the total height used.
    private int pintaTextoPartidoRapido(String texto,int x, int y, int anchura2, int separacion, int maxlineas) {
    	// Lays words out left to right, each chunk keeping its trailing space; lines wrap when the
    	// next chunk would reach anchura2, and after maxlineas lines it draws ".." after the last
    	// drawn chunk and stops. Returns separacion times the number of lines started, e.g. two
    	// lines gives 2*separacion.
    	int saltolinea,espacio,xpos,ypos,longitudtexto,xposfinal,yposfinal,yposreal,w,maxheight,lineas;
    	
    	boolean repetir,separacionForzada=false;
    	String trozo;
    	xpos = 0; 
    	ypos = 0;
    	xposfinal=0;
    	yposfinal=0;
    	lineas=0;
    	longitudtexto = texto.length();
    	saltolinea = separacion;
    	espacio = 0;
    	repetir = true;
    	maxheight = separacion;
    	while (repetir) {
    		// A '*' before the next space ends the chunk just before it and moves that chunk onto
    		// a new line; the '*' itself is skipped. For "Hi *Yo there" the empty chunk before '*'
    		// triggers the break, so "Yo" starts line two.
    		int x1 = texto.indexOf(' ',espacio);
    		int x2 = texto.indexOf('*',espacio);
    		
    		// With no space left, the rest of the text is the last chunk and the loop ends after
    		// it; a '*' there gets no special handling.
    		if (x1==-1) {
    			x1=longitudtexto-1;
    			repetir = false;
    		} else {
    			if ((x2>=0)&&(x2<x1)) {
    				x1 = x2-1;
    				separacionForzada=true;
    			}
    		}
    		
    		trozo = texto.substring(espacio,x1+1);
    		if (separacionForzada) espacio = x1+2;
    		else espacio = x1+1;
    		
    		w = miEngine.getTextWidth(trozo);
    		// Wrapping checks the chunk's width before drawing it, so the chunk that would
    		// overflow opens the new line.
    		if ((xpos+w>=anchura2)||(separacionForzada)) {
    			ypos+=saltolinea;
    			lineas++;
    			maxheight+=saltolinea;
    			separacionForzada = false;
    			// Stops once the new line would start below the virtual screen height.
    			if (y+ypos>engine.AltoVirtualScreenDefined) repetir=false;
    			xpos=0;
    		}
    		if (trozo.length()>0) {
    			
    			if (lineas>=maxlineas) {
    				miEngine.drawText("..",x+xposfinal,y+yposfinal);
    				repetir = false;
    			} else {
	    			yposreal = y+ypos;
	    			if (yposreal<engine.AltoVirtualScreenDefined+w+30)
	    				miEngine.drawShadowedText(trozo,x+xpos, y+ypos, 3, 0xff888888);
	    			// Remembers where the last chunk ended, minus one space width, so ".." lands
	    			// right after its last letter.
	    			xposfinal= xpos+w-miEngine.getTextWidth(" ");
	    			yposfinal= ypos;
    			}
    		}
    		xpos+=w;
    	}
    	
    	return maxheight;
    }
    
    /**
     * One tick of element logic: each live slot ages by one, effects drift and expire, and each
     * enemy type rebuilds its collision circles and then runs its own timer-driven state machine.
     */
    void mueveElementos() {
    	// Rebuilt from zero on every pass so fisica sees how many enemy-type elements were alive
    	// after this tick.
    	totalEnemigos = 0;
    	for (int n=0;n<MAXIMO_ELEMENTOS;n++) {
    		Particula p = elemento[n];
    		if (!p.creado) continue;
    		p.tiempo++;
    		switch (p.supertipo) {
    		// Effects just drift; tipos 1-3 are freed once tiempo exceeds maxtiempo, which
    		// pintaElementosPorPrioridad also checks.
    		case SUPERTIPO_FX:
    			p.x += p.vx;
    			p.y += p.vy;
    			if ((p.tipo==1)||(p.tipo==2)||(p.tipo==3)) {
    				if (p.tiempo>p.maxtiempo) p.creado = false;
    			}
    			break;
    		case SUPERTIPO_ENEMIGO:
    			// Every enemy-type element counts, including knives, boomerangs, fireballs and the
    			// bat spawner.
    			totalEnemigos++;
    			// Basic fighter: d1 is a 10-tick strike whose circle is live for its last 8 ticks,
    			// 50 units ahead; d2 is a 100-tick cooldown, and a strike starts when the hero is
    			// within 60 units.
    			if (p.tipo==1) {
    				p.yc1 = p.y-140; p.sc1 = 15;
    				p.yc2 = p.y-30; p.sc2 = 25;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.d1>0) {
    					p.d1 -= 1;
    					p.grafico = 24;
    					float dir = p.giro ? 1 : -1;
    					if (p.d1<8) {
    						p.xc = p.x+dir*50;
    						p.yc = p.y-110;
    						p.sc = 15;
    					}
    				} else {
    					if (p.d2>0) p.d2 -= 1;
    					else if (Math.abs(p.x-xHeroe)<60) {
    						p.d1 = 10;
    						p.d2 = 100;
    						sonidoGolpe2();
    					}
    					// Turns back only when more than 300 units past the hero, so it overshoots
    					// and patrols.
    					if (p.x<xHeroe-300) p.giro = true;
    					if (p.x>xHeroe+300) p.giro = false;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					// Walk frames 16-19, switching to 20-23 within 250 units of the hero.
    					p.grafico = contadorCiclos/6%4+Grafico_enemigos;
    					if (Math.abs(p.x-xHeroe)<250) p.grafico += 4;
    				}
    			} else if (p.tipo==2) {
    				// Leaping fighter: a 25-tick leap triggered within 100 units of the hero, then
    				// a 100-tick cooldown.
    				p.yc1 = p.y-80; p.sc1 = 15;
    				p.yc2 = p.y-25; p.sc2 = 22;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.d1>0) {
    					// Rises by d1-13 per tick: 12, 11, ... down to -12 over d1 25..1, which
    					// sums to 0, so it lands at its starting height while moving twice its
    					// walk speed.
    					p.y -= p.d1-13;
    					p.d1 -= 1;
    					p.grafico = 30;
    					if (p.giro) p.x += p.vx*2; else p.x -= p.vx*2;
    					// Attack circle is live on even ticks once d1 drops below 23; the sound
    					// needs d1 21 to fall on an even tick.
    					if ((p.d1<23)&&(contadorCiclos%2==0)) {
    						p.xc = p.x;
    						p.yc = p.y-50;
    						p.sc = 20;
    						if (p.d1==21) sonidoSalto();
    					}
    				} else {
    					if (p.d2>0) p.d2 -= 1;
    					else if (Math.abs(p.x-xHeroe)<100) {
    						p.d1 = 25;
    						p.d2 = 100;
    					}
    					if (p.x<xHeroe-350) p.giro = true;
    					if (p.x>xHeroe+350) p.giro = false;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					p.grafico = contadorCiclos/6%4+26;
    				}
    			} else if (p.tipo==3) {
    				// Knife thrower with a four-state machine in d1: 0 decides, 1 walks, 2 throws
    				// high, 3 throws low; d2 is the timer for each state.
    				p.yc1 = p.y-175; p.sc1 = 25;
    				p.yc2 = p.y-40; p.sc2 = 35;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				// Clamping starts only after 120 ticks, so a thrower spawned off-screen at x
    				// -60 can walk in first.
    				if (p.tiempo>120) {
    					if (p.x<30) p.x = 30;
    					if (p.x>2610) p.x = 2610;
    				}
    				// Each decision after a 40-tick wait: more than 350 away it approaches, under
    				// 200 it backs off, otherwise it throws high or low with equal odds.
    				if (p.d1==0) {
    					p.grafico = 36;
    					if (p.x<xHeroe-10) p.giro = true;
    					if (p.x>xHeroe+10) p.giro = false;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d2 = 40;
    						if (Math.abs(p.x-xHeroe)>350) {
    							p.d1 = 1;
    							if (p.x<xHeroe-10) p.giro = true;
    							if (p.x>xHeroe+10) p.giro = false;
    						} else if (Math.abs(p.x-xHeroe)<200) {
    							p.d1 = 1;
    							if (p.x<xHeroe-10) p.giro = false;
    							if (p.x>xHeroe+10) p.giro = true;
    						} else if (Math.random()<0.5) p.d1 = 2;
    						else p.d1 = 3;
    					}
    				} else if (p.d1==1) {
    					// Walks for the 40 ticks left in d2, then waits 40 more before the next
    					// decision.
    					p.grafico = contadorCiclos/8%4+32;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 40;
    					}
    				} else if (p.d1==2) {
    					// The throw phase runs 40 ticks, shows the release frame below 15, and
    					// then waits 80 before the next decision.
    					p.grafico = 37;
    					if (p.d2<15) p.grafico = 38;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 80;
    					}
    					// The knife leaves once, when d2 reaches 10, at speed ±7 from 42 units
    					// ahead, at head height here and waist height in the low throw.
    					if (p.d2==10) {
    						int v = p.giro ? 7 : -7;
    						sonidoCuchillo();
    						creaElemento(0,SUPERTIPO_ENEMIGO,4,1000,(int) (p.x+v*6),(int) (p.y-160),v,0,0,0,0,p.giro);
    					}
    				} else if (p.d1==3) {
    					p.grafico = 39;
    					if (p.d2<15) p.grafico = 40;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 80;
    					}
    					if (p.d2==10) {
    						int v = p.giro ? 7 : -7;
    						sonidoCuchillo();
    						creaElemento(0,SUPERTIPO_ENEMIGO,4,1000,(int) (p.x+v*6),(int) (p.y-70),v,0,0,0,0,p.giro);
    					}
    				}
    			} else if (p.tipo==4) {
    				// Knife: body circles parked far off so the hero cannot hit it; only its
    				// radius-10 attack circle matters.
    				p.yc1 = -2000; p.sc1 = 1;
    				p.yc2 = -2002; p.sc2 = 1;
    				p.xc = p.x; p.yc = p.y; p.sc = 10;
    				p.x += p.vx;
    				p.y += p.vy;
    				// Freed once more than 100 units outside the 800-unit view on either side.
    				if ((p.x-xScroll<-100)||(p.x-xScroll>900)) p.creado = false;
    			} else if ((p.tipo==5)||(p.tipo==6)) {
    				// Falling jar: large body circles let the hero break it in the air; it
    				// accelerates by 0.1 per tick up to 5.
    				p.yc1 = p.y-10; p.sc1 = 35;
    				p.yc2 = p.y+10; p.sc2 = 35;
    				p.xc = 0; p.yc = -1000; p.sc = 1;
    				p.x += p.vx;
    				p.y += p.vy;
    				if (p.vy<5) p.vy += 0.1f;
    				// On reaching 25 units above the floor it breaks and releases a creature on
    				// the floor.
    				if (p.y>ALTURA_SUELO-25) {
    					// true when the jar is left of the hero, and giro true moves a creature
    					// toward +x, so it heads for the hero.
    					boolean haciaHeroe = p.x<xHeroe;
    					if (p.tipo==5) {
    						sonidoCristal();
    						creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y,0,0,128,130,0,p.giro);
    						creaElemento(0,SUPERTIPO_ENEMIGO,7,1000,(int) p.x,(int) ALTURA_SUELO,4,0,0,0,0,haciaHeroe);
    					}
    					if (p.tipo==6) {
    						sonidoCristal();
    						creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y,0,0,132,134,0,p.giro);
    						creaElemento(0,SUPERTIPO_ENEMIGO,8,1000,(int) p.x,(int) ALTURA_SUELO,0,0,0,0,0,haciaHeroe);
    					}
    					p.creado = false;
    				}
    			} else if (p.tipo==7) {
    				// Creature from the first jar: it starts at frame 126 and steps down every 8
    				// ticks to 123, with no attack during that time, then alternates 122 and 123
    				// while walking and biting.
    				p.yc1 = p.y-20; p.sc1 = 30;
    				p.yc2 = p.y-18; p.sc2 = 30;
    				p.xc = 0; p.yc = -2002; p.sc = 1;
    				if (p.grafico>123) {
    					if (contadorCiclos%8==0) p.grafico--;
    				} else {
    					p.xc = p.x;
    					p.yc = p.y-15;
    					p.sc = 15;
    					p.grafico = contadorCiclos/8%2+122;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    				}
    				if ((p.x-xScroll<-100)||(p.x-xScroll>900)) p.creado = false;
    			} else if (p.tipo==8) {
    				// Creature from the second jar: it steps from frame 118 down to 111 every 6
    				// ticks, then stays in place; every fifth tick its radius-40 attack circle is
    				// set 85 units ahead.
    				p.yc1 = p.y-100; p.sc1 = 25;
    				p.yc2 = p.y-25; p.sc2 = 25;
    				p.xc = 0; p.yc = -2002; p.sc = 1;
    				if (p.grafico>111) {
    					if (contadorCiclos%6==0) p.grafico--;
    				} else {
    					p.grafico = contadorCiclos/8%2+110;
    					if (contadorCiclos%5==0) {
    						int desplazamiento = p.giro ? 85 : -85;
    						p.xc = p.x+desplazamiento;
    						p.yc = p.y-65;
    						p.sc = 40;
    						if (p.tiempo==40) sonidoLlama();
    					}
    					// Lives 120 ticks and then leaves a reversed effect from frame 112 to 118.
    					if (p.tiempo>120) {
    						creaElemento(0,SUPERTIPO_FX,3,42,(int) p.x,(int) p.y-63,0,0,112,118,0,!p.giro);
    						p.creado = false;
    					}
    				}
    			} else if (p.tipo==9) {
    				// Boomerang: flies out for 90 ticks, then its speed shifts by 0.1 per tick
    				// toward the opposite sign, capped at ±6, so it comes back.
    				p.yc1 = -2000; p.sc1 = 1;
    				p.yc2 = -2002; p.sc2 = 1;
    				p.xc = p.x; p.yc = p.y; p.sc = 15;
    				p.x += p.vx;
    				p.y += p.vy;
    				if (p.tiempo>90) {
    					if ((p.giro)&&(p.vx>-6)) p.vx -= 0.1f;
    					if ((!p.giro)&&(p.vx<6)) p.vx += 0.1f;
    				}
    				// Wider freeing margins than the knife, since it returns through the screen.
    				if ((p.x-xScroll<-300)||(p.x-xScroll>1100)) p.creado = false;
    			} else if (p.tipo==10) {
    				// First boss: d1 is a 27-tick strike whose circle is live in its last 11
    				// ticks; d2 picks high (1) or low (2), and d3 is a 40-tick cooldown.
    				bossVida = p.vida;
    				p.yc1 = p.y-165; p.sc1 = 18;
    				p.yc2 = p.y-37; p.sc2 = 30;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.d1>0) {
    					p.d1 -= 1;
    					float dir = p.giro ? 1 : -1;
    					if (p.d2==1) {
    						if (p.d1<12) {
    							p.grafico = 47;
    							p.xc = p.x+dir*70;
    							p.yc = p.y-120;
    							p.sc = 25;
    						} else p.grafico = 46;
    					} else if (p.d1<12) {
    						p.grafico = 49;
    						p.xc = p.x+dir*75;
    						p.yc = p.y-65;
    						p.sc = 25;
    					} else p.grafico = 48;
    				} else {
    					// alcance puts the trigger point 50 units ahead, so a strike starts when
    					// the hero is within 40 units of that point.
    					int alcance = p.giro ? 50 : -50;
    					if (p.d3>0) p.d3 -= 1;
    					else if (Math.abs(p.x-xHeroe+alcance)<40) {
    						p.d1 = 27;
    						p.d3 = 40;
    						// High strike 70% of the time, low whenever the hero is crouching.
    						if ((Math.random()>=0.3)&&(!irAba)) p.d2 = 1;
    						else p.d2 = 2;
    						sonidoGolpe2();
    					}
    					// Turns to follow the hero once more than 70 units away.
    					if (p.x<xHeroe-70) p.giro = true;
    					if (p.x>xHeroe+70) p.giro = false;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					p.grafico = contadorCiclos/8%4+42;
    				}
    			} else if (p.tipo==11) {
    				// Second boss: the same decide, walk, high-throw and low-throw states as the
    				// knife thrower, throwing boomerangs.
    				bossVida = p.vida;
    				p.yc1 = p.y-180; p.sc1 = 20;
    				p.yc2 = p.y-40; p.sc2 = 35;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.tiempo>120) {
    					if (p.x<30) p.x = 30;
    					if (p.x>2610) p.x = 2610;
    				}
    				// State 0 always leaves after one tick: near a wall it walks away, far from
    				// the hero it approaches, too close it backs off, otherwise it throws for 90
    				// ticks.
    				if (p.d1==0) {
    					if (p.x<xHeroe-10) p.giro = true;
    					if (p.x>xHeroe+10) p.giro = false;
    					p.d2 = 50;
    					if (p.x<80) {
    						p.d1 = 1;
    						p.giro = true;
    						p.d2 = 50;
    					} else if (p.x>2560) {
    						p.d1 = 1;
    						p.giro = false;
    						p.d2 = 50;
    					} else if (Math.abs(p.x-xHeroe)>600) {
    						p.d1 = 1;
    						if (p.x<xHeroe-10) p.giro = true;
    						if (p.x>xHeroe+10) p.giro = false;
    					} else if (Math.abs(p.x-xHeroe)<120) {
    						p.d1 = 1;
    						if (p.x<xHeroe-10) p.giro = false;
    						if (p.x>xHeroe+10) p.giro = true;
    					} else {
    						p.d2 = 90;
    						if (Math.random()<0.5) p.d1 = 2;
    						else p.d1 = 3;
    					}
    				} else if (p.d1==1) {
    					p.grafico = contadorCiclos/8%4+51;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 10;
    					}
    				} else if (p.d1==2) {
    					p.grafico = 57;
    					if (p.d2<22) p.grafico = 58;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 10;
    					}
    					// The boomerang leaves when d2 reaches 21, at speed ±6 from 42 units
    					// ahead.
    					if (p.d2==21) {
    						int v = p.giro ? 6 : -6;
    						sonidoCuchillo();
    						creaElemento(0,SUPERTIPO_ENEMIGO,9,1000,(int) (p.x+v*7),(int) (p.y-170),v,0,0,0,0,p.giro);
    					}
    				} else if (p.d1==3) {
    					p.grafico = 55;
    					if (p.d2<22) p.grafico = 56;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 10;
    					}
    					if (p.d2==21) {
    						int v = p.giro ? 6 : -6;
    						sonidoCuchillo();
    						creaElemento(0,SUPERTIPO_ENEMIGO,9,1000,(int) (p.x+v*7),(int) (p.y-80),v,0,0,0,0,p.giro);
    					}
    				}
    			} else if (p.tipo==12) {
    				// Third boss: a 40-tick strike live for its last 13 ticks with radius 50-55,
    				// and a 45-tick cooldown.
    				bossVida = p.vida;
    				p.yc1 = p.y-210; p.sc1 = 35;
    				p.yc2 = p.y-45; p.sc2 = 30;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.d1>0) {
    					p.d1 -= 1;
    					float dir = p.giro ? 1 : -1;
    					if (p.d2==1) {
    						if (p.d1<14) {
    							p.grafico = 69;
    							p.xc = p.x+dir*62;
    							p.yc = p.y-130;
    							p.sc = 50;
    						} else if (p.d1<28) p.grafico = 68;
    						else p.grafico = 67;
    					} else if (p.d1<14) {
    						p.grafico = 71;
    						p.xc = p.x+dir*80;
    						p.yc = p.y-95;
    						p.sc = 55;
    					} else if (p.d1<28) p.grafico = 70;
    					else p.grafico = 61;
    				} else {
    					int alcance = p.giro ? 50 : -50;
    					if (p.d3>0) p.d3 -= 1;
    					else if (Math.abs(p.x-xHeroe+alcance)<80) {
    						p.d1 = 40;
    						p.d3 = 45;
    						// d2 2 is used 80% of the time unless the hero is within 60 units,
    						// which forces d2 1.
    						if ((Math.random()>=0.2)&&(Math.abs(p.x-xHeroe)>=60)) p.d2 = 2;
    						else p.d2 = 1;
    						sonidoGolpe1();
    					}
    					if (p.x<xHeroe-50) p.giro = true;
    					if (p.x>xHeroe+50) p.giro = false;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					p.grafico = contadorCiclos/8%6+61;
    				}
    			} else if (p.tipo==13) {
    				// Fourth boss: walks in when more than 340 from the hero, may teleport when
    				// closer than 140, and throws fireballs in between.
    				bossVida = p.vida;
    				p.yc1 = p.y-160; p.sc1 = 30;
    				p.yc2 = p.y-40; p.sc2 = 30;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.tiempo>120) {
    					if (p.x<30) p.x = 30;
    					if (p.x>2610) p.x = 2610;
    				}
    				// d2 is set to 40 each tick in state 0, so a walk started here lasts 40 ticks.
    				if (p.d1==0) {
    					if (p.x<xHeroe-10) p.giro = true;
    					if (p.x>xHeroe+10) p.giro = false;
    					p.d2 = 40;
    					if (Math.abs(p.x-xHeroe)>340) {
    						p.d1 = 1;
    						if (p.x<xHeroe-10) p.giro = true;
    						if (p.x>xHeroe+10) p.giro = false;
    					} else if (Math.abs(p.x-xHeroe)<140) {
    						// Occasionally teleports away from the hero
    						if (Math.random()<0.03f) {
    							creaElemento(0,SUPERTIPO_FX,3,40,(int) p.x,(int) p.y-100,0,0,79,84,0,p.giro);
    							p.d1 = 3;
    							p.grafico = 84;
    							// Jumps 300 units toward the map centre (1320 is half of 2640),
    							// then state 3 plays the reappear frames from 84 down to 77, one
    							// every 6 ticks.
    							if (p.x>1320) p.x -= 300; else p.x += 300;
    							if (p.x<xHeroe-10) p.giro = true;
    							if (p.x>xHeroe+10) p.giro = false;
    						}
    					} else {
    						// The fireball phase lasts 70 ticks; the ball leaves at d2 11 with
    						// speed ±5 and bobs with the shared swing.
    						p.d2 = 70;
    						p.d1 = 2;
    					}
    				} else if (p.d1==1) {
    					p.grafico = contadorCiclos/8%4+73;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 10;
    					}
    				} else if (p.d1==2) {
    					p.grafico = 77;
    					if (p.d2<32) p.grafico = 78;
    					if (p.d2>0) p.d2 -= 1;
    					else {
    						p.d1 = 0;
    						p.d2 = 10;
    					}
    					if (p.d2==11) {
    						int v = p.giro ? 5 : -5;
    						sonidoLlama();
    						creaElemento(0,SUPERTIPO_ENEMIGO,23,1000,(int) (p.x+v*7),(int) (p.y-145),v,0,0,0,0,p.giro);
    					}
    				} else if ((p.d1==3)&&(p.tiempo%6==0)) {
    					// Only ticks where tiempo is a multiple of 6 advance this state.
    					if (p.grafico>77) p.grafico--;
    					else p.d1 = 0;
    				}
    			} else if (p.tipo==14) {
    				// Fifth boss: four strikes (d2 1-2 standing, 3-4 crouched with lowered body
    				// circles) and a 50-tick jump attack (d2 5).
    				bossVida = p.vida;
    				p.yc1 = p.y-165; p.sc1 = 18;
    				p.yc2 = p.y-37; p.sc2 = 30;
    				p.xc = p.x; p.yc = -1000; p.sc = 1;
    				if (p.d1>0) {
    					p.d1 -= 1;
    					float dir = p.giro ? 1 : -1;
    					if (p.d2==1) {
    						if (p.d1<14) {
    							p.grafico = 93;
    							p.xc = p.x+dir*90;
    							p.yc = p.y-150;
    							p.sc = 20;
    						} else p.grafico = 92;
    					} else if (p.d2==2) {
    						if (p.d1<10) {
    							p.grafico = 94;
    							p.xc = p.x+dir*85;
    							p.yc = p.y-130;
    							p.sc = 20;
    						} else p.grafico = 92;
    					} else if (p.d2==3) {
    						p.yc1 = p.y-115; p.sc1 = 18;
    						p.yc2 = p.y-45; p.sc2 = 35;
    						if (p.d1<14) {
    							p.grafico = 96;
    							p.xc = p.x+dir*85;
    							p.yc = p.y-30;
    							p.sc = 25;
    						} else p.grafico = 95;
    					} else if (p.d2==4) {
    						p.yc1 = p.y-115; p.sc1 = 18;
    						p.yc2 = p.y-45; p.sc2 = 35;
    						if (p.d1<10) {
    							p.grafico = 97;
    							p.xc = p.x+dir*65;
    							p.yc = p.y-85;
    							p.sc = 25;
    						} else p.grafico = 95;
    					} else if (p.d2==5) {
    						// Jump attack
    						if (p.d1<4) {
    							p.grafico = 92;
    							p.y = ALTURA_SUELO;
    							p.vy = 0;
    						} else if (p.d1<40) {
    							// Jump trace from d1 = 50: ticks 49-40 crouch with vy held at -9,
    							// ticks 39-4 move with gravity 0.5, so vy runs from -8.5 to 9 and
    							// the net drop is 9 units, and below 4 it snaps back to the floor.
    							if (p.giro) p.x += p.vx; else p.x -= p.vx;
    							p.vy += 0.5f;
    							p.y += p.vy;
    							p.grafico = 99;
    							if (p.tiempo%2==0) {
    								p.xc = p.x+dir*60;
    								p.yc = p.y-110;
    								p.sc = 40;
    							}
    						} else {
    							p.grafico = 98;
    							p.vy = -9;
    						}
    					}
    				} else {
    					// After its cooldown, within 100 units of the point ahead it jumps with 2%
    					// chance per tick; otherwise within 50 it strikes.
    					int alcance = p.giro ? 50 : -50;
    					if (p.d3>0) p.d3 -= 1;
    					else {
    						if ((Math.abs(p.x-xHeroe+alcance)<100)&&(Math.random()<0.02)) {
    							p.d1 = 50;
    							p.d3 = 45;
    							sonidoGolpe2();
    							p.d2 = 5;
    						} else if (Math.abs(p.x-xHeroe+alcance)<50) {
    							// 70% of these strikes are crouched unless the hero is crouching,
    							// which forces a standing strike.
    							p.d1 = 25;
    							p.d3 = 35;
    							if ((Math.random()>=0.3)&&(!irAba)) {
    								sonidoGolpe1();
    								if (Math.random()<0.5) p.d2 = 3;
    								else p.d2 = 4;
    							} else {
    								sonidoGolpe2();
    								if (Math.random()<0.5) p.d2 = 1;
    								else p.d2 = 2;
    							}
    						}
    					}
    					// Follows the hero once more than 70 units away.
    					if (p.x<xHeroe-70) p.giro = true;
    					if (p.x>xHeroe+70) p.giro = false;
    					if (p.giro) p.x += p.vx; else p.x -= p.vx;
    					p.grafico = contadorCiclos/8%5+87;
    				}
    			} else if (p.tipo==21) {
    				// Bat nest: every circle is parked far off, so it neither hurts nor can be
    				// hit.
    				p.yc1 = -2001; p.sc1 = 1;
    				p.yc2 = -2002; p.sc2 = 1;
    				p.xc = 0; p.yc = -2002; p.sc = 1;
    				p.grafico = 102;
    				// During its first 400 ticks each 120-tick cycle shows frames 103 and 104 and
    				// releases a bat at tick 20, so ticks 20, 140, 260 and 380 give four bats.
    				if (p.tiempo<400) {
    					if (p.tiempo%120<10) p.grafico = 103;
    					else if (p.tiempo%120<20) p.grafico = 104;
    					else if (p.tiempo%120==20) {
    						creaElemento(0,SUPERTIPO_ENEMIGO,22,1000,(int) p.x,(int) p.y,3,0,0,0,0,p.x<xHeroe);
    					}
    				}
    				// After 400 ticks it is freed once more than 60 units off-screen; until then
    				// it still counts in totalEnemigos.
    				if ((p.tiempo>400)&&((p.x-xScroll<-60)||(p.x-xScroll>840))) p.creado = false;
    			} else if (p.tipo==22) {
    				// Bat: flies at its vx toward the side it was aimed at, bobbing with the
    				// shared swing, and bites with a radius-15 circle at its centre.
    				p.yc1 = p.y-2; p.sc1 = 25;
    				p.yc2 = p.y+2; p.sc2 = 25;
    				p.xc = p.x; p.yc = p.y; p.sc = 15;
    				p.y += murcielagoVY;
    				p.grafico = contadorCiclos/8%2+105;
    				if (p.giro) p.x += p.vx; else p.x -= p.vx;
    				if ((p.x-xScroll<-100)||(p.x-xScroll>900)) p.creado = false;
    			} else if (p.tipo==23) {
    				// Fireball: radius-12 attack circle, no body circles, bobbing like the bats.
    				p.yc1 = -2000; p.sc1 = 1;
    				p.yc2 = -2002; p.sc2 = 1;
    				p.xc = p.x; p.yc = p.y; p.sc = 12;
    				p.x += p.vx;
    				p.y += murcielagoVY;
    				if ((p.x-xScroll<-100)||(p.x-xScroll>900)) p.creado = false;
    			}
    			break;
    		}
    	}
    }
    
    /**
     * Draws the live elements of one layer in slot order; called once for each layer per frame.
     */
    void pintaElementosPorPrioridad(int prioridad) {
    	miEngine.setText((int) juegoX(20));
    	miEngine.setTextAlign(5);
    	miEngine.setAlpha(255);
    	for (int n=0;n<MAXIMO_ELEMENTOS;n++) {
    		Particula p = elemento[n];
    		if ((!p.creado)||(p.prioridad!=prioridad)) continue;
    		switch (p.supertipo) {
    		case SUPERTIPO_FX:
    			if ((p.tipo==1)||(p.tipo==2)) {
    				// Score text is fully opaque until 36 ticks of life remain, then fades by 7
    				// per tick, e.g. 10 ticks left gives alpha 70.
    				int alpha = (p.maxtiempo-p.tiempo)*7;
    				if (alpha>255) alpha=255;
    				else if (alpha<0) alpha=0;
    				miEngine.setColor(alpha,255,20,20);
    				if (p.tipo==1) miEngine.drawText("+"+p.d1,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll));
    				else miEngine.drawText("+1UP",(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll));
    			} else if (p.tipo==3) {
    				// Animation running from frame d1 to d2 over maxtiempo ticks
    				float giro = p.giro ? 180 : 0;
    				// Frame animation from d1 to d2 across maxtiempo ticks: with 128 to 130 over
    				// 18 ticks, tick 6 gives 6*3/18 = 1 (frame 129) and tick 17 gives 2 (frame
    				// 130); from tick 18 the step exceeds the range and frame 130 holds.
    				int rango = (int) p.d2-(int) p.d1;
    				int paso = p.tiempo*(rango+1)/p.maxtiempo;
    				if (paso<0) paso=0;
    				if (paso<=rango) rango=paso;
    				// The frame is chosen here, in drawing, so it follows the frame rate rather
    				// than the tick count.
    				p.grafico = (int) p.d1+rango;
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			} else {
    				miEngine.draw3DSpriteFast(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			}
    			// Effects are also freed here, so one can vanish between ticks.
    			if (p.tiempo>p.maxtiempo) p.creado = false;
    			break;
    		case SUPERTIPO_ENEMIGO:
    			// The red tint from this tick's hit lasts only this draw; filter and flag are
    			// reset below for each enemy.
    			if (p.shape) miEngine.setColorFilterMulAdd(0xffffffff,0xff600000);
    			float giro = p.giro ? 180 : 0;
    			if (p.tipo==1) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,1.0f);
    			}
    			if (p.tipo==2) {
    				// The leaping fighter is drawn 52 units up and turned by -20 degrees per
    				// remaining leap tick.
    				float rotacion = p.d1>0 ? -p.d1*20 : 0;
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll-52),0,giro,rotacion,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			}
    			if (p.tipo==3) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.6f,1.0f);
    			}
    			if ((p.tipo==4)||(p.tipo==5)||(p.tipo==6)||(p.tipo==23)) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			}
    			if ((p.tipo==7)||(p.tipo==8)) {
    				// These sprites face the opposite way
    				float giroInverso = p.giro ? 0 : 180;
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giroInverso,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,1.0f);
    				if ((p.tipo==8)&&(p.grafico<112)) {
    					// The fire sprite, frames 119-121 every 4 ticks, is drawn above and ahead
    					// of the second jar creature once it reaches its standing frames.
    					miEngine.draw3DSpriteComplex(contadorCiclos/4%3+119,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll-75),0,giroInverso,0,rANCHO_JUEGO,rALTO_JUEGO,-0.2f,1.0f);
    				}
    			}
    			if (p.tipo==9) {
    				// Boomerangs spin 10 degrees per tick of life.
    				float rotacion = p.tiempo*10.0f;
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,rotacion,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			}
    			if (p.tipo==10) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.55f,1.0f);
    			}
    			if (p.tipo==11) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.55f,1.0f);
    			}
    			if (p.tipo==12) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.65f,1.0f);
    			}
    			if (p.tipo==13) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,1.0f);
    			}
    			if (p.tipo==14) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.6f,1.0f);
    			}
    			if (p.tipo==21) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			}
    			if (p.tipo==22) {
    				miEngine.draw3DSpriteComplex(p.grafico,(int) juegoX(p.x-xScroll),(int) juegoY(p.y-yScroll),0,giro,0,rANCHO_JUEGO,rALTO_JUEGO,0.5f,0.5f);
    			}
    			miEngine.resetColorFilterMulAdd();
    			p.shape = false;
    			if (pintaColisiones) {
    				miEngine.setColor(0x50ff0000);
    				miEngine.circle(juegoX(p.xc-xScroll),juegoY(p.yc-yScroll),juegoX(p.sc));
    				miEngine.setColor(0x5000ff00);
    				miEngine.circle(juegoX(p.x-xScroll),juegoY(p.yc1-yScroll),juegoX(p.sc1));
    				miEngine.circle(juegoX(p.x-xScroll),juegoY(p.yc2-yScroll),juegoX(p.sc2));
    				// Only the middle blend is drawn for enemies, matching the single blended
    				// circle colisionEnemigos tests.
    				miEngine.circle(juegoX(p.x-xScroll),juegoY((p.yc1*2+p.yc2*2)/4-yScroll),juegoX((p.sc1*2+p.sc2*2)/4));
    			}
    			break;
    		}
    	}
    }
    
    void colisionEnemigos() {
    	// Death effects drift 2 units per tick in the hero's facing direction.
    	int vx = (direccionHeroe==0) ? -2 : 2;
    	for (int n=0;n<MAXIMO_ELEMENTOS;n++) {
    		Particula p = elemento[n];
    		if ((!p.creado)||(p.supertipo!=SUPERTIPO_ENEMIGO)) continue;
    		// The hero's attack circle is tested against the enemy's two body circles and their
    		// midpoint circle; elements with parked body circles (knives, boomerangs, fireballs,
    		// the nest) never match.
    		boolean golpe = distancia(xcHeroe,ycHeroe,p.x,p.yc1)<scHeroe+p.sc1;
    		if (distancia(xcHeroe,ycHeroe,p.x,p.yc2)<scHeroe+p.sc2) golpe = true;
    		if (distancia(xcHeroe,ycHeroe,p.x,(p.yc1+p.yc2)/2)<scHeroe+(p.sc1+p.sc2)/2) golpe = true;
    		if (!golpe) continue;
    		
    		// The attack circle stays live for several ticks, so one attack can hit the same enemy
    		// on consecutive ticks.
    		p.shape = true;
    		// Every hit tick scores 30; a basic enemy with vida 1 reaches 0 on the first hit and
    		// dies on the second, when it drops below 0.
    		p.vida--;
    		score += 30;
    		sonidoGolpe5();
    		// Kill bonus and corpse effect by type, e.g. a knife thrower at nivelg 1 adds 500+1970
    		// = 2470 on top of the hit's 30.
    		if (p.vida<0) {
    			enemigosEliminados++;
    			if (p.tipo==1) {
    				score += nivelg*100+270;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-80,vx,6,25,25,0,p.giro);
    			}
    			if (p.tipo==2) {
    				score += nivelg*100+370;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-50,vx,6,31,31,0,p.giro);
    			}
    			if (p.tipo==3) {
    				score += nivelg*500+1970;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-50,vx,6,41,41,0,p.giro);
    			}
    			if (p.tipo==5) {
    				score += nivelg*200+670;
    				sonidoCristal();
    				creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y,0,0,128,130,0,p.giro);
    			}
    			if (p.tipo==6) {
    				score += nivelg*200+670;
    				creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y,0,0,132,134,0,p.giro);
    			}
    			if (p.tipo==7) {
    				score += nivelg*200+670;
    				sonidoBicho2();
    				creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y-28,0,0,124,126,0,!p.giro);
    			}
    			if (p.tipo==8) {
    				score += nivelg*200+670;
    				sonidoBicho1();
    				creaElemento(0,SUPERTIPO_FX,3,42,(int) p.x,(int) p.y-63,0,0,112,118,0,!p.giro);
    			}
    			if (p.tipo==10) {
    				score += nivelg*2000+7000;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-90,vx,6,50,50,0,p.giro);
    				// Zeroing bossVida hides the boss bar at once.
    				bossVida = 0;
    				sonidoGolpeOuch();
    			}
    			if (p.tipo==11) {
    				score += nivelg*2000+10000;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-110,vx,6,59,59,0,p.giro);
    				bossVida = 0;
    				sonidoGolpeOuch();
    			}
    			if (p.tipo==12) {
    				score += nivelg*3000+14000;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-120,vx,6,72,72,0,p.giro);
    				bossVida = 0;
    				sonidoGolpeOuch();
    			}
    			if (p.tipo==13) {
    				score += nivelg*3000+18000;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-95,vx,6,85,85,0,p.giro);
    				bossVida = 0;
    				sonidoGolpeOuch();
    			}
    			if (p.tipo==14) {
    				score += nivelg*5000+30000;
    				creaElemento(0,SUPERTIPO_FX,3,1000,(int) p.x,(int) p.y-95,vx,6,101,101,0,p.giro);
    				bossVida = 0;
    				sonidoGolpeOuch();
    			}
    			if (p.tipo==22) {
    				score += nivelg*200+670;
    				sonidoBicho1();
    				creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y,0,0,107,109,0,p.giro);
    			}
    			// Freeing the slot takes the enemy out of the next totalEnemigos count.
    			p.vida = 0;
    			p.creado = false;
    		}
    	}
    }
    
    void colisionHeroe() {
    	for (int n=0;n<MAXIMO_ELEMENTOS;n++) {
    		Particula p = elemento[n];
    		if ((!p.creado)||(p.supertipo!=SUPERTIPO_ENEMIGO)) continue;
    		// The enemy's attack circle is tested against five hero circles: both body circles and
    		// three blends between them.
    		boolean golpe = distancia(p.xc,p.yc,xHeroe,yc1Heroe)<p.sc+sc1Heroe;
    		if (distancia(p.xc,p.yc,xHeroe,yc2Heroe)<p.sc+sc2Heroe) golpe = true;
    		if (distancia(p.xc,p.yc,xHeroe,(yc1Heroe*1+yc2Heroe*3)/4)<p.sc+(sc1Heroe*1+sc2Heroe*3)/4) golpe = true;
    		if (distancia(p.xc,p.yc,xHeroe,(yc1Heroe*2+yc2Heroe*2)/4)<p.sc+(sc1Heroe*2+sc2Heroe*2)/4) golpe = true;
    		if (distancia(p.xc,p.yc,xHeroe,(yc1Heroe*3+yc2Heroe*1)/4)<p.sc+(sc1Heroe*3+sc2Heroe*1)/4) golpe = true;
    		if (!golpe) continue;
    		
    		shapeHeroe = true;
    		// Projectiles and biters deal one burst of damage (6, 9, 8, 8 or 10) and are removed
    		// with a small effect.
    		if (p.tipo==4) {
    			creaElemento(0,SUPERTIPO_FX,3,10,(int) p.x,(int) p.y,0,0,177,178,0,true);
    			perderVida(6);
    			sonidoGolpeOuch();
    			p.creado = false;
    		} else if (p.tipo==9) {
    			creaElemento(0,SUPERTIPO_FX,3,10,(int) p.x,(int) p.y,0,0,177,178,0,true);
    			perderVida(9);
    			sonidoGolpeOuch();
    			p.creado = false;
    		} else if (p.tipo==7) {
    			creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y-28,0,0,124,126,0,!p.giro);
    			perderVida(8);
    			sonidoMordisco1();
    			p.creado = false;
    		} else if (p.tipo==22) {
    			creaElemento(0,SUPERTIPO_FX,3,18,(int) p.x,(int) p.y,0,0,107,109,0,p.giro);
    			perderVida(8);
    			sonidoMordisco1();
    			p.creado = false;
    		} else if (p.tipo==23) {
    			creaElemento(0,SUPERTIPO_FX,3,10,(int) p.x,(int) p.y,0,0,177,178,0,true);
    			perderVida(10);
    			sonidoGolpeOuch();
    			p.creado = false;
    		} else {
    			// Melee contacts stay and deal 1 per overlapping tick, so a strike's active window
    			// can cost several points.
    			perderVida(1);
    			sonidoGolpe4();
    		}
    	}
    }

	/**
	 * Multi-touch handler: pointerIndex is the finger that changed; events only set flags and
	 * orders, and fisica acts on them on its next tick.
	 */
	public boolean onTouch(MotionEvent event) {
		// Masking strips the pointer index so secondary fingers report POINTER_DOWN and
		// POINTER_UP.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerIndex = event.getActionIndex();
		int x = (int) event.getX(pointerIndex);
		int y = (int) event.getY(pointerIndex);
		
		// A cancelled gesture keeps the held flags and returns without further handling.
		if (action==MotionEvent.ACTION_CANCEL) {
			ultimoArrastreX = x;
			ultimoArrastreY = y;
			contadorArrastrandoMenu = 0;
			return true;
		}
		
		// Last finger lifted: every held input is released.
		if (action==MotionEvent.ACTION_UP) {
			ultimoArrastreX = x;
			ultimoArrastreY = y;
			irArr=false; irAba=false; irIzq=false; irDer=false; irDis1=false; irDis2=false;
			return true;
		}
		
		// One of several fingers lifted: only the control under it is released, found by x band
		// alone, attack buttons first.
		if (action==MotionEvent.ACTION_POINTER_UP) {
			if ((x>(int) juegoX(PADX2-60))&&(x<(int) juegoX(PADX2+60))) {
				irDis1 = false;
			} else if ((x>(int) juegoX(PADX3-60))&&(x<(int) juegoX(PADX3+60))) {
				irDis2 = false;
			} else if ((x>(int) juegoX(PADX-150))&&(x<(int) juegoX(PADX+150))) {
				irArr=false; irAba=false; irIzq=false; irDer=false;
			}
			return true;
		}
		
		// Each move rechecks every finger inside the pad's x band, so sliding a thumb changes
		// direction without lifting it.
		if (action==MotionEvent.ACTION_MOVE) {
			ultimoArrastreX = x;
			ultimoArrastreY = y;
			int pointerCount = event.getPointerCount();
			for (int n=0;n<pointerCount;n++) {
				int px = (int) event.getX(n);
				int py = (int) event.getY(n);
				if ((px>(int) juegoX(PADX-140))&&(px<(int) juegoX(PADX+140))) {
					// Offset from the pad centre in game units; beyond a 35-unit dead zone on an
					// axis that direction is held, so with PADX 150 a touch at game x 200 gives dx
					// 50 and sets irDer, and diagonals set two flags.
					int dx = (int) invertJuegoX(px-(int) juegoX(PADX));
					int dy = (int) invertJuegoY(py-(int) juegoY(PADY));
					irDer = dx>35;
					irIzq = dx<-35;
					irAba = dy>35;
					irArr = dy<-35;
				}
			}
			return true;
		}
		
		// Only a finger going down reaches the menu and gameplay handling below.
		if ((action!=MotionEvent.ACTION_DOWN)&&(action!=MotionEvent.ACTION_POINTER_DOWN)) return false;
		
		ultimoArrastreX = x;
		ultimoArrastreY = y;
		contadorArrastrandoMenu = 0;
		
		switch (estadoJuego) {
			case EstadoJuegoMenu1:
				// Privacy box at game x 670-800, y 345-415 opens the policy page through a view
				// intent.
				if ((x>(int) juegoX(670))&&(x<(int) juegoX(800))&&(y>(int) juegoY(345))&&(y<(int) juegoY(415))) {
					miEngine.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy/")));
				}
				// Sign-in box toggles the connection; it does nothing when the engine has no
				// client.
				if ((x>(int) juegoX(670))&&(x<(int) juegoX(800))&&(y>juegoY(100))&&(y<(int) juegoY(180))&&(miEngine.mGoogleApiClient!=null)) {
					if (miEngine.mGoogleApiClient.isConnected()) miEngine.signOutclicked();
					else miEngine.signInClicked();
				}
				if ((x>(int) juegoX(670))&&(x<(int) juegoX(800))&&(y>(int) juegoY(180))&&(y<(int) juegoY(260))) {
					miEngine.recordsGoogleGames();
				}
				if ((x>0)&&(x<(int) juegoX(130))&&(y>(int) juegoY(20))&&(y<(int) juegoY(100))) {
					sonidoFX = !sonidoFX;
					if (sonidoFX) mensajeError("Sound Settings ON", 80);
					else mensajeError("Sound Settings OFF", 80);
				}
				if ((x>0)&&(x<(int) juegoX(130))&&(y>(int) juegoY(100))&&(y<(int) juegoY(180))) {
					musicaFX = !musicaFX;
					// Music takes effect at once; the sound flag is read by each later
					// sonidoGenerico call.
					controlMusica();
					if (musicaFX) mensajeError("Music Settings ON", 80);
					else mensajeError("Music Settings OFF", 80);
				}
				if ((x>0)&&(x<(int) juegoX(130))&&(y>(int) juegoY(180))&&(y<(int) juegoY(260))) {
					crtFXint++;
					// The setting cycles off, on, CRT+ (0, 1, 2).
					if (crtFXint>2) crtFXint=0;
					if (crtFXint==0) mensajeError("CRT Monitor OFF", 80);
					else if (crtFXint==1) mensajeError("CRT Monitor ON", 80);
					else mensajeError("CRT+ Monitor ON", 80);
				}
				// Pad mode toggles between 0 and 1; irJugando applies it on the next game.
				if ((x>0)&&(x<(int) juegoX(130))&&(y>(int) juegoY(260))&&(y<(int) juegoY(340))) {
					controlFXint++;
					if (controlFXint>1) controlFXint=0;
					mensajeError("PAD MODE Changed", 80);
				}
				// A tap on the bottom strip starts a game through ordenIrJugando.
				if (y>(int) juegoY(415)) {
					ordenIrJugando = true;
				}
				break;
				
			case EstadoJuegoJugando:
				// Until 100 ticks into an ending, taps act as controls; attack buttons are tested
				// before the wider pad band of ±150.
				if ((finDePartida<=100)&&(finDeNivel<=100)) {
					if ((x>(int) juegoX(PADX2-60))&&(x<(int) juegoX(PADX2+60))) {
						irDis1 = true;
					} else if ((x>(int) juegoX(PADX3-60))&&(x<(int) juegoX(PADX3+60))) {
						irDis2 = true;
					} else if ((x>(int) juegoX(PADX-150))&&(x<(int) juegoX(PADX+150))) {
						int dx = (int) invertJuegoX(x-(int) juegoX(PADX));
						int dy = (int) invertJuegoY(y-(int) juegoY(PADY));
						irDer = dx>35;
						irIzq = dx<-35;
						irAba = dy>35;
						irArr = dy<-35;
					}
				} else if (y>juegoY(420)) {
					// After a cleared floor: the tenth floor wraps to floor 0 of the next stage,
					// e.g. subNivelg 9 at nivelg 0 becomes floor 0 of stage 1.
					if (finDePartida==0) {
						subNivelg++;
						if (subNivelg>=10) {
							subNivelg = 0;
							nivelg++;
						}
						ordenIrSubNivel = true;
					} else {
						// Game over returns to the menu; irMenu1 stores the score there.
						ordenIrMenu1 = true;
						gestionAnuncios(false);
					}
				}
				break;
		}
		return true;
    }

	/**
	 * Returns true for every trackball event without changing any state.
	 */
	public boolean onTrackball(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;
	}
	
	// Each effect owns MAXMISMOSONIDO players used in turn so a sound can overlap itself.
	void sonidoGenerico(int sonido, int recurso, float volumen) {
		// With sound off nothing plays and the slot index does not move.
		if (!sonidoFX) return;
		// Alternates the two slots of this id: 0, 1, 0, ... so a repeat can start while the
		// previous one still plays.
		if (++mpSonidoIndice[sonido]>=MAXMISMOSONIDO) mpSonidoIndice[sonido]=0;
		int indice = sonido*MAXMISMOSONIDO+mpSonidoIndice[sonido];
		// Players are created on first use and then reused; id 5 uses slots 10 and 11.
		if (mpSonido[indice]==null) mpSonido[indice] = MediaPlayer.create(miEngine.getApplicationContext(), recurso);
		mpSonido[indice].seekTo(0);
		mpSonido[indice].setVolume(volumen, volumen);
		mpSonido[indice].start();
	}
	
	/**
	 * Each wrapper binds a fixed id from 1 to 18 to one sound and volume; ids must stay below
	 * MAXSONIDOS and must not be shared, or two sounds would take turns on the same players.
	 */
	void sonidoBicho1() { sonidoGenerico(1, R.raw.bichogrita1, 0.6f); }
	
	void sonidoBicho2() { sonidoGenerico(2, R.raw.bichogrita2, 0.6f); }
	
	void sonidoMordisco1() { sonidoGenerico(3, R.raw.mordisco1, 0.6f); }
	
	void sonidoGolpe1() { sonidoGenerico(4, R.raw.golpe1, 0.8f); }
	
	void sonidoGolpe2() { sonidoGenerico(5, R.raw.golpe2, 0.8f); }
	
	void sonidoGolpe3() { sonidoGenerico(6, R.raw.golpe3, 0.8f); }
	
	void sonidoGolpe4() { sonidoGenerico(7, R.raw.golpe4, 0.8f); }
	
	void sonidoGolpe5() { sonidoGenerico(8, R.raw.golpe5, 0.8f); }
	
	void sonidoGolpe6() { sonidoGenerico(9, R.raw.golpe6, 0.7f); }
	
	void sonidoHit() { sonidoGenerico(10, R.raw.dar_golpe, 0.8f); }
	
	void sonidoSalto() { sonidoGenerico(11, R.raw.salto, 0.3f); }
	
	void sonidoGameOver() { sonidoGenerico(12, R.raw.gameover, 0.8f); }
	
	void sonidoLevelCompleted() { sonidoGenerico(13, R.raw.levelcompleted, 0.8f); }
	
	void sonidoError() { sonidoGenerico(14, R.raw.error, 0.9f); }
	
	void sonidoCuchillo() { sonidoGenerico(15, R.raw.lanzar_lento, 0.8f); }
	
	void sonidoGolpeOuch() { sonidoGenerico(16, R.raw.golpeouch, 0.7f); }
	
	void sonidoLlama() { sonidoGenerico(17, R.raw.llama, 0.7f); }
	
	void sonidoCristal() { sonidoGenerico(18, R.raw.cristal, 0.8f); }
}
