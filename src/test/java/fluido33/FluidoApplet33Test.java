/*
 * Drives the applet through a stub that answers only WIDTH and HEIGHT, presses its buttons by
 * dispatching action events, and polls fields of the canvas and animation thread until a condition
 * holds or a minute passes. Most tests cut the tick to DT, pick a gas, press Inicio to turn the
 * valves and pressurise, then use Pausa, Paso, Empieza or Respuesta and check heights, ticks,
 * colours and button states. Values are compared only once the thread is seen waiting, because it
 * keeps writing them while it runs. The last test builds a canvas without an applet and checks the
 * fall-time table and its interpolation directly.
 */
package fluido33;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class FluidoApplet33Test {
    static final double DT = 0.005; // 5 ms a tick instead of 100 ms

    /**
     * Returns an applet on which init has already run; every parameter other than the two sizes
     * reads as null.
     */
    static FluidoApplet33 applet(final String ancho, final String alto) {
        FluidoApplet33 applet = new FluidoApplet33();
        applet.setStub(new AppletStub() {
            public String getParameter(String name) {
                return "WIDTH".equals(name) ? ancho : "HEIGHT".equals(name) ? alto : null;
            }
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        return applet;
    }

    static FluidoApplet33 rapido(int gas) {
        FluidoApplet33 applet = applet("600", "400");
        // Setting dt after init still takes effect, since the thread reads canvas.dt for each
        // sleep after each move, giving (long) (0.005 * 1000) = 5 ms per tick.
        applet.canvas.dt = DT;
        applet.chGases.select(gas);
        return applet;
    }

    static void click(Button b) {
        // dispatchEvent runs the listeners on the calling thread before returning, so labels and
        // enabled states can be asserted right after a click.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    static void await(BooleanSupplier cond) throws InterruptedException {
        // Polls every 5 ms and fails with "timed out" if the condition is still false after 60 s.
        long fin = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fin);
            Thread.sleep(5);
        }
    }

    static void awaitIdle(FluidoApplet33 a) throws InterruptedException {
        // WAITING only matches the wait() on msg 0, because the sleep between ticks shows as
        // TIMED_WAITING; the isAlive branch stops a dead thread from hanging the wait, and the
        // next assert reports it.
        await(() -> a.hilo.getState() == Thread.State.WAITING || !a.hilo.isAlive());
        assertTrue("thread died", a.hilo.isAlive());
    }

    /** Paso from a stopped thread: waits for its one tick and the stop after it. */
    static void paso(FluidoApplet33 a) throws InterruptedException {
        // The thread can still be parked before it reads message 1, so awaitIdle alone could
        // return at once; waiting for t to change proves the single tick ran.
        double t = a.canvas.t;
        click(a.btnPaso);
        await(() -> a.canvas.t != t || !a.hilo.isAlive());
        awaitIdle(a);
    }

    /** Inicio, then waits until the thread stops itself past 20 cm. */
    static FluidoApplet33 presurizado(int gas) throws InterruptedException {
        FluidoApplet33 a = rapido(gas);
        click(a.btnInicio);
        // Both checks are needed because the height only rises during phase 1.
        await(() -> a.canvas.tipo == 1 && a.canvas.yPresion > 20);
        awaitIdle(a);
        return a;
    }

    @Test
    public void initBuildsControlsAndIdleThread() throws Exception {
        FluidoApplet33 a = applet("600", "400");
        assertEquals(600, a.getSize().width);
        assertEquals(400, a.getSize().height);
        BorderLayout layout = (BorderLayout) a.getLayout();
        assertSame(a.canvas, layout.getLayoutComponent(BorderLayout.CENTER));
        assertSame(a.bevelPanel1, layout.getLayoutComponent(BorderLayout.SOUTH));
        assertSame(a.bevelPanel2, a.btnRespuesta.getParent());
        String[] gases = {"Hidrógeno", "Helio", "Nitrógeno", "Oxígeno", "Argón"};
        assertEquals(gases.length, a.chGases.getItemCount());
        for (int i = 0; i < gases.length; i++)
            assertEquals(gases[i], a.chGases.getItem(i));
        assertTrue(a.btnInicio.isEnabled());
        assertFalse(a.btnEmpieza.isEnabled() || a.btnPausa.isEnabled()
                || a.btnPaso.isEnabled() || a.btnRespuesta.isEnabled());
        awaitIdle(a);
        // The thread starts with msg 0, so nothing moved the first valve from 90.
        assertEquals(90, a.canvas.angulo[0]);
    }

    @Test
    public void badSizeParametersArePrintedAndSkipSetup() {
        // System.err is swapped to capture the printed exception and put back in finally so later
        // tests keep the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setErr(new PrintStream(salida));
        try {
            FluidoApplet33 sinAncho = applet(null, "400");
            FluidoApplet33 altoMalo = applet("600", "alto");
            // A missing width and a non-numeric height both leave setup undone: no canvas, no
            // thread, no components.
            assertNull(sinAncho.canvas);
            assertNull(altoMalo.hilo);
            assertEquals(0, altoMalo.getComponentCount());
        } finally {
            System.setErr(err);
        }
        assertTrue(salida.toString().contains("NumberFormatException"));
    }

    @Test
    public void inicioTurnsValvesThenPressurisesUntilPast20() throws Exception {
        FluidoApplet33 a = rapido(2);
        long inicio = System.currentTimeMillis();
        click(a.btnInicio);
        assertFalse(a.btnEmpieza.isEnabled());
        // Empieza is the last control that the switch to phase 1 enables
        await(() -> a.btnEmpieza.isEnabled());
        assertEquals(1, a.canvas.tipo);
        assertEquals(-1, a.canvas.angulo[0]);
        assertEquals(91, a.canvas.angulo[1]);
        assertTrue(a.btnPausa.isEnabled() && a.btnPaso.isEnabled() && a.btnEmpieza.isEnabled());
        await(() -> a.canvas.yPresion > 20);
        awaitIdle(a);
        long ms = System.currentTimeMillis() - inicio;
        double y = a.canvas.yPresion;
        // The run stops on the first 0.05 cm step past 20, so the height is at most 20.05 apart
        // from rounding.
        assertTrue("stopped just past 20: " + y, y < 20.05 + 1e-9);
        assertEquals(new Color(255, 255, 0), a.canvas.color);
        assertEquals(2, a.canvas.indice);
        // one tick per dt: 91 valve ticks and one per 0.05 cm, each followed by a wait of dt
        long ticks = Math.round(a.canvas.t / DT);
        // For example y = 20.05 gives 401 pressure ticks, so t / DT must round to 91 + 401 = 492.
        assertEquals(91 + Math.round(y / 0.05), ticks);
        // Every tick but the last is followed by a 5 ms sleep, so 492 ticks take at least 491 * 5
        // = 2455 ms.
        assertTrue(ms + " ms for " + ticks + " ticks", ms >= (ticks - 1) * (long) (DT * 1000));
        // Paso past 20 cm adds no pressure, where the colour index would leave its 93 shades
        for (int i = 0; i < 5; i++)
            paso(a);
        assertEquals(y, a.canvas.yPresion, 0);
    }

    @Test
    public void empiezaClosesValveThenHeightFollowsInterpolation() throws Exception {
        FluidoApplet33 a = presurizado(0);
        double inicial = a.canvas.yPresion;
        click(a.btnEmpieza);
        assertTrue(a.btnRespuesta.isEnabled());
        // Waiting past 50 ticks makes sure the height has had time to fall before it is compared.
        await(() -> a.canvas.tipo == 3 && a.canvas.t > 50 * DT);
        click(a.btnPausa);
        awaitIdle(a);
        MiCanvas c = a.canvas;
        assertEquals(91, c.angulo[0]);
        assertEquals(-1, c.angulo[1]);
        assertEquals(inicial, c.yPresionIni, 0);
        // Node 9 is the start of the fall: time 0 at the height reached when pressurising stopped.
        assertEquals(0, c.tiempo[9], 0);
        assertEquals(inicial, c.altura[9], 0);
        assertTrue(c.yPresion < inicial);
        // The height lags one step behind, as it was computed from t before t advanced by DT.
        assertEquals(c.polLagrange(c.t - DT), c.yPresion, 1e-9);
        // the fall stops by itself at the largest node time, at its node's height, and a Paso
        // after that stays there instead of extrapolating
        c.t = c.tiempo[0] - 10 * DT;
        click(a.btnPausa);
        await(() -> c.t >= c.tiempo[0]);
        awaitIdle(a);
        assertEquals(c.altura[0], c.yPresion, 1e-9);
        paso(a);
        assertEquals(c.altura[0], c.yPresion, 1e-9);
    }

    @Test
    public void pausaStopsAndContinuaResumes() throws Exception {
        FluidoApplet33 a = rapido(1);
        click(a.btnInicio);
        // The first valve angle counts down from 90 while the valves turn.
        await(() -> a.canvas.angulo[0] < 60);
        click(a.btnPausa);
        assertEquals("Continua", a.btnPausa.getLabel());
        awaitIdle(a);
        int angulo = a.canvas.angulo[0];
        // 200 ms is 40 ticks at DT, so any run left going would change the angle.
        Thread.sleep(200);
        assertEquals(angulo, a.canvas.angulo[0]);
        click(a.btnPausa);
        assertEquals("  Pausa  ", a.btnPausa.getLabel());
        await(() -> a.canvas.angulo[0] < angulo - 5);
    }

    @Test
    public void pasoMovesExactlyOneStep() throws Exception {
        FluidoApplet33 a = rapido(3);
        click(a.btnInicio);
        await(() -> a.canvas.yPresion > 5);
        click(a.btnPausa);
        awaitIdle(a);
        double y = a.canvas.yPresion;
        paso(a);
        assertEquals("Continua", a.btnPausa.getLabel());
        Thread.sleep(200);
        // An exact match: one step adds exactly 0.05 cm and nothing runs after it.
        assertEquals(y + 0.05, a.canvas.yPresion, 0);
        // the tube's colour follows the pressure over the 93 shades of 0-20 cm
        int nivel = (int) (92 * a.canvas.yPresion / 20.);
        assertEquals(new Color(255, 255, a.canvas.amarillo[nivel]), a.canvas.color);
        // Continua after a step runs on again
        click(a.btnPausa);
        await(() -> a.canvas.yPresion > y + 0.5);
    }

    @Test
    public void respuestaStopsRunAndShowsViscosity() throws Exception {
        FluidoApplet33 a = presurizado(4);
        click(a.btnEmpieza);
        await(() -> a.canvas.tipo == 3);
        click(a.btnRespuesta);
        // The click sets phase 4 on the caller's thread before the running thread stops.
        assertEquals(4, a.canvas.tipo);
        awaitIdle(a);
        double t = a.canvas.t;
        Thread.sleep(200);
        assertEquals(t, a.canvas.t, 0);
        assertEquals(22.4, a.canvas.viscosidad[a.canvas.indice], 0);
    }

    static MiCanvas caida(int gas) {
        // A canvas with a null parent, a start height of 20 and tables built by setNuevo for the
        // chosen gas.
        MiCanvas c = new MiCanvas(null);
        c.yPresion = 20;
        c.setNuevo(gas);
        return c;
    }

    @Test
    public void fallTimesFollowHagenPoiseuilleAndInterpolationHitsNodes() {
        MiCanvas h = caida(0);
        // g is zero at the start height and grows as the height drops.
        assertEquals(0, h.g(20), 0);
        assertTrue(h.g(15) > 0 && h.g(10) > h.g(15) && h.g(2) > h.g(10));
        for (int i = 0; i < 10; i++)
            assertEquals(h.altura[i], h.polLagrange(h.tiempo[i]), 1e-6);
        MiCanvas ar = caida(4);
        for (int i = 0; i < 9; i++)
            assertEquals(22.4 / 8.85, ar.tiempo[i] / h.tiempo[i], 1e-9);
    }
}
