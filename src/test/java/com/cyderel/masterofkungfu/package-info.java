/** Las pruebas dibujan con gráficos nativos: píxeles de verdad, y mucho más rápido que LEGACY. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.cyderel.masterofkungfu;

import org.robolectric.annotation.GraphicsMode;
