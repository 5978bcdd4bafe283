package com.cyderel.masterofkungfu;

/**
 * Clase que modela las oleadas de enemigos de la fase
 */
public class oleadas {

    /**
     * Runs six passes per call; each pass moves avanceNivel2 one step closer to avanceNivel, so
     * one call can pass several spawn points.
     */
    public static void generaNivel(int nivel, int aparicion) {

        //se repite 6 veces para que pueda generar varios enemigos
        for (int i=0;i<6;i++) {

            //el avance auxiliar alcanza al avance del nivel
            if (game.avanceNivel2 < game.avanceNivel) game.avanceNivel2++;

            int dificultadEnemigos = 2;

            //cada X pasos de avance generamos nuevos elementos
            if (aparicion == 0 || aparicion == 2 || game.avanceNivel2 > 1320) {

                //generamos un nuevo gohonzuki
                float posX;
                if (Math.random() < 0.5) {
                    posX = game.xScroll - 50;
                } else {
                    posX = game.xScroll + 850;
                }
                if (posX > 150 && posX < 2490) {
                    //la frecuencia del gohonzuki aumenta con el nivel
                    int frecuenciaGohonzuki = 2;
                    if (nivel == 1) frecuenciaGohonzuki = 3;
                    if (nivel >= 2) frecuenciaGohonzuki = 4;
                    // Integer period of 132*4/frecuencia: 264 at level 0, 176 at level 1 and 132
                    // from level 2 on.
                    if (game.avanceNivel2 % (game.ANCHO_TILE*4/frecuenciaGohonzuki) == 10) {
                        // Moving past the matching value keeps later passes of this call from
                        // spawning the same enemy again.
                        game.avanceNivel2++;
                        game.creaElemento(0, 1, 1, 1000, (int) posX, (int) game.ALTURA_SUELO,
                                5, 0, 0, 0, 0, true);
                    }

                    //generamos un nuevo losin-ko
                    if (game.avanceNivel2 % (game.ANCHO_TILE*4/frecuenciaGohonzuki) == 14 &&
                            game.avanceNivel2 > 1320) {
                        // Same step past the match, so later passes do not repeat the spawn.
                        game.avanceNivel2++;
                        game.creaElemento(0, 1, 2, 1000, (int) posX, (int) game.ALTURA_SUELO,
                                4, 0, 0, 0, 0, true);
                    }

                    //generamos un nuevo buzz-saw
                    if (nivel > 0 || aparicion > 0) {
                        int frecuenciaBuzzsaw = 6;
                        if (nivel == 1) frecuenciaBuzzsaw -= 2;
                        if (nivel >= 2) frecuenciaBuzzsaw -= 3;
                        // The period is 792 at level 0, 528 at level 1 and 396 from level 2 on;
                        // the enemy appears at offset 158 within it.
                        if (game.avanceNivel2 % (game.ANCHO_TILE*frecuenciaBuzzsaw) == 158) {
                            game.avanceNivel2++;
                            game.creaElemento(0, 1, 3, 1000, (int) posX, (int) game.ALTURA_SUELO,
                                    3, 0, 0, 0, 0, true);
                        }
                    }
                }

            }

            //generamos enemigos tipo cuchillos
            if (aparicion == 1 || aparicion == 4 || aparicion == 6 || aparicion == 8) {
                int frecuenciaNormal = 2;
                if (nivel == 1) frecuenciaNormal = 3;
                if (nivel >= 2) frecuenciaNormal = 4;
                // The period is 132*2/frecuencia: 132 at level 0, 88 at level 1 and 66 from level
                // 2 on.
                if (game.avanceNivel2 % (game.ANCHO_TILE * dificultadEnemigos / frecuenciaNormal) == 10 &&
                        game.avanceNivel2 < 1320) {

                    game.avanceNivel2++;

                    // The spawn point is within 80 of the hero. With xHeroe 1000 and the random
                    // part at 0, posX2 is 920; it then moves 140 to one side and 160 more,
                    // depending on whether aparicion is even or odd.
                    float posX2 = game.xHeroe - 80 + (float) (Math.random()*160);
                    //se generan a los lados del héroe
                    if (Math.random() < 0.5) {
                        posX2 -= 140;
                    } else {
                        posX2 += 140;
                    }
                    //la aparición es cruzándose
                    if ((aparicion % 2) == 0) {
                        posX2 -= 160;
                    } else {
                        posX2 += 160;
                    }
                    if (posX2 > 150 && posX2 < 2490) {
                        if (Math.random() < 0.5) {
                            game.creaElemento(0, 1, 5, 1000, (int) posX2, -70,
                                    0, 4, 0, 0, 0, true);
                        } else {
                            game.creaElemento(0, 1, 6, 1000, (int) posX2, -70,
                                    0, 4, 0, 0, 0, true);
                        }
                    }
                }
            }

            //generamos enemigos tipo shurikens
            if (aparicion == 3 || aparicion == 5 || aparicion == 7 || aparicion == 9) {
                int frecuenciaShuriken = dificultadEnemigos;
                // From level 2 on, the frequency stays at dificultadEnemigos (2). The period is
                // 528 at level 0, 396 at level 1 and 264 from level 2 on.
                if (nivel < 2) frecuenciaShuriken = nivel == 1 ? 3 : 4;
                if (game.avanceNivel2 % (game.ANCHO_TILE * frecuenciaShuriken) == 10 &&
                        game.avanceNivel2 < 1320) {

                    game.avanceNivel2++;

                    //por defecto se lanzan desde la posición de la cámara
                    float posX2 = game.xScroll;
                    //shurikens desde el lado izquierdo
                    if ((aparicion % 2) == 0) {
                        posX2 -= 50;
                        //shurikens desde el lado derecho
                    } else {
                        posX2 += 850;
                    }
                    // Shurikens use their own horizontal range, not the 150 to 2490 range used for
                    // the other enemies.
                    if (posX2 > 60 && posX2 < 1680) {
                        game.creaElemento(-1, 1, 21, 1000, (int) posX2
                                , (int) game.ALTURA_SUELO-95, 0, 0, 0, 0, 0, true);
                    }
                }
            }
        }

    }

}
