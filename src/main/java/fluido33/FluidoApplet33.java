/*
 * Builds the applet's screen: the animated canvas in the centre and a bottom bar with a gas
 * chooser and five buttons, all sharing one Accion listener. Each handler sets which buttons are
 * enabled, calls the canvas to reset or change stage, and sends a numeric message to the Hilo
 * object started at the end of jbInit. At first only Inicio can be pressed. The canvas itself
 * re-enables Pausa, Paso and Empieza as its stages finish, and bPausa keeps the pause button's
 * label and the message it sends in step.
 */
package fluido33;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;

public class FluidoApplet33 extends Applet {
    Panel bevelPanel1 = new Panel();
    Panel bevelPanel2 = new Panel();
    Button btnEmpieza = new Button();
    Panel bevelPanel7 = new Panel();
    FlowLayout flowLayout2 = new FlowLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    Label label4 = new Label();
    Button btnPausa = new Button();
    Button btnPaso = new Button();
    Choice chGases = new Choice();

    Button btnRespuesta = new Button();
    BorderLayout borderLayout4 = new BorderLayout();
    BorderLayout borderLayout5 = new BorderLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    Button btnInicio = new Button();
    MiCanvas canvas;
    Hilo hilo;

    /**
     * True while the pause button reads Pausa: its next press sends 0 and flips the label to
     * Continua. False means the next press sends 2.
     */
    boolean bPausa = true;
    /**
     * The chosen index is passed to the canvas, where it indexes the viscosidad array, so this
     * order must match that array.
     */
    final String[] gases = {
            "Hidrógeno",
            "Helio",
            "Nitrógeno",
            "Oxígeno",
            "Argón"
    };

    //Construct the applet
    public FluidoApplet33() {
    }


    //Initialize the applet
    public void init() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    public void jbInit() throws Exception {
        // A missing or non-numeric WIDTH or HEIGHT parameter makes parseInt throw; init then only
        // prints the stack trace, and the interface is never built.
        int ancho = Integer.parseInt(getParameter("WIDTH"));
        int alto = Integer.parseInt(getParameter("HEIGHT"));
        this.setSize(new Dimension(ancho, alto));
        canvas = new MiCanvas(this);
        hilo = new Hilo(this);
        for (int i = 0; i < gases.length; i++)
            chGases.addItem(gases[i]);
        bevelPanel1.setBackground(new Color(192, 192, 192));
        bevelPanel2.setBackground(Color.gray);
        bevelPanel2.setLayout(flowLayout1);
        bevelPanel1.setLayout(borderLayout4);
        this.setLayout(borderLayout5);
        // Accion dispatches on the button label, so the labels set just below must match the
        // strings it compares.
        Accion accion = new Accion(this);
        btnEmpieza.addActionListener(accion);
        btnPaso.addActionListener(accion);
        btnPausa.addActionListener(accion);
        btnRespuesta.addActionListener(accion);
        btnInicio.addActionListener(accion);
        btnRespuesta.setLabel("Respuesta");
        btnInicio.setLabel("Inicio");
        btnEmpieza.setLabel("Empieza");
        btnPausa.setLabel("  Pausa  ");
        btnPaso.setLabel("Paso");
        bevelPanel7.setLayout(flowLayout2);
        label4.setText("Gases");
        flowLayout2.setAlignment(FlowLayout.LEFT);
        flowLayout2.setVgap(1);
        add(canvas, BorderLayout.CENTER);
        add(bevelPanel1, BorderLayout.SOUTH);
        bevelPanel1.add(bevelPanel7, BorderLayout.WEST);
        bevelPanel7.add(label4, null);
        bevelPanel7.add(chGases, null);
        bevelPanel1.add(bevelPanel2, BorderLayout.EAST);
        bevelPanel2.add(btnInicio, null);
        bevelPanel2.add(btnEmpieza, null);
        bevelPanel2.add(btnPausa, null);
        bevelPanel2.add(btnPaso, null);
        bevelPanel2.add(btnRespuesta, null);
        // Only Inicio starts enabled; the canvas enables the rest when its opening stage ends.
        btnPausa.setEnabled(false);
        btnPaso.setEnabled(false);
        btnRespuesta.setEnabled(false);
        btnEmpieza.setEnabled(false);
        // Started last, so every component and the canvas exist before any message is handled.
        hilo.start();

    }

    // mensajes al hilo: 0 detiene, 1 un paso, 2 continúa
    void btnInicio_actionPerformed(ActionEvent e) {
        // Empieza stays disabled until the canvas's pressure stage re-enables it. The canvas is
        // reset for the selected gas, and message 2 runs the animation.
        btnEmpieza.setEnabled(false);
        int indice = chGases.getSelectedIndex();
        canvas.setInicio(indice);
        hilo.putMsg(2);
    }

    void btnEmpieza_actionPerformed(ActionEvent e) {
        btnPausa.setEnabled(true);
        btnPaso.setEnabled(true);
        btnPausa.setLabel("  Pausa  ");
        // Resets the toggle so that the next press of the pause button pauses.
        bPausa = true;
        btnRespuesta.setEnabled(true);
        int indice = chGases.getSelectedIndex();
        canvas.setNuevo(indice);
        hilo.putMsg(2);
    }

    /**
     * Toggles between stopping (message 0) and resuming (message 2), and relabels the button to
     * show the next action.
     */
    void btnPausa_actionPerformed(ActionEvent e) {
        if (bPausa) {
            hilo.putMsg(0);
            btnPausa.setLabel("Continua");
            bPausa = false;
        } else {
            btnPausa.setLabel("  Pausa  ");
            hilo.putMsg(2);
            bPausa = true;
        }
    }

    /**
     * Message 1 asks for a single step. The label becomes Continua, so the next press of the pause
     * button sends 2 and resumes.
     */
    void btnPaso_actionPerformed(ActionEvent e) {
        hilo.putMsg(1);
        btnPausa.setLabel("Continua");
        bPausa = false;
    }

    /**
     * Stops the run with message 0, then switches the canvas to the stage that shows the gas's
     * viscosity.
     */
    void btnRespuesta_actionPerformed(ActionEvent e) {
        hilo.putMsg(0);
        canvas.setRespuesta();
    }

    //Get Applet information
    public String getAppletInfo() {
        return "(C) Pedro Ejemplo Ruiz. Universidad de Ejemplo (España)";
    }


}
