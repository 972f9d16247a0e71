/*
 * Routes each button press of the applet to one handler by the event's action command. Any command
 * other than Empieza, Paso, Inicio or Respuesta, including whatever label the pause button
 * currently shows, goes to the pause handler.
 */
package fluido33;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Accion implements ActionListener {
    FluidoApplet33 applet;

    public Accion(FluidoApplet33 applet) {
        super();
        this.applet = applet;
    }

    public void actionPerformed(ActionEvent e) {
        String titulo = e.getActionCommand();
        if (titulo.equals("Empieza")) {
            applet.btnEmpieza_actionPerformed(e);
        } else if (titulo.equals("Paso")) {
            applet.btnPaso_actionPerformed(e);
        } else if (titulo.equals("Inicio")) {
            applet.btnInicio_actionPerformed(e);
        } else if (titulo.equals("Respuesta")) {
            applet.btnRespuesta_actionPerformed(e);
        } else { // if "Continua" ó "Pausa"
            applet.btnPausa_actionPerformed(e);
        }
    }
}
