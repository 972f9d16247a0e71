/*
 * Draws and animates a pressure experiment: a horizontal tube with two rotating valves, and a
 * two-column gauge scaled from -20 to 20 cm. The field tipo selects the stage. Stage 0 turns the
 * valves, 1 raises the height, 2 turns them back, 3 lets the height fall along a curve, and 4
 * shows the viscosity. setInicio, setNuevo and setRespuesta choose the stage. Each mover call
 * advances it by dt and repaints. For stage 3, setNuevo samples g at ten heights and polLagrange
 * interpolates between the samples. mover, setInicio and setNuevo are synchronized on the canvas;
 * setRespuesta and the drawing methods are not.
 */
package fluido33;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;

public class MiCanvas extends Canvas {
    FluidoApplet33 parent;
    /**
     * Layout sizes in pixels, set by origenEscalas during paint. They are zero until the first
     * paint.
     */
    int wAncho;
    int wAlto;
    int cAlto;
    int cAncho;
    int orgXbar;
    int orgYbar;
    /**
     * Pixels per cm, so ±20 cm fills half the height minus three text lines. Example: height 400
     * and text height 15 give (200 − 45)/20 = 7.75.
     */
    double escPresion;
    int indice = 0;
    final double[] viscosidad = {8.85, 19.5, 17.7, 20.6, 22.4}; // x1e-6 kg/(m·s)
    /**
     * Current height in cm shown on both gauge columns; it drives the fill colour and the gas
     * streaks.
     */
    double yPresion;
    /**
     * Height when setNuevo ran; g measures the falling time from this value.
     */
    double yPresionIni;
    /**
     * Seconds elapsed; mover adds dt on every call, whatever the stage.
     */
    double t = 0.;
    double dt = 0.1; //s
    final double area = 3.888211782669493; // cm**2
    final double rCapilar = 0.0127; //cm
    final double lonCapilar = 85; //cm
    final double volIni = 81.65244743605935; // cm**3

    /**
     * Ten interpolation nodes: altura holds heights and tiempo holds the matching times from g.
     */
    double[] altura = new double[10];
    double[] tiempo = new double[10];
    /**
     * Blue component of the fill colour, picked in proportion to the height. The first entry, 255,
     * gives white and the last, 0, gives yellow.
     */
    final int[] amarillo = {
            255, 253, 251, 249, 244, 242, 240, 236, 234, 232,
            230, 225, 223, 221, 217, 215, 213, 210, 206, 204,
            202, 198, 196, 193, 191, 187, 185, 183, 179, 176,
            174, 170, 168, 166, 164, 159, 157, 155, 151, 149,
            147, 145, 140, 138, 136, 132, 130, 128, 125, 121,
            119, 117, 113, 111, 108, 106, 102, 100, 98, 94,
            91, 89, 85, 83, 81, 79, 74, 72, 70, 66, 64, 62, 60,
            55, 53, 51, 47, 45, 43, 40, 36, 34, 32, 28, 26, 23,
            21, 17, 15, 13, 9, 4, 0
    };
    //255,255,255 transparente
    //255,255,0 amarillo
    Color color = Color.white;
    /**
     * Shared with llave, which empties and refills it for each valve it draws.
     */
    Polygon pol = new Polygon();
    /**
     * Valve rotations in degrees. Index 0 is the left valve and index 1 the right one.
     */
    int[] angulo = new int[2];
    int tipo;

    Image imag;
    Graphics gBuffer;
    Dimension dim;

    public MiCanvas(FluidoApplet33 p) {
        angulo[0] = 90;
        angulo[1] = 0;
        parent = p;
        setBackground(Color.white);
    }

    /**
     * Puts the gauge's zero line at half the height and its axis at a quarter of the width.
     */
    void origenEscalas(Graphics g) {
        wAncho = getSize().width;
        wAlto = getSize().height;
        cAlto = g.getFontMetrics().getHeight();
        cAncho = g.getFontMetrics().stringWidth("0");
        orgXbar = wAncho / 4;
        orgYbar = wAlto / 2;
        escPresion = (wAlto / 2 - 3 * cAlto) / 20.;
    }

    /**
     * Starts a new run with the left valve at 90° and the right at 0°. Stage 0 then turns them one
     * degree per mover call; after 91 calls the left angle reaches −1 and the stage changes to 1.
     */
    synchronized void setInicio(int indice) {
        this.indice = indice;
        yPresion = 0.;
        pol.npoints = 0;
        angulo[0] = 90;
        angulo[1] = 0;
        color = Color.white;
        tipo = 0;
        t = 0;
        repaint();
    }

    /**
     * With yPresionIni = 20, the nodes are altura = 2, 4, …, 20. tiempo[9] = g(20) = 0, and
     * tiempo[0] = g(2) is the largest time. The loop stops at one tenth of the start height rather
     * than zero, because g has no finite value at zero. This method does not repaint.
     */
    synchronized void setNuevo(int indice) {
        this.indice = indice;
        pol.npoints = 0;
        angulo[0] = 0;
        angulo[1] = 90;
        yPresionIni = yPresion;
        tipo = 2;
        t = 0;
        // tomamos 10 pares t_i, h_i
        for (int i = 0; i < tiempo.length; i++) {
            altura[i] = yPresionIni * (i + 1) / tiempo.length;
            tiempo[i] = g(altura[i]);
        }
        System.out.println(g(10.));
    }

    /**
     * Stage 4 has no case in mover, so the drawing stops changing except for the text that
     * dispositivo adds.
     */
    void setRespuesta() {
        tipo = 4;
        repaint();
    }

    /**
     * Advances the current stage by one step, then always adds dt to t and repaints.
     */
    synchronized void mover() {
        switch (tipo) {
            case 0: //abre conexión alta presión
                angulo[0]--;
                angulo[1]++;
                if (angulo[0] < 0) {
                    tipo = 1;
                    parent.btnPausa.setEnabled(true);
                    parent.btnPaso.setEnabled(true);
                    parent.btnEmpieza.setEnabled(true);
                }
                break;
            case 1: //aumenta presión
                // Once past 20 cm, Continua or Paso add no more pressure.
                if (yPresion <= 20)
                    yPresion += 0.05;
                // Index proportional to the height: at 10 cm it lands halfway through amarillo.
                int nivel = (int) ((amarillo.length - 1) * yPresion / 20.);
                color = new Color(255, 255, amarillo[nivel]);
                // Past 20 cm the run is stopped and Empieza can start the discharge.
                if (yPresion > 20) {
                    parent.hilo.putMsg(0);
                    parent.btnEmpieza.setEnabled(true);
                }
                break;
            case 2: //cierra conexión alta presión
                angulo[0]++;
                angulo[1]--;
                // After setNuevo sets the angles to 0 and 90, this takes 91 calls. Resetting t
                // makes the discharge clock start at zero.
                if (angulo[1] < 0) {
                    tipo = 3;
                    t = 0;
                }
                break;
            case 3: //entra aire con burbujas
                // Interpolated only up to the largest node time, tiempo[0], where the run stops, so
                // the height stays within the nodes' 0–20 cm.
                yPresion = polLagrange(Math.min(t, tiempo[0]));
                nivel = (int) ((amarillo.length - 1) * yPresion / 20.);
                color = new Color(255, 255, amarillo[nivel]);
                // Stops the run once t reaches the largest node time. The t += dt after the switch
                // means the first stage-3 call uses t = 0.
                if (t >= tiempo[0])
                    parent.hilo.putMsg(0);
                break;
            default:  //stoooop
        }
        t += dt;
        repaint();
    }

    /**
     * Returns 0 when x equals yPresionIni and grows as x falls; at x = 0 the logarithm diverges.
     * The result scales linearly with the chosen gas's viscosidad entry, so a larger entry means a
     * slower fall.
     */
    double g(double x) { //tiempo en que la altura pasa de yPresionIni a x
        //Ley de Hagen-Poiseuille
        double A = viscosidad[indice] * 4 * lonCapilar / 0.010852508319029744;
        double B = 0.0006036960399407896;
        double C = 0.0009515886731270074;
        return A * (B * Math.log(yPresionIni / x) + C * Math.log((76.0 + yPresionIni) / (76.0 + x)));
    }

    //interpolación de Lagrange de la altura en función del tiempo
    double polLagrange(double x) {
        double suma = 0;
        for (int i = 0; i < tiempo.length; i++) {
            double productoNumerador = 1.;
            double productoDenominador = 1.;
            for (int j = 0; j < tiempo.length; j++) {
                if (j != i) {
                    productoNumerador *= x - tiempo[j];
                    productoDenominador *= tiempo[i] - tiempo[j];
                }
            }
            suma += productoNumerador * altura[i] / productoDenominador;
        }
        return suma;
    }

    /**
     * Time and viscosity are rounded to one and two decimals. For example, t = 3.14 gives
     * round(31.4) = 31, shown as 3.1. The canvas's font is restored afterwards, so the gauge
     * labels keep their size.
     */
    void dispositivo(Graphics g) {
        tuboPresion(g);
        manometroIzq(g);
        if (tipo == 3 || tipo == 4) {
            g.setColor(Color.black);
            Font oldFont = getFont();
            Font fuente = new Font("Times", Font.BOLD, 14);
            g.setFont(fuente);
            int x1 = orgXbar + 5 * cAlto + 2 * cAncho;
            String texto = "t(s): " + (double) Math.round(t * 10) / 10;
            g.drawString(texto, x1, 5 * cAlto + g.getFontMetrics().getHeight());
            if (tipo == 4) {
                //kg/m-s = N-s/m**2 = Pa s
                texto = "viscosidad: " + (double) Math.round(viscosidad[indice] * 100) / 100 + "·e-6 kg/(m·s)";
                g.drawString(texto, x1, 5 * cAlto + 4 * g.getFontMetrics().getHeight());
            }
            g.setFont(oldFont);
        }
    }

    /**
     * The tube fill follows the pressure colour. During stages 1 and 2 its right end is blanked,
     * and in stage 3 twenty random streaks are drawn at the right end. The streaks' length scales
     * with yPresion/20, so they shrink as the height falls.
     */
    void tuboPresion(Graphics g) {
        int x1 = orgXbar + 5 * cAlto + 2 * cAncho;
        //tubo graduado
        g.setColor(Color.black);
        g.drawRect(0, cAlto, wAncho - 3 * cAlto, cAncho);
        g.setColor(color);
        g.fillRect(0, cAlto + 1, wAncho - 3 * cAlto + 2, cAncho - 1);
        if (tipo == 1 || tipo == 2) { //zona en blanco
            g.setColor(getBackground());
            g.fillRect(wAncho - 3 * cAlto - 3 * cAncho, cAlto + 1, 3 * cAncho + 2, cAncho - 1);
        }
        g.setColor(Color.yellow);
        g.fillRect(0, cAlto + 1, 5 * cAncho, cAncho - 1);
        g.setColor(Color.black);
        g.fillRect(x1 + 2, cAlto + 1, wAncho - x1 - 4 * cAncho - 4 - 4 * cAlto, 2);
        g.fillRect(x1 + 2, cAlto + cAncho - 2, wAncho - x1 - 4 * cAncho - 4 - 4 * cAlto, 2);
        //tornillos
        g.setColor(Color.lightGray);
        g.fillOval(4 * cAncho - cAncho, cAlto - cAncho / 2 - cAncho, 4 * cAncho, 4 * cAncho);
        g.fillOval(wAncho - 5 * cAncho - 3 * cAlto, cAlto - cAncho / 2 - cAncho, 4 * cAncho, 4 * cAncho);
        //llaves
        llave(g, 5 * cAncho, cAlto + cAncho / 2, 0);
        llave(g, wAncho - 3 * cAncho - 3 * cAlto, cAlto + cAncho / 2, 1);
        //gas
        if (tipo == 3) {
            x1 = wAncho - 3 * cAlto;
            int y1 = cAlto;
            for (int i = 0; i < 20; i++) {
                double ang = -Math.PI / 4 + Math.PI * Math.random() / 2;
                double largo = Math.random() * 3 * cAlto * yPresion / 20.;
                Color colorGas = Math.random() < 0.75 ? Color.lightGray : Color.gray;
                g.setColor(colorGas);
                y1 = cAlto + cAncho - (int) (cAncho * Math.random());
                g.drawLine(x1, y1, x1 + (int) (largo * Math.cos(ang)),
                        y1 - (int) (largo * Math.sin(ang)));
            }
        }
    }

    /**
     * Rotates the corners (±1.5·cAncho, ±3) by angulo[i] around (x1, y1) and fills the result in
     * red. At 0° the bar lies horizontally; at 90° it stands vertically.
     */
    void llave(Graphics g, int x1, int y1, int i) {
        pol.npoints = 0;
        //( x cos(a) - y sen(a), x sen(a) + y cos(a) )
        double coseno = Math.cos(angulo[i] * Math.PI / 180);
        double seno = Math.sin(angulo[i] * Math.PI / 180);
        int x2 = x1 + (int) (3 * cAncho * coseno / 2 + 3 * seno);
        int y2 = y1 + (int) (3 * cAncho * seno / 2 - 3 * coseno);
        pol.addPoint(x2, y2);
        x2 = x1 + (int) (-3 * cAncho * coseno / 2 + 3 * seno);
        y2 = y1 + (int) (-3 * cAncho * seno / 2 - 3 * coseno);
        pol.addPoint(x2, y2);
        x2 = x1 + (int) (-3 * cAncho * coseno / 2 - 3 * seno);
        y2 = y1 + (int) (-3 * cAncho * seno / 2 + 3 * coseno);
        pol.addPoint(x2, y2);
        x2 = x1 + (int) (3 * cAncho * coseno / 2 - 3 * seno);
        y2 = y1 + (int) (3 * cAncho * seno / 2 + 3 * coseno);
        pol.addPoint(x2, y2);
        g.setColor(Color.red);
        g.fillPolygon(pol);
    }

    /**
     * The left column's level drops by yPresion·escPresion below the zero line and the right
     * column's rises by the same amount, so the gap between them is twice that. The number printed
     * beside the right level is yPresion to one decimal.
     */
    void manometroIzq(Graphics g) {
        int x1 = orgXbar + 2 * cAlto + cAncho;
        int y1 = cAlto + cAncho;
        g.setColor(Color.black);
        g.drawRect(x1 - cAncho, y1, 3 * cAlto, wAlto - y1);
        int y2 = orgYbar + (int) (yPresion * escPresion);
        g.setColor(color);
        g.fillRect(x1 - cAncho + 1, y1 - 2, 3 * cAlto - 1, y2 - y1 + 1);
        g.setColor(Color.blue);
        g.fillRect(x1 - cAncho + 1, y2, 3 * cAlto - 1, wAlto - y2);
        g.drawLine(x1, y2, orgXbar - cAncho, y2);
        //manométro derecho
        x1 = orgXbar - 2 * cAlto - cAncho;
        y1 = 2 * cAlto;
        g.setColor(Color.black);
        g.drawRect(x1, y1, cAncho, wAlto - y1);
        g.setColor(getBackground());
        g.fillRect(x1 + 1, y1 - 1, cAncho - 1, wAlto / 2 + 1);
        y2 = orgYbar - (int) (yPresion * escPresion);
        g.setColor(Color.blue);
        g.fillRect(x1 + 1, y2, cAncho - 1, wAlto - y2);
        g.drawLine(x1, y2, orgXbar + cAncho, y2);
        //barra manométro derecho
        x1 = orgXbar - 2 * cAlto;
        y1 = wAlto - cAncho;
        g.setColor(Color.black);
        g.drawString("" + (double) Math.round(yPresion * 10) / 10, x1 - 5 * cAncho, y2);
        g.drawRect(x1, y1, 4 * cAlto, cAncho);
        g.setColor(Color.blue);
        g.fillRect(x1 - 1, y1 + 1, 4 * cAlto + 2, cAncho - 1);
        //escala ambos manómetros
        g.setColor(Color.black);
        g.drawLine(orgXbar, wAlto - cAlto, orgXbar, 2 * cAlto - cAncho);
        // Labelled ticks every 5 cm. Between two labels, the nine inner ticks fall on half-cm
        // steps, and even j (whole cm) get a longer line. The break leaves no minor ticks above
        // 20.
        for (int i = -20; i <= 20; i += 5) {
            y1 = orgYbar - (int) (i * escPresion);
            g.drawLine(orgXbar - cAncho, y1, orgXbar + cAncho, y1);
            String texto = "" + i;
            g.drawString(texto, orgXbar - cAncho - 2 - g.getFontMetrics().stringWidth(texto),
                    y1 + cAlto / 2 - cAlto / 4);
            if (i == 20) break;
            for (int j = 1; j < 10; j++) {
                y1 = orgYbar - (int) ((i + (double) j / 2) * escPresion);
                g.drawLine(orgXbar - cAncho / 2, y1, orgXbar, y1);
                if (j % 2 == 0) g.drawLine(orgXbar - 3 * cAncho / 4, y1, orgXbar, y1);
            }
        }
        g.drawString("cm", orgXbar + cAncho, 2 * cAlto + 2);
    }

    /**
     * Layout scales are recomputed only here. A repaint reaches update directly, so it uses the
     * sizes from the last paint.
     */
    public void paint(Graphics g) {
        origenEscalas(g);
        update(g);
    }

    /**
     * The offscreen image is recreated only on the first call or when the size changes. The whole
     * frame is drawn there and then copied in one drawImage, which avoids flicker.
     */
    public void update(Graphics g) {
        Dimension d = getSize();
        if ((gBuffer == null) || (d.width != dim.width) || (d.height != dim.height)) {
            dim = d;
            imag = createImage(d.width, d.height);
            gBuffer = imag.getGraphics();
        }
        gBuffer.setColor(getBackground());
        gBuffer.fillRect(0, 0, d.width, d.height);
        gBuffer.setColor(Color.black);
        dispositivo(gBuffer);
        g.drawImage(imag, 0, 0, null);

    }

}
